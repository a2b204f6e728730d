/*
 * Shows the photo in a CropImageView so the user can rotate, scale and move it, and records the
 * resulting pivot and undisclosed size per screen orientation in the photo's LandscapeInfo. Photo
 * data always comes through the base class loader; when it arrives, a posted task applies the
 * stored info for the current orientation and sets up the view. Orientation params are saved on
 * the forward action, on a configuration change before the orientation switches, and on stop for
 * photos that are not new. The rotate buttons rotate the held photo, drop the stored display
 * params and reload the data, so the whole setup runs again.
 */
package yo.skyeraser.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.locale.RsLocale;
import rs.lib.pixi.Point;
import rs.lib.pixi.Size;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.editor.CropImageView;
import yo.skyeraser.model.PhotoDataConsumer;
import yo.skyeraser.ui.helper.PhotoOperations;
import yo.skyeraser.utils.Logger;

/**
 * The fragment to cut the photo frame (rotate, scale, move).
 */
public class CutFrameFragment extends SkyEraserBaseFragment implements
        CropImageView.CropEventListener, PhotoDataConsumer {

    private static final String LOG_TAG = "CutFrameFragment";
    /**
     * Static, so it is shared by all instances: the pinch hint appears once, and onStop sets it
     * back to false so the hint can appear again.
     */
    private static boolean ourPinchToastShown;

    private Handler myHandler;
    private CropImageView myCropImageView;
    private int myCurrentOrientation;
    private ViewGroup myPreviewContainer;
    private View myGuideSection;
    /**
     * Menu resource to inflate; -1 inflates nothing. The onCreateOptionsMenu override here does
     * not call super, so no forward menu appears until onPhotoDataLoaded sets this for a new
     * photo.
     */
    private int myOptionsMenuRes = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected boolean requiresPhotoData() {
        // Side effect: clears any earlier crop on the shared photo data. Returning true makes the
        // base fragment always start a load, even when a photo is already held.
        getSeDataHolder().getPhotoData().crop = null;
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myCropImageView = view.findViewById(R.id.editor_view);
        view.findViewById(R.id.rotate_left).setOnClickListener(myOnRotateClick);
        view.findViewById(R.id.rotate_right).setOnClickListener(myOnRotateClick);
        myHandler = new Handler();
        // Must come after myCropImageView is found, because setCurrentOrientation passes the value
        // on to the view.
        setCurrentOrientation(getResources().getConfiguration().orientation);
        myPreviewContainer = view.findViewById(R.id.preview_container);
        // Registers for onImageScale, which hides the pinch hint as soon as the user scales.
        myCropImageView.setCropEventListener(this);

        myGuideSection = view.findViewById(R.id.guide_section);
    }

    private void setCurrentOrientation(int orientation) {
        Logger.v(LOG_TAG, "setCurrentOrientation: orientation=%d", orientation);
        myCurrentOrientation = orientation;
        myCropImageView.setCurrentOrientation(myCurrentOrientation);
    }

    @Override
    protected String getTitle() {
        return RsLocale.get("Crop");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (myOptionsMenuRes > 0) {
            inflater.inflate(myOptionsMenuRes, menu);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        PhotoData photoData = getPhotoData();
        // For a new photo, the params are stored only when the user presses forward, not on stop.
        if (photoData != null && !photoData.isNewPhoto()) {
            storeOrientationParams();
        }

        ourPinchToastShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        boolean result = true;
        if (id == R.id.forward) {
            // Stored before onAccept so the next step reads the current pivot and size.
            storeOrientationParams();
            getOnAcceptListener().onAccept(OnAcceptListener.CUT_FRAME_FRAGMENT);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Builds a fresh OrientationInfo from the view's current pivot and undisclosed size, and files
     * it under myCurrentOrientation. An orientation that is neither portrait nor landscape stores
     * nothing.
     */
    private void storeOrientationParams() {
        Logger.v(LOG_TAG, "storeOrientationParams: orientation=%d", myCurrentOrientation);
        PhotoData photoData = getSeDataHolder().getPhotoData();
        LandscapeInfo landscapeInfo = photoData.landscapeInfo;

        PointF photoPivot = myCropImageView.getPhotoPivot();
        Size undisclosedSize = myCropImageView.getUndisclosedSize();

        LandscapeInfo.OrientationInfo orientationInfo = new LandscapeInfo.OrientationInfo();
        // Converts Android's PointF into the pixi Point type that OrientationInfo takes.
        Point pivot = new Point(photoPivot.x,
                photoPivot.y);
        orientationInfo.setPivot(pivot);
        orientationInfo.setUndisclosedSize(undisclosedSize);

        switch (myCurrentOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                landscapeInfo.setPortraitInfo(orientationInfo);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                landscapeInfo.setLandscapeInfo(orientationInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the view lets the posted setup task and the check in onPhotoDataLoaded detect
        // that the view is gone.
        myCropImageView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cut_frame_fragment, container, false);
    }

    @Override
    public void onImageScale() {
        hideToast();
    }

    /**
     * After a rotation the old pivot and scale no longer fit the photo, so the stored display
     * params are cleared and the view is given null info.
     */
    private void resetPivotAndScale() {
        Logger.v(LOG_TAG, "resetPivotAndScale");
        PhotoData photoData = getPhotoData();
        LandscapeInfo landscapeInfo = photoData.landscapeInfo;
        landscapeInfo.resetDisplayModeParams();
        myCropImageView.setLandscapeOrientationInfo(null);
    }

    private LandscapeInfo.OrientationInfo getLandscapeOrientationInfo() {
        PhotoData photoData = getPhotoData();
        LandscapeInfo landscapeInfo = photoData.landscapeInfo;

        // Any orientation other than portrait reads the landscape slot.
        return myCurrentOrientation == Configuration.ORIENTATION_PORTRAIT ? landscapeInfo
                .getPortraitInfo() : landscapeInfo.getLandscapeInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(LOG_TAG, "onConfigurationChanged: orientation=%d", newConfig.orientation);

        // Must run before setCurrentOrientation: storeOrientationParams files values under
        // myCurrentOrientation, so switching first would save the old view state under the new
        // orientation.
        storeOrientationParams();

        setCurrentOrientation(newConfig.orientation);
        applyLandscapeOrientationInfo();
    }

    private void applyLandscapeOrientationInfo() {
        Logger.v(LOG_TAG, "applyLandscapeOrientationInfo");

        myCropImageView.setLandscapeOrientationInfo(getLandscapeOrientationInfo());
    }

    @Override
    public void onPhotoDataLoaded(final PhotoData photoData) {
        Logger.v(LOG_TAG, "onPhotoDataLoaded");

        if (photoData.isNewPhoto()) {
            // A new photo gets a forward menu; the menu is invalidated so onCreateOptionsMenu runs
            // again with the new resource.
            myOptionsMenuRes = R.menu.forward;
            getActivity().invalidateOptionsMenu();
        }

        if (myCropImageView != null) {
            // Posted to the handler, so setup runs later on the main thread rather than inside
            // this callback.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time this runs.
                    if (myCropImageView == null) return;
                    applyLandscapeOrientationInfo();
                    // The stored orientation info is applied before setup, so setup starts from
                    // the saved pivot and size, or from defaults after a reset.
                    myCropImageView.setup(photoData.photo, myCurrentOrientation);
                    showToast();
                }

            });
        }

        // The base hides the progress dialog; this happens before the posted setup task runs.
        super.onPhotoDataLoaded(photoData);
    }

    private void showToast() {
        if (! ourPinchToastShown) {
            // The guide section is the container the base inflates the toast into, or reuses its
            // existing toast.
            showToast((ViewGroup) myGuideSection, RsLocale.get("Pinch to zoom"));
            ourPinchToastShown = true;
        }
    }

    private View.OnClickListener myOnRotateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.rotate_left) {
                // Rotate, drop the stale pivot and scale, then reload: requestPhotoData shows the
                // progress dialog, and onPhotoDataLoaded runs again with the rotated photo.
                PhotoOperations.rotateLeft(getSeDataHolder());
                resetPivotAndScale();

                requestPhotoData();
            } else if (id == R.id.rotate_right) {
                PhotoOperations.rotateRight(getSeDataHolder());
                resetPivotAndScale();

                requestPhotoData();
            } else {
                Logger.e(LOG_TAG, "Unsupported view " + v.toString());
            }
        }
    };
}
