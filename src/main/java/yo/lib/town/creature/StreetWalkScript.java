package yo.lib.town.creature;

import yo.lib.town.man.Man;
import yo.lib.town.man.ManScript;
import yo.lib.town.street.Street;

/**
 * Walks a man along a street to a target x (plus the anchor offset). With autoExit the man
 * leaves the scene when he walks off the street's end.
 */
public class StreetWalkScript extends ManScript {
    public boolean autoExit = true;
    public boolean checkTargetOnTick;
    private final Street myStreet;
    private float myTargetX = Float.NaN;
    private float myAnchor;

    public StreetWalkScript(Man man, Street street) {
        super(man);
        myStreet = street;
    }

    public void setTargetAnchor(float anchor) {
        myAnchor = anchor;
    }

    public void setTargetX(float x) {
        myTargetX = x;
    }

    @Override
    protected void doStart() {
        if (!Float.isNaN(myTargetX)) myMan.setDirection(myTargetX + myAnchor > myMan.getX() ? 1 : 2);
        myMan.updateXSpeed();
    }

    @Override
    protected void doTick(float dt) {
        float x = myMan.getX();
        float target = myTargetX + myAnchor;
        if (checkTargetOnTick && (myMan.xSpeed > 0 ? x >= target : x <= target)) {
            myMan.setX(target);
            finish();
        } else if (autoExit && (x < myStreet.x1 || x > myStreet.x2)) {
            finish();
            myMan.exited();
        }
    }
}
