package yo.lib.town.car;

/** A car lane: its depth and the direction that cars drive on it. */
public class Lane {
    public final float z;
    public final int direction;

    public Lane(float z, int direction) {
        this.z = z;
        this.direction = direction;
    }
}
