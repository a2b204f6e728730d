package rs.lib.controls;

import rs.lib.event.Signal;

/**
 * Whether text drawn over the scene is hard to read now, for example over a bright sky.
 * Buttons given it draw their labels with a shadow while it is on; nothing turns it on yet.
 */
public class HudReadConflict {
    public Signal onChange = new Signal();
    private boolean myIsConflict;

    public boolean isConflict() {
        return myIsConflict;
    }
}
