package yo.lib.town.creature;

import rs.lib.RsDirection;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.town.street.StreetLife;

/**
 * A living actor of a street life: it walks at its speed in its direction, and its depth z
 * places it on the screen through the street's projector.
 */
public class Creature extends LandscapeActor {
    public float vectorScale = 1;
    protected CreatureContext myContext;
    private float mySpeed;
    private float myIdentityScale = 1;

    public Creature(CreatureContext context) {
        super(context.streetLife.getLandscape(), new DisplayObjectContainer());
        myContext = context;
        setProjector(context.streetLife.projector);
    }

    public StreetLife getStreetLife() {
        return myContext.streetLife;
    }

    /** Picks a walking speed. */
    public void randomise() {
        setSpeed(RandomUtil.rangeFloat(25, 45) * getStreetLife().getVectorScale());
        updateXSpeed();
        updateScale();
    }

    public float getSpeed() {
        return mySpeed;
    }

    public void setSpeed(float speed) {
        mySpeed = speed;
    }

    /** Sets xSpeed from the speed and the direction. */
    public void updateXSpeed() {
        int d = getDirection();
        xSpeed = d == 1 || d == 2 ? mySpeed * RsDirection.getSign(d) : 0;
    }

    @Override
    public void setDirection(int direction) {
        super.setDirection(direction);
        updateXSpeed();
    }

    public float getIdentityScale() {
        return myIdentityScale;
    }

    public void setIdentityScale(float scale) {
        myIdentityScale = scale;
        updateScale();
    }

    public float getScale() {
        return vectorScale * myIdentityScale;
    }

    /** Sets z and, with a projector, the y that it gives. */
    @Override
    public void setZ(float z) {
        super.setZ(z);
        if (myProjector != null) setY(myProjector.projectY(0, z));
        updateScale();
    }

    private void updateScale() {
        setScaleX(getScale());
        setScaleY(getScale());
    }
}
