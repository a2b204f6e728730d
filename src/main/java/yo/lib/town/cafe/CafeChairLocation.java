package yo.lib.town.cafe;

import yo.lib.town.street.StreetLocation;

/** A cafe chair: a place where a man sits facing its direction. */
public class CafeChairLocation extends StreetLocation {
    public CafeChairLocation(float x, float z, int direction) {
        this.x = x;
        this.z = z;
        this.direction = direction;
    }
}
