/*
 * Supplies the flyers for the crossing that SkyCrossingPart runs: each flyer is a flock of five
 * quads at the part's parallax distance, lifted to the set height when it starts.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

/** A flock of birds of birdType that crosses the sky at its vector height from time to time. */
public class BirdsPart extends SkyCrossingPart {
    public String birdType;
    private final float myDistance;
    private float myVectorHeight;

    public BirdsPart(float distance, String name, String name2) {
        super(name, name2);
        myDistance = distance;
    }

    public void setVectorHeight(float height) {
        myVectorHeight = height;
    }

    @Override
    protected DisplayObject createFlyer() {
        DisplayObjectContainer flock = new DisplayObjectContainer();
        for (int i = 0; i < 5; i++) {
            Quad bird = new Quad(6, 2);
            // The literal is on the left of equals, so a null birdType is drawn grey like any type
            // other than crow.
            bird.setColor("crow".equals(birdType) ? 0x101010 : 0x606060);
            bird.setX(i * 12);
            // The birds stagger in a zigzag: x is 0, 12, 24, 36, 48 and y is 0, 6, 0, 6, 0.
            bird.setY((i % 2) * 6);
            flock.addChild(bird);
        }
        flock.distance = myDistance;
        return flock;
    }

    @Override
    protected float startFlyer(DisplayObject flyer) {
        // The height is in vector units, so it is scaled, and it is negated to set the flock above
        // its origin.
        flyer.setY(-myVectorHeight * getVectorScale());
        return 40 * getVectorScale();
    }
}
