package rs.lib.controls;

import rs.lib.event.Signal;

/**
 * Whether text drawn over the scene is hard to read now, for example over a bright sky.
 * Buttons given it draw their labels with a shadow while it is on; the screen sets it from the
 * scene behind the HUD.
 */
public class HudReadConflict {
    public Signal onChange = new Signal();
    private boolean myIsConflict;

    public boolean isConflict() {
        return myIsConflict;
    }

    public void setConflict(boolean conflict) {
        if (myIsConflict == conflict) return;
        myIsConflict = conflict;
        onChange.dispatch(null);
    }
}
