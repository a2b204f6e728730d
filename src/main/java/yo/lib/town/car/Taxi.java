package yo.lib.town.car;

import rs.lib.pixi.Quad;

import yo.lib.town.street.StreetLife;

/** A car that, as a taxi, is yellow and carries a roof sign. */
public class Taxi extends Car {
    public boolean taxi = true;
    private final Quad mySign;

    public Taxi(StreetLife streetLife) {
        super(streetLife, 62, 22, 0xf0d000);
        float s = streetLife.getVectorScale();
        mySign = new Quad(10 * s, 5 * s);
        mySign.setY(-27 * s);
        getContainer().addChild(mySign);
    }

    @Override
    public void setColor(int color) {
        super.setColor(taxi ? 0xf0d000 : color);
        mySign.setVisible(taxi);
    }
}
