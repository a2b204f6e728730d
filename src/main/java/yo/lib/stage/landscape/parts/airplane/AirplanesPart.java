package yo.lib.stage.landscape.parts.airplane;

import rs.lib.Range;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.parts.SkyCrossingPart;

/**
 * Airliners that cross the sky from time to time, at a height in yRange and a distance in
 * distanceRange: the farther, the smaller and slower.
 */
public class AirplanesPart extends SkyCrossingPart {
    public Range yRange = new Range(0, 100);
    public Range distanceRange = new Range(500, 2500);

    public AirplanesPart() {
        super(null, null);
        myDob = new DisplayObjectContainer();
    }

    @Override
    protected DisplayObject createFlyer() {
        Quad plane = new Quad(40, 8);
        plane.setColor(0xe0e0e0);
        return plane;
    }

    @Override
    protected float startFlyer(DisplayObject flyer) {
        float distance = RandomUtil.rangeFloat(distanceRange.getStart(), distanceRange.getEnd());
        float s = getVectorScale() * distanceRange.getStart() / distance;
        flyer.distance = distance;
        flyer.setScaleX(s);
        flyer.setScaleY(s);
        flyer.setY(RandomUtil.rangeFloat(yRange.getStart(), yRange.getEnd()) * getVectorScale());
        return 100 * s;
    }
}
