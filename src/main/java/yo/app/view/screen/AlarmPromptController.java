/*
 * Shows a snooze and a dismiss button side by side, centred on the stage. Either button, or
 * cancel, removes and disposes of the row, stores the choice in result and dispatches onFinish.
 * start does nothing while the row is shown.
 */
package yo.app.view.screen;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;

/**
 * Asks what to do with a ringing alarm: two buttons in the middle of the screen. The answer is
 * in result (1 snooze, 2 dismiss, 0 cancelled) when onFinish is dispatched.
 */
public class AlarmPromptController {
    public Signal onFinish = new Signal();
    public int result;
    private AppScreen myScreen;
    private RsFlowContainer myView;

    private EventListener onSnooze = new EventListener() {
        @Override
        public void onEvent(Event event) {
            finish(1);
        }
    };

    private EventListener onDismiss = new EventListener() {
        @Override
        public void onEvent(Event event) {
            finish(2);
        }
    };

    public AlarmPromptController(AppScreen screen) {
        myScreen = screen;
    }

    public void start() {
        if (myView != null) return;
        // Reads 0 while the prompt is up, until finish sets the answer.
        result = 0;
        HorizontalLayout layout = new HorizontalLayout();
        // The gap grows with the UI's dpi scale: at a scale of 2 it is 64.
        layout.setGap(32 * myScreen.stage.getUiManager().dpiScale);
        myView = new RsFlowContainer(layout);
        myView.name = "alarm-prompt";
        myView.addChild(createButton("Snooze", onSnooze));
        myView.addChild(createButton("Dismiss", onDismiss));
        myScreen.addChild(myView);
        // Centres the row after its buttons are in: a 1080-wide stage and a 400-wide row give x =
        // (1080 - 400) / 2 = 340.
        myView.setX((myScreen.stage.getWidth() - myView.getWidth()) / 2);
        myView.setY((myScreen.stage.getHeight() - myView.getHeight()) / 2);
    }

    private RsButton createButton(String text, EventListener listener) {
        RsButton b = new RsButton();
        b.init();
        b.setColorSchemeId("color");
        b.setText(RsLocale.get(text));
        b.onAction.add(listener);
        return b;
    }

    public boolean isRunning() {
        return myView != null;
    }

    public void cancel() {
        // Does nothing when no prompt is shown, so onFinish fires once per start.
        if (myView != null) finish(0);
    }

    private void finish(int r) {
        result = r;
        myScreen.removeChild(myView);
        myView.dispose();
        myView = null;
        onFinish.dispatch(null);
    }
}
