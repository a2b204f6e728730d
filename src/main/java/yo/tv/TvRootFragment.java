/*
 * Runs the App inside a plain RelativeLayout. onCreateView builds the App, sets its role, creates
 * it, hooks the after-start event, preloads it into the layout and gives the GL view focus. The
 * lifecycle methods forward to the App and keep myIsPaused in step. Work crosses threads: keys and
 * header hooks go to the GL thread, the search is started on the main thread, and its result is
 * resolved back on the GL thread. myIsDestroyRequested lets queued runnables give up once the
 * fragment is gone.
 */
package yo.tv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.activity.MainFragment;
import yo.app.view.AppGLSurfaceView;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;

/**
 * The main fragment on a TV: the same App in a full-screen layout, with no menus, ads or
 * dialogs. Permissions are never asked; the callbacks hear whether they are already granted.
 * The remote's keys go to the stage on the GL thread, and the header's location button opens the
 * search, whose result becomes the TV's home location.
 */
public class TvRootFragment extends MainFragment {
    /**
     * onActivityResult acts only on results that carry this code and RESULT_OK.
     */
    private static final int RC_LOCATION_SEARCH = 2;
    /**
     * It is set in onCreateView and cleared in onDestroy; the lifecycle methods in between assume
     * it is present.
     */
    private App myApp;

    private View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final AppGLSurfaceView view = (AppGLSurfaceView) v;
            // The event is copied because the stage reads it later, on the GL thread, after this
            // call has returned.
            final KeyEvent ke = new KeyEvent(event);
            // The time is taken here on the main thread, so the stage sees when the key came in,
            // not when the GL thread got to it.
            final long time = System.currentTimeMillis();
            view.getThreadController().queueEvent(new Runnable() {
                public void run() {
                    Stage stage = view.renderer.stage;
                    // Before the renderer has a stage, the key is dropped.
                    if (stage != null) stage.onKeyEvent(ke, time);
                }
            });
            // The keys also go on, so back still leaves.
            return false;
        }
    };

    private EventListener onAfterStart = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The header belongs to the GL scene, so the listener is attached on the GL thread.
            myApp.glThreadController.queueEvent(new Runnable() {
                public void run() {
                    // After onDestroy, myApp is null, so this check has to come before anything
                    // touches it.
                    if (myIsDestroyRequested) return;
                    myApp.getView().screen.getHeaderController().getLocationButtonController().onAction.add(onLocationButtonAction);
                }
            });
        }
    };

    private EventListener onLocationButtonAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The button's action is handed to the main thread, where the activity is started.
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                    if (myIsDestroyRequested) return;
                    Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
                    intent.setAction(Intent.ACTION_SEARCH);
                    // These extras tell the search which server to query and which language to
                    // use.
                    intent.putExtra("extraServerUrl", YoServer.geti().locationServerUrl);
                    intent.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
                    startActivityForResult(intent, RC_LOCATION_SEARCH);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        myView = layout;
        // The initializer block runs right after App's constructor, so myFragment is set before
        // onCreate below.
        myApp = new App(getActivity()) {
            {
                myFragment = TvRootFragment.this;
            }

            @Override
            public void atomicRequestLocationPermission(PermissionCallback callback) {
                // No dialog is shown; the callback hears true only if the permission is already
                // granted.
                callback.onResult(isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
            }

            @Override
            public void requestExternalStoragePermission(PermissionCallback callback) {
                callback.onResult(isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        };
        // A TV finds its first location by its address.
        myApp.setRole(3);
        myApp.onCreate();
        // The listener is in place before the fragment's onStart calls myApp.onStart.
        myApp.onAfterStart.add(onAfterStart);
        myApp.preload(layout);
        AppGLSurfaceView glView = myApp.getView().glView;
        // A remote delivers keys only to the focused view, and it must be able to take focus in
        // touch mode too.
        glView.setFocusable(true);
        glView.setFocusableInTouchMode(true);
        glView.setOnKeyListener(onKey);
        glView.requestFocus();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches and other request codes change nothing, and data is read only for an
        // OK result.
        if (requestCode != RC_LOCATION_SEARCH || resultCode != Activity.RESULT_OK) return;
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // The picked location becomes home and is selected, and apply commits both changes
        // together.
        lm.setHomeId(data.getStringExtra("extraLocationId"));
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
        Options.geti().invalidate();
        myApp.glThreadController.queueEvent(new Runnable() {
            public void run() {
                // The App's location and landscape are resolved on the GL thread, where its scene
                // lives.
                myApp.atomicResolveSelectedLocationAndLandscape(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The flag is set first so that runnables still queued see it and return before myApp
        // becomes null.
        myIsDestroyRequested = true;
        myApp.onAfterStart.remove(onAfterStart);
        myApp.dispose();
        myApp = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * These three hooks are left empty: a TV does nothing on a new intent, after resume or on a
     * focus change.
     */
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
