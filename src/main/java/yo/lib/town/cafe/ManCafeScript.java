package yo.lib.town.cafe;

import yo.lib.town.man.Man;
import yo.lib.town.man.ManScript;

/** Keeps a man seated on his chair; a toast raises his glass for a while. */
public class ManCafeScript extends ManScript {
    private float myToastMs;

    public ManCafeScript(Man man) {
        super(man);
    }

    @Override
    protected void doStart() {
        myMan.xSpeed = 0;
    }

    public void requestToast() {
        if (myToastMs > 0) return;
        myToastMs = 2000;
        myMan.getBody().getCurrentArmature().getAnimation().gotoAndPlay("toast");
    }

    @Override
    protected void doTick(float dt) {
        if (myToastMs <= 0) return;
        myToastMs -= dt;
        if (myToastMs <= 0) myMan.getBody().getCurrentArmature().getAnimation().gotoAndStop("sit");
    }
}
