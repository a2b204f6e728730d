package rs.lib;

import rs.lib.event.Signal;

/**
 * Projects a point of a street scene to the screen. The depth z of a point on the ground is
 * its screen y; subclasses add perspective corrections and dispatch onYProjectionChange when
 * they change.
 */
public class Projector2d {
    public Signal onYProjectionChange = new Signal();

    /** The screen y of a point that is magnitude below the ground point at depth z. */
    public float projectY(float magnitude, float z) {
        return z + magnitude;
    }

    /** The depth of the ground point seen at screen y. */
    public float getZForScreenY(float y) {
        return y;
    }
}
