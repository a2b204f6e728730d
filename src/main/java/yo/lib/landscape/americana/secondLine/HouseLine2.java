package yo.lib.landscape.americana.secondLine;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;

/** The houses across the street, one with a smoking chimney. */
public class HouseLine2 extends LandscapePart {
    public HouseLine2(String name) {
        super(name);
        Landscape.addHouseSmokePart(this, 150, -40, 0.5f);
    }
}
