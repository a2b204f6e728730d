package yo.lib.town.car;

import yo.lib.town.street.StreetLife;

/** A rounded old saloon car. */
public class Pobeda extends Car {
    public Pobeda(StreetLife streetLife) {
        super(streetLife, 60, 22, 0x607080);
    }
}
