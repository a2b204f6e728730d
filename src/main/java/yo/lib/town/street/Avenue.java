package yo.lib.town.street;

/** A road into the depth of the scene: a line from (x1, z1) to (x2, z2). */
public class Avenue extends Road {
    private final float myX1;
    private final float myZ1;
    private final float myX2;
    private final float myZ2;

    public Avenue(float x1, float z1, float x2, float z2) {
        myX1 = x1;
        myZ1 = z1;
        myX2 = x2;
        myZ2 = z2;
    }

    /** The x of the line at depth z; walkers away from the viewer keep to its left. */
    public float getXForZ(float z, int direction) {
        float x = myX1 + (myX2 - myX1) * (z - myZ1) / (myZ2 - myZ1);
        return direction == 3 ? x - 10 : x + 10;
    }
}
