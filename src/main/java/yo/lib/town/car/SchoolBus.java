/*
 * A yellow bus 120 wide and 40 high, scaled by the street life's vector scale.
 */
package yo.lib.town.car;

import yo.lib.town.street.StreetLife;

/** A yellow school bus. */
public class SchoolBus extends Car {
    public SchoolBus(StreetLife streetLife) {
        super(streetLife, 120, 40, 0xf0c020);
    }
}
