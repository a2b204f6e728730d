package yo.lib.town.bike;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.texture.SpriteTree;

import yo.lib.stage.landscape.Landscape;
import yo.lib.town.man.Man;

/** Puts a man on a bicycle: the bike's shape goes under him and he rides twice as fast. */
public class Bike {
    private final Man myMan;
    private final DisplayObjectContainer myBikeDob;

    public Bike(SpriteTree tree, Landscape landscape, Man man, DisplayObjectContainer bikeDob) {
        myMan = man;
        myBikeDob = bikeDob;
    }

    public void build() {
        if (myBikeDob != null) myMan.getContainer().addChildAt(myBikeDob, 0);
        myMan.setSpeed(2 * myMan.getSpeed());
        myMan.updateXSpeed();
    }
}
