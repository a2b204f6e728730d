package yo.lib.town.motorbike;

import yo.lib.town.car.Car;
import yo.lib.town.man.Man;
import yo.lib.town.street.StreetLife;

/** A motorbike that carries a driver in its container. */
public class Motorbike extends Car {
    private static final int[] COLORS = {0x101010, 0xa00000, 0x2040a0, 0xc0c0c0};

    public Motorbike(StreetLife streetLife, float width, float height) {
        super(streetLife, width, height, COLORS[0]);
    }

    /** Picks a colour. */
    public void randomise() {
        setColor(COLORS[(int) (Math.random() * COLORS.length)]);
    }

    /** Seats the man on the bike. */
    public void selectDriver(Man driver) {
        driver.setX(0);
        driver.setY(-myBody.getHeight() / 2);
        getContainer().addChild(driver);
    }
}
