package yo.app.view;

import java.util.Date;

import rs.lib.time.Moment;
import yo.app.App;

/**
 * Moves the time of the main screen: to a chosen local time while the user swipes, and back to
 * live. Use it on the GL thread.
 */
public class AppMomentController {
    private App myApp;

    public AppMomentController(App app) {
        myApp = app;
    }

    public void goLive() {
        Moment moment = myApp.getModel().getMomentModel().moment;
        moment.goLive();
        moment.apply();
    }

    /** Shows the local time given in ms at once. */
    public void setInstantLocalTimeMs(long ms) {
        Moment moment = myApp.getModel().getMomentModel().moment;
        moment.setLocalTime(new Date(ms));
        moment.apply();
    }

    public void dispose() {
        myApp = null;
    }
}
