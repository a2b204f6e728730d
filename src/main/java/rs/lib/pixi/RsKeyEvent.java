package rs.lib.pixi;

import android.view.KeyEvent;

import rs.lib.event.Event;

/**
 * A key given to Stage.onKey listeners; one that handles it sets consumed.
 */
public class RsKeyEvent extends Event {
    public boolean consumed;
    private KeyEvent myKeyEvent;

    public RsKeyEvent(KeyEvent event, long time) {
        super("key");
        myKeyEvent = event;
    }

    public KeyEvent getKeyEvent() {
        return myKeyEvent;
    }
}
