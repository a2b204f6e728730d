package yo.lib.town.street;

import rs.lib.script.Script;

import yo.lib.town.man.Man;
import yo.lib.town.man.ManScript;

/** A door on a street: men come out of it onto the street and go in, one at a time. */
public class EntranceLocation extends StreetLocation {
    private boolean myIsBusy;

    public boolean isBusy() {
        return myIsBusy;
    }

    /** Puts the man out of the door at the depth z. */
    public Script createExitScript(final Man man, final float z) {
        return new ManScript(man) {
            @Override
            protected void doStart() {
                man.setX(x);
                man.setZ(z);
                finish();
            }
        };
    }

    /** Takes the man in: the door is busy until he is gone from the scene. */
    public Script createEnterScript(final Man man) {
        return new ManScript(man) {
            @Override
            protected void doStart() {
                myIsBusy = true;
                man.xSpeed = 0;
                man.setAlpha(0.5f);
            }

            @Override
            protected void doTick(float dt) {
                man.setAlpha(man.getAlpha() - dt / 1000);
                if (man.getAlpha() <= 0) finish();
            }

            @Override
            protected void doFinish() {
                myIsBusy = false;
                if (!isCancelled()) man.exited();
            }
        };
    }
}
