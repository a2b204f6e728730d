package yo.app.view.ads;

import android.app.Activity;

import rs.lib.RsSystemContext;
import yo.app.App;
import yo.host.Host;
import yo.stubs.ads.AdNetwork;

/**
 * The full-screen ads of the free edition. A location or landscape switch asks for one; it
 * shows at most once in three minutes, and never while the licence is unlimited.
 */
public class InterstitialController {
    private static final long PAUSE_MS = 3 * 60 * 1000;

    private App myApp;
    private boolean myIsEnabled;
    private long myLastShowMs = System.currentTimeMillis();

    public InterstitialController(App app) {
        myApp = app;
    }

    public void start() {
        update();
    }

    /** Follows the licence. */
    public void update() {
        myIsEnabled = Host.geti().getModel().getLicenseManager().isFree();
    }

    /** May be called on any thread; the ad shows on the main thread. */
    public void requestShow() {
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            public void run() {
                if (myApp == null || !myIsEnabled) return;
                long ms = System.currentTimeMillis();
                Activity activity = myApp.getFragment() == null ? null : myApp.getFragment().getActivity();
                if (activity == null || ms - myLastShowMs < PAUSE_MS) return;
                myLastShowMs = ms;
                new AdNetwork.Interstitial(activity).show();
            }
        });
    }

    public void dispose() {
        myApp = null;
    }
}
