package rs.lib.actor;

import rs.lib.script.TimerScript;

/**
 * Moves an actor along x at its xSpeed until it passes left or right in the direction it
 * runs, then finishes.
 */
public class ActorHorizontalRunScript extends TimerScript {
    public float left;
    public float right;
    /** The span and the fade distance at its edges of a sound that follows the run; kept for the owner. */
    public float soundScreenWidth;
    public float soundFadeDistance;
    private final Actor2d myActor;

    public ActorHorizontalRunScript(Actor2d actor) {
        myActor = actor;
    }

    public Actor2d getActor() {
        return myActor;
    }

    @Override
    protected void doTick(float dt) {
        float x = myActor.getX() + myActor.xSpeed * dt / 1000;
        myActor.setX(x);
        if (myActor.xSpeed > 0 ? x >= right : x <= left) {
            finish();
        }
    }
}
