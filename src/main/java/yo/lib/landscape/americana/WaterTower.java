package yo.lib.landscape.americana;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/** The water tower over the town. */
public class WaterTower extends StaticObjectPart {
    public WaterTower() {
        super("waterTower", 600.0F);
        snowInWinter = true;
    }
}
