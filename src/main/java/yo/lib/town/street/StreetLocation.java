package yo.lib.town.street;

import yo.lib.town.car.Lane;

/** A place on a road or a car lane; NaN x or z means any. */
public class StreetLocation {
    public Road road;
    public Lane lane;
    public float x = Float.NaN;
    public float z = Float.NaN;
    /** An x offset from the target where a walker stops. */
    public float anchor;
    /** An RsDirection, 0 for none. */
    public int direction;
}
