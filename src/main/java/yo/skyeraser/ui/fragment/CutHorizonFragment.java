/*
 * Lets the user set the photo's horizon level in a HorizonView. When photo data arrives, a missing
 * horizon level defaults to half the photo height, and the data is handed to the view. For a new
 * photo a forward menu appears; choosing it reports CUT_HORIZON_FRAGMENT to the activity's accept
 * listener.
 */
package yo.skyeraser.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.locale.RsLocale;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.model.PhotoDataConsumer;
import yo.skyeraser.ui.view.HorizonView;

/**
 * The fragment to cut the photo horizon.
 */
public class CutHorizonFragment extends SkyEraserBaseFragment implements PhotoDataConsumer {

    private HorizonView myHorizonView;
    /**
     * -1 inflates nothing; the override below replaces the base menu, so forward appears only for
     * a new photo.
     */
    private int myOptionsMenuRes = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cut_horizon_fragment, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (myOptionsMenuRes > 0) {
            inflater.inflate(myOptionsMenuRes, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        boolean result = true;
        if (id == R.id.forward) {
            getOnAcceptListener().onAccept(OnAcceptListener.CUT_HORIZON_FRAGMENT);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        myHorizonView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before super.onViewCreated, which starts the request or posts the callback
        // whose handler writes into myHorizonView.
        myHorizonView = view.findViewById(R.id.horizon_image_view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return RsLocale.get("Horizon level");
    }

    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        // Super first, so the progress dialog is hidden before the view is filled.
        super.onPhotoDataLoaded(photoData);

        if (photoData.isNewPhoto()) {
            myOptionsMenuRes = R.menu.forward;
            getActivity().invalidateOptionsMenu();
        }

        LandscapeInfo landscapeInfo = photoData.landscapeInfo;
        if (!landscapeInfo.isHorizonLevelSet()) {
            // Integer division: a photo 1001 pixels tall gets a level of 500.
            landscapeInfo.setHorizonLevel(photoData.photo.getHeight() / 2);
        }

        // Called after the default is set, so the view always receives a photo with a horizon
        // level.
        myHorizonView.setPhotoData(photoData);
    }
}
