package rs.lib.pixi;

import android.view.MotionEvent;

import rs.lib.event.Event;

/**
 * A touch given to onMotion handlers. target is the container that gets it now; a handler sets
 * transparent to pass it on to the next interactive parent.
 */
public class RsMotionEvent extends Event {
    public DisplayObjectContainer target;
    public boolean transparent;
    private final MotionEvent myMotionEvent;

    public RsMotionEvent(MotionEvent event, long time) {
        super("motion");
        myMotionEvent = event;
    }

    public MotionEvent getMotionEvent() {
        return myMotionEvent;
    }

    /** Stage x of the first pointer. */
    public float getX() {
        return myMotionEvent.getX();
    }

    public float getY() {
        return myMotionEvent.getY();
    }

    public boolean isDown() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public boolean isMove() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    public boolean isUp() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_UP;
    }
}
