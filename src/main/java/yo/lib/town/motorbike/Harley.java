/*
 * A Motorbike always sized 40 wide and 16 high.
 */
package yo.lib.town.motorbike;

import yo.lib.town.street.StreetLife;

/** A heavy cruiser motorbike. */
public class Harley extends Motorbike {
    public Harley(StreetLife streetLife) {
        super(streetLife, 40, 16);
    }
}
