package yo.lib.effects.newyearTree;

import yo.lib.stage.landscape.parts.SnowmanPart;

/** The New Year tree of a street, shown in winter like a snowman, at a distance. */
public class NewyearTreePart extends SnowmanPart {
    public NewyearTreePart(float distance, String name, String shadowName) {
        super(name, shadowName);
        setDistance(distance);
    }
}
