package yo.lib.landscape.airport.runaway;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.event.Event;

/**
 * Brings a plane down to the runway at yLand, then rolls it on, slowing, until it passes left
 * or right.
 */
public class PlaneLandingScript extends PlaneScript {
    public float left;
    public float right;
    public float yLand;

    public PlaneLandingScript(PlanePart plane) {
        super(plane);
    }

    @Override
    protected void doStart() {
        myLastTickMs = System.currentTimeMillis();
    }

    @Override
    protected void doTick(Event event) {
        long t = System.currentTimeMillis();
        float dt = (t - myLastTickMs) / D.slowFactor;
        myLastTickMs = t;
        Actor2d actor = getActor();
        float x = actor.getX() + actor.xSpeed * dt / 1000;
        actor.setX(x);
        if (actor.getY() < yLand) {
            actor.setY(Math.min(yLand, actor.getY() + actor.ySpeed * dt / 1000));
        } else if (Math.abs(actor.xSpeed) > 80 * myPlane.getVectorScale()) {
            // Rolling on the runway, the plane loses a fifth of its speed per second down to taxi speed.
            actor.xSpeed *= Math.max(0, 1 - 0.2f * dt / 1000);
        }
        if (actor.xSpeed > 0 ? x > right : x < left) finish();
    }
}
