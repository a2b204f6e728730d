/*
 * Draws a pumpkin as one orange quad, 30 by 24 vector units, whose bottom centre sits at the
 * actor's origin, and keeps its y on the ground for its depth.
 */
package yo.lib.effects.halloween;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeActor;

/** A Halloween pumpkin standing on the street: an orange shape placed by its projector. */
public class Pumpkin extends LandscapeActor {
    public Pumpkin(Landscape landscape) {
        super(landscape, new DisplayObjectContainer());
        float s = landscape.getVectorScale();
        Quad body = new Quad(30 * s, 24 * s);
        body.setX(-15 * s);
        body.setY(-24 * s);
        body.setColor(0xff8000);
        getContainer().addChild(body);
    }

    public void setScreenX(float x) {
        setX(x);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void setZ(float z) {
        super.setZ(z);
        // With no projector the y stays as last set; with one, y is the projection of ground level
        // 0 at depth z.
        if (myProjector != null) setY(myProjector.projectY(0, z));
    }
}
