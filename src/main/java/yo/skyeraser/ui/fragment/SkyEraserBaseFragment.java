/*
 * Base for the editing-step fragments. It binds to the host activity as accept listener and data
 * holder, loads photo data behind a progress dialog, and offers shared helpers: a back warning, an
 * inline progress view, a fading toast and landscape saving. In onViewCreated a subclass either
 * gets a load request through LoadPhotoHandler or, when data is already held, a posted call to
 * onPhotoDataLoaded. Subclasses override onPhotoDataLoaded and call super so the dialog is hidden.
 * Saving ends through PhotoIO's onComplete in the onLandscapeSaved hook, and the action bar title
 * is refreshed from getTitle when the back stack changes while the fragment is visible.
 */
package yo.skyeraser.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.PhotoIO;
import yo.skyeraser.cv.ImageProcessing;
import yo.skyeraser.model.LoadPhotoHandler;
import yo.skyeraser.model.PhotoDataConsumer;
import yo.skyeraser.model.PhotoManager;
import yo.skyeraser.model.SkyEraserDataHolder;
import yo.skyeraser.ui.view.ProgressView;
import yo.skyeraser.utils.Logger;

/**
 * The base class fragment for fragments performing some operations on the photo.
 */
public abstract class SkyEraserBaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener,
        PhotoIO.OnCompleteListener, PhotoDataConsumer {

    private static final String LOG_TAG = "SkyEraserBaseFragment";
    private static final String TAG = SkyEraserBaseFragment.class.getCanonicalName();

    /**
     * Created in onViewCreated only when data must be loaded; it is given to PhotoManager and
     * calls back into this fragment.
     */
    private Handler myLoadPhotoHandler;
    private OnAcceptListener myOnAcceptListener;

    private ProgressView myProgressViewContainer;
    private ProgressDialog myProgressDialog;
    private View myToastView;
    /**
     * Created in onCreate; it is used to post the no-load path so that it runs after onViewCreated
     * returns.
     */
    private Handler myUiHandler;
    /**
     * Shared listener for both buttons of the back warning; it holds this fragment in order to pop
     * the back stack.
     */
    private WarningDialogClickListener warningDialogClickListener = new WarningDialogClickListener(
            this);

    /**
     * Simple name of the concrete subclass, so base-class logs show, for example,
     * CutFrameFragment.
     */
    protected String myLogTag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUiHandler = new Handler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast checks that the host implements OnAcceptListener; on failure it is rethrown
            // with a clearer message, and no back stack listener is registered.
            myOnAcceptListener = (OnAcceptListener) activity;
            getFragmentManager().addOnBackStackChangedListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAcceptListener");
        }
    }

    protected OnAcceptListener getOnAcceptListener() {
        return myOnAcceptListener;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Dummy, to be overridden.
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Default forward menu. Subclasses that override this without calling super replace it.
        inflater.inflate(R.menu.forward, menu);
    }

    protected void setActionBarTitle() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Either the activity or its support action bar may be missing; then the title is left
        // alone.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getTitle());
        }
    }

    protected abstract String getTitle();

    protected void showBackWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(RsLocale.get("Warning"));
        builder.setMessage("Your modifications will be lost.");
        // OK pops this step and clears the mask; Cancel only closes the dialog. Because the dialog
        // is not cancelable, one of the two buttons must be chosen.
        builder.setPositiveButton("OK", warningDialogClickListener);
        builder.setNegativeButton(RsLocale.get("Cancel"), warningDialogClickListener);
        builder.setCancelable(false);
        builder.create().show();
    }

    protected void showProgressDialog() {
        FragmentActivity activity = getActivity();
        // At most one dialog exists at a time, so repeated calls while it is showing do nothing;
        // nothing is shown while the fragment is detached.
        if (activity != null && myProgressDialog == null) {
            myProgressDialog = new ProgressDialog(activity);
            myProgressDialog.setMessage(RsLocale.get("Подождите"));
            myProgressDialog.setCancelable(false);
            myProgressDialog.setIndeterminate(true);
            myProgressDialog.show();
        }
    }

    protected boolean isProgressViewVisible() {
        // False when the layout had no progress container or initBase was never called.
        return myProgressViewContainer != null && myProgressViewContainer.getVisibility() == View.VISIBLE;
    }

    protected void showProgressView() {
        if (myProgressViewContainer != null) {
            myProgressViewContainer.setVisibility(View.VISIBLE);
            ((ProgressBar) myProgressViewContainer.findViewById(R.id.progress_bar)).setIndeterminate(true);
            ((TextView) myProgressViewContainer.findViewById(R.id.progress_text)).setText(RsLocale.get("Подождите"));
        }
    }

    protected void hideProgressView() {
        if (myProgressViewContainer != null) {
            myProgressViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses must call this with their root view to enable the progress view; without it, show
     * and hide do nothing.
     */
    protected void initBase(View view) {
        View progressContainer = view.findViewById(R.id.progress_container);
        if (progressContainer != null) {
            myProgressViewContainer = (ProgressView) progressContainer;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Asked once per view. Subclass overrides may have side effects here, such as
        // CutFrameFragment clearing the crop.
        boolean requiresPhotoData = requiresPhotoData();
        Logger.v(myLogTag, "onViewCreated: requiresPhotoData=%b", requiresPhotoData);
        if (requiresPhotoData) {
            myLoadPhotoHandler = new LoadPhotoHandler(getActivity(), getSeDataHolder(), this);
            requestPhotoData();
        } else {
            // Posted rather than called directly, so a subclass that calls super first can finish
            // assigning its views before onPhotoDataLoaded touches them.
            myUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotoDataNotRequired();
                }

            });
        }
    }

    private void onPhotoDataNotRequired() {
        PhotoData photoData = getPhotoData();
        // With no data held, no callback fires at all.
        if (photoData != null) {
            onPhotoDataLoaded(photoData);
        }
    }

    /**
     * The progress dialog stays up until onPhotoDataLoaded or onPhotoDataLoadFailed hides it.
     */
    public final void requestPhotoData() {
        // Each call reuses the one dialog if it is already showing.
        PhotoManager.loadPhotoData(getSeDataHolder(), myLoadPhotoHandler);
        showProgressDialog();
    }

    protected boolean requiresPhotoData() {
        PhotoData photoData = getPhotoData();
        // True when there is no data or no bitmap yet.
        return photoData == null || photoData.photo == null;
    }

    protected PhotoData getPhotoData() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or the host is not a data holder; unlike
        // getSeDataHolder, it never throws.
        return activity != null && activity instanceof SkyEraserDataHolder ? ((SkyEraserDataHolder) activity)
                .getPhotoData() : null;
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden before the view is torn down, so it does not outlive it.
        hideProgressDialog();
        super.onDestroyView();
    }

    protected void hideProgressDialog() {
        if (myProgressDialog != null) {
            // Cancelled and nulled, so the next showProgressDialog builds a new dialog.
            myProgressDialog.cancel();
            myProgressDialog = null;
        }
    }

    protected AppCompatActivity getSupportActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Throws when the host is not a data holder. While the fragment is detached, getActivity is
     * null and the cast returns null.
     */
    public synchronized SkyEraserDataHolder getSeDataHolder() {
        Object object = getActivity();
        try {
            return (SkyEraserDataHolder) object;
        } catch (ClassCastException e) {
            throw new ClassCastException(object.getClass().getName()
                    + " must implement SkyEraserDataHolder");
        }
    }

    @Override
    public void onBackStackChanged() {
        // Only the visible fragment sets the title, so fragments hidden on the back stack do not
        // overwrite it.
        if (isVisible()) {
            setActionBarTitle();
        }
    }

    /**
     * Default false: the back press is left to the activity.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        Logger.v(myLogTag, "onPhotoDataLoaded");

        hideProgressDialog();
    }

    @Override
    public void onPhotoDataLoadFailed() {
        hideProgressDialog();
    }

    private static class WarningDialogClickListener implements DialogInterface.OnClickListener {

        private final SkyEraserBaseFragment fragment;

        public WarningDialogClickListener(SkyEraserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    FragmentManager fm = fragment.getFragmentManager();
                    // When detached there is no manager, so neither the pop nor the mask reset
                    // happens; the dialog is still dismissed.
                    if (fm != null) {
                        fm.popBackStack();

                        PhotoData photoData = fragment.getSeDataHolder().getPhotoData();
                        // The mask is dropped so that discarded edits are not carried to the
                        // previous step.
                        photoData.mask = null;
                    }
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                default:
                    Log.d(TAG, "Unsupported dialog button type: " + which);
            }
        }
    }

    /**
     * Rebuilds the preview thumbnail first, then saves directly when renaming or when no file
     * exists yet; otherwise it asks whether to replace the file. Cancelling the question saves
     * nothing, so onComplete and onLandscapeSaved never fire.
     */
    protected void saveLandscape(boolean isNeedRename) {
        final PhotoData photoData = getSeDataHolder().getPhotoData();
        photoData.preview = ImageProcessing.createThumbnail(photoData,
                getResources().getDimensionPixelSize(R.dimen.preview_gallery_size));

        if (isNeedRename || !getSeDataHolder().getPhotoIo().landscapeFileExists(photoData)) {
            getSeDataHolder().getPhotoIo().saveLandscape(getActivity(), photoData, this);
        } else {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // Captured because inside the anonymous click listener, this refers to the
                // listener.
                final SkyEraserBaseFragment listener = this;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(RsLocale.get("Saving"));
                dialogBuilder.setMessage(RsLocale.get("File already exists. Replace?"));
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is evaluated at click time, not when the dialog was built.
                        getSeDataHolder().getPhotoIo().saveLandscape(getActivity(), photoData, listener);
                    }
                });

                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });

                dialogBuilder.setCancelable(true);
                dialogBuilder.show();
            }
        }
    }

    @Override
    public void onComplete() {
        // PhotoIO's completion callback for saveLandscape is routed to the subclass hook.
        onLandscapeSaved();
    }

    protected void onLandscapeSaved() {
        // Dummy, to be overridden.
    }

    public boolean isAllowedToExit() {
        return true;
    }

    protected boolean isToastShown() {
        return myToastView != null;
    }

    protected void showToast(ViewGroup container, String message) {
        Logger.v("SkyEraserBaseFragment", "showToast: message=%s", message);

        // A toast already showing fades out first, and its reference is cleared before the new one
        // is set.
        if (myToastView != null) {
            hideToast();
        }

        final Activity activity = getActivity();
        if (activity != null) {
            final View v;
            // Reuses a toast_container already present in the container, so repeated toasts do not
            // stack views.
            View existingToastView = container.findViewById(R.id.toast_container);
            if (existingToastView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.transient_notification, container, false);
                container.addView(v);
            } else {
                v = existingToastView;
            }
            ((TextView) v.findViewById(R.id.message)).setText(message);
            // Recorded before the fade-in, so hideToast works even while the fade-in is still
            // running.
            myToastView = v;

            Animation anim = AnimationUtils
                    .loadAnimation(v.getContext(), R.anim.fade_in);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sets the view visible at the end of the fade-in so it stays shown once the
                    // animation is over.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(anim);
        }
    }

    protected void hideToast() {
        Logger.v("SkyEraserBaseFragment", "hideToast");

        if (myToastView != null) {
            final View v = myToastView;
            Animation anim = AnimationUtils
                    .loadAnimation(v.getContext(), R.anim.fade_out);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the view in the layout, where a later
                    // showToast finds and reuses it.
                    v.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(anim);
            // Cleared at once, so isToastShown is false while the fade-out is still playing.
            myToastView = null;
        }
    }

    /**
     * Null until onCreate has run.
     */
    public Handler getUiHandler() {
        return myUiHandler;
    }
}
