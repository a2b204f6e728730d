package yo.lib.landscape.americana;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/** The trees behind the town. */
public class Trees extends StaticObjectPart {
    public Trees() {
        super("trees", 500.0F);
        snowInWinter = true;
    }
}
