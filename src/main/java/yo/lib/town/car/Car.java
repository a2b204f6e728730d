package yo.lib.town.car;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.town.street.StreetLife;
import yo.lib.town.street.StreetLocation;

/** A vehicle of a street life: a coloured box standing on its lane. */
public class Car extends LandscapeActor {
    protected StreetLife myStreetLife;
    protected Quad myBody;

    public Car(StreetLife streetLife, float width, float height, int color) {
        super(streetLife.getLandscape(), new DisplayObjectContainer());
        myStreetLife = streetLife;
        float s = streetLife.getVectorScale();
        myBody = new Quad(width * s, height * s);
        myBody.setX(-width * s / 2);
        myBody.setY(-height * s);
        myBody.setColor(color);
        getContainer().addChild(myBody);
        setProjector(streetLife.projector);
    }

    public void setColor(int color) {
        myBody.setColor(color);
    }

    /** Puts the car on the location's lane at its x, onto the street life. */
    public void setStreetLocation(StreetLocation location) {
        setX(location.x);
        setZ(location.lane.z);
        setY(myProjector.projectY(0, location.lane.z));
        setDirection(location.lane.direction);
        if (parent == null) myStreetLife.addActor(this);
    }
}
