package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.script.TimerScript;

/**
 * The base of the scripts that fly a plane, ticked by their own timer.
 */
public class PlaneScript extends TimerScript {
    protected PlanePart myPlane;
    /** The time of the last tick in ms. */
    protected long myLastTickMs;

    public PlaneScript(PlanePart plane) {
        myPlane = plane;
    }

    public PlanePart getPlane() {
        return myPlane;
    }

    public Actor2d getActor() {
        return myPlane.getActor();
    }
}
