/*
 * Gives App a MobileFragment. Location and storage permission requests are passed on to that
 * fragment. The banner views are looked up in the fragment's root view by id, so they are found
 * only after that view exists.
 */
package yo.app.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.R;

public class MobileApp extends App {
    public MobileApp(MobileFragment fragment) {
        super(fragment.getActivity());
        // Stored in the inherited field; the methods below cast it back to MobileFragment.
        this.myFragment = fragment;
    }

    public void dispose() {
        super.dispose();
    }

    public void atomicRequestLocationPermission(PermissionCallback callback) {
        ((MobileFragment) this.myFragment).atomicRequestLocationPermission(callback);
    }

    public void requestExternalStoragePermission(PermissionCallback callback) {
        ((MobileFragment) this.myFragment).requestExternalStoragePermission(callback);
    }

    public ViewGroup getBannerContainer() {
        // Returns null if the fragment's layout has no view with this id.
        return ((MobileFragment) this.myFragment).getMyView().findViewById(R.id.ads_container);
    }

    public TextView getBannerRemoveTextView() {
        return ((MobileFragment) this.myFragment).getMyView().findViewById(R.id.ads_remove_text);
    }
}
