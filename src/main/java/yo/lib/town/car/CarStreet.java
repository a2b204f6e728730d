/*
 * A street whose depths z1 and z2 are its first and last lanes' z, so lanes must not be empty.
 */
package yo.lib.town.car;

import yo.lib.town.street.Street;

/** A street with car lanes. */
public class CarStreet extends Street {
    public Lane[] lanes;

    public CarStreet(float x1, float x2, Lane[] lanes) {
        super(x1, x2, lanes[0].z, lanes[lanes.length - 1].z);
        this.lanes = lanes;
    }
}
