package yo.lib.landscape.americana;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/** The lakes far behind the town. */
public class Ozerki extends StaticObjectPart {
    public Ozerki() {
        super("ozerki", 700.0F);
        snowInWinter = true;
    }
}
