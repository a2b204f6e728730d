package yo.app.view;

import yo.app.App;
import yo.host.model.options.OptionsGeneral;

/**
 * The HUD swipe tutorial: brings the collapsed top HUD back into view, which shows that it
 * swipes, and records that the user has seen it. Use it on the GL thread.
 */
public class TutorialHudSwipeController {
    private App myApp;

    public TutorialHudSwipeController(App app) {
        myApp = app;
    }

    public void start() {
        myApp.getView().screen.getTopHud().revealSwipe();
        OptionsGeneral.markHudSwipedDown();
    }
}
