package yo.lib.landscape.americana;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/** The water pump behind the houses. */
public class WaterPump extends StaticObjectPart {
    public WaterPump() {
        super("pump", 300.0F);
        snowInWinter = true;
    }
}
