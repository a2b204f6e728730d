package yo.tv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.activity.MainFragment;

/**
 * The main fragment on a TV: the same App in a full-screen layout, with no menus, ads or
 * dialogs. Permissions are never asked; the callbacks hear whether they are already granted.
 */
public class TvRootFragment extends MainFragment {
    private App myApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        myView = layout;
        myApp = new App(getActivity()) {
            {
                myFragment = TvRootFragment.this;
            }

            @Override
            public void atomicRequestLocationPermission(PermissionCallback callback) {
                callback.onResult(isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
            }

            @Override
            public void requestExternalStoragePermission(PermissionCallback callback) {
                callback.onResult(isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        };
        myApp.onCreate();
        myApp.preload(layout);
        return layout;
    }

    private boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStart() {
        super.onStart();
        myApp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        myIsPaused = false;
        myApp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        myIsPaused = true;
        myApp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        myApp.onStop();
    }

    @Override
    public void onDestroy() {
        myIsDestroyRequested = true;
        myApp.dispose();
        myApp = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
