package yo.lib.landscape.americana.firstLine;

import yo.lib.stage.landscape.LandscapePart;

/** The houses along the near side of the street. */
public class HouseLine1 extends LandscapePart {
    public HouseLine1() {
        super("firstLine");
    }
}
