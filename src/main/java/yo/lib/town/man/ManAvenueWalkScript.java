/*
 * Steps a man along an avenue's depth on each tick at his speed, and puts x on the avenue line for
 * the new z, until he reaches the target.
 */
package yo.lib.town.man;

import yo.lib.town.street.Avenue;

/** Walks a man along an avenue, in depth, to a target z, keeping x on the avenue's line. */
public class ManAvenueWalkScript extends ManScript {
    public boolean checkTargetOnTick;
    private final Avenue myAvenue;
    private float myTargetZ;
    private float myTargetX;

    public ManAvenueWalkScript(Man man, Avenue avenue) {
        super(man);
        myAvenue = avenue;
    }

    public void setTargetZ(float z) {
        myTargetZ = z;
    }

    public void setTargetX(float x) {
        myTargetX = x;
    }

    @Override
    protected void doTick(float dt) {
        // Speed is per second: a speed of 30 with a dt of 50 ms moves z by 1.5 toward the target.
        float dz = myMan.getSpeed() * dt / 1000 * (myTargetZ > myMan.getZ() ? 1 : -1);
        float z = myMan.getZ() + dz;
        // Without checkTargetOnTick the target is never detected, and the script never finishes.
        boolean reached = checkTargetOnTick && (dz > 0 ? z >= myTargetZ : z <= myTargetZ);
        myMan.setZ(reached ? myTargetZ : z);
        myMan.setX(reached ? myTargetX : myAvenue.getXForZ(z, myMan.getDirection()));
        if (reached) finish();
    }
}
