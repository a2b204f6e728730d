package yo.app.view.screen;

import rs.lib.D;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.event.Signal;

import yo.host.model.options.OptionsGeneral;

/**
 * The column at the top of the screen: the header, the inspector and the info panel. It starts
 * collapsed (hidden) only in clean-screen shooting mode, where revealSwipe() brings it back. The
 * user's swipe up collapses it and a swipe down brings it back.
 */
public class TopHud extends RsFlowContainer {
    public Signal onVisibleChange = new Signal();
    private SwipeController mySwipeController = new SwipeController();
    private boolean myIsExpanded = !D.SCREEN_SHOOTING_CLEAN_SCREEN;

    public TopHud() {
        super(new VerticalLayout());
        name = "TopHud";
        setVisible(myIsExpanded);
    }

    @Override
    public void setVisible(boolean visible) {
        boolean change = visible != isVisible();
        super.setVisible(visible);
        if (change) onVisibleChange.dispatch(null);
    }

    public SwipeController getSwipeController() {
        return mySwipeController;
    }

    public boolean isExpanded() {
        return myIsExpanded;
    }

    /** Shows the collapsed HUD. */
    public void revealSwipe() {
        myIsExpanded = true;
        setVisible(true);
    }

    /** The user's vertical swipe: up collapses the HUD, down expands it; either is recorded. */
    public void swipe(boolean up) {
        if (up) OptionsGeneral.markHudSwipedUp();
        else OptionsGeneral.markHudSwipedDown();
        myIsExpanded = !up;
        setVisible(myIsExpanded);
    }

    /** Tells of the HUD's horizontal swipes. */
    public static class SwipeController {
        public Signal onScrollX = new Signal();
    }
}
