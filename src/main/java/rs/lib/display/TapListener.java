/*
 * Tracks one press on a target container through its onMotion signal. A down records the point,
 * and a move beyond the drag threshold cancels the press. An up calls the handler only if the
 * press survived.
 */
package rs.lib.display;

import rs.lib.DeviceProfile;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;

/**
 * Calls a handler when an interactive container is tapped: pressed and released without
 * moving further than the drag threshold.
 */
public class TapListener {
    private DisplayObjectContainer myTarget;
    private Handler myHandler;
    private boolean myIsPressed;
    private float myDownX;
    private float myDownY;

    private EventListener onMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (e.isDown()) {
                myIsPressed = true;
                myDownX = e.getX();
                myDownY = e.getY();
            } else if (e.isMove()) {
                float dx = e.getX() - myDownX;
                float dy = e.getY() - myDownY;
                // Squared distances are compared, so no square root is needed. With a threshold of
                // 10, a move of 6 by 8 is exactly 10 and keeps the press.
                if (dx * dx + dy * dy > DeviceProfile.dragThreshold * DeviceProfile.dragThreshold) myIsPressed = false;
            } else if (e.isUp()) {
                if (myIsPressed) myHandler.handle(e);
                // Cleared on every up, so a later up without a new down does not fire.
                myIsPressed = false;
            }
        }
    };

    public void add(DisplayObjectContainer target, Handler handler) {
        // Only one target is held, so remove() detaches only the target given last.
        myTarget = target;
        myHandler = handler;
        target.onMotion.add(onMotion);
    }

    public void remove() {
        // A call before add, or a second call, does nothing.
        if (myTarget == null) return;
        myTarget.onMotion.remove(onMotion);
        myTarget = null;
        myHandler = null;
    }

    public interface Handler {
        void handle(RsMotionEvent e);
    }
}
