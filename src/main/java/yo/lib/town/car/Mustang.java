/*
 * A red car 60 wide and 18 high, scaled by the street life's vector scale.
 */
package yo.lib.town.car;

import yo.lib.town.street.StreetLife;

/** A sports car. */
public class Mustang extends Car {
    public Mustang(StreetLife streetLife) {
        super(streetLife, 60, 18, 0xc02020);
    }
}
