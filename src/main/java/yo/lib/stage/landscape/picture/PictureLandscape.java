/*
 * Shows one photo as a landscape, using the same image for every season. A LandSeasonBook gets
 * delegates that map any season to the info's photo URL and to a PictureSeasonLoadTask. The book's
 * load errors are forwarded as content errors. Ambient light from the stage model tints the book's
 * display object on init and on each light change. A sky part is added only when the info asks for
 * one.
 */
package yo.lib.stage.landscape.picture;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.texture.SpriteTreeLoadTask;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.parts.LandSeasonBook;
import yo.lib.stage.landscape.parts.SeasonBook;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * Landscape builded from photo
 */
public class PictureLandscape extends Landscape {

    private LandSeasonBook mySeasonBook;
    /**
     * Ignores the season argument, so all seasons share one photo URL.
     */
    private SeasonBook.SeasonToUrl myDelegateSeasonToUrl = new SeasonBook.SeasonToUrl() {
        @Override
        public String get(String season) {
            return info.getPhotoUrl();
        }
    };
    /**
     * Returns null once the landscape is disposed, so no new texture load starts afterwards.
     */
    private SeasonBook.SeasonToLoadTask myDelegateSeasonToLoadTask = new SeasonBook.SeasonToLoadTask() {
        @Override
        public SpriteTreeLoadTask create(PixiRenderer pixiRenderer, String season) {
            if (myIsDisposed) return null;
            return new PictureSeasonLoadTask(pixiRenderer, info);
        }
    };
    /**
     * Forwards the book's current load error, or its absence, on each change.
     */
    private EventListener onSeasonBookChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            setContentError(mySeasonBook.getSeasonLoadError());
        }
    };
    private float[] myLightColorVector = CtvUtil.createVector();

    /**
     * Zero parallax radius; the distance of 1000 matches the season book's parallax distance set
     * in doInit.
     */
    public PictureLandscape() {
        setLandParallaxRadiusVector(0, 0);
        setParallaxFocalLength(1);
        setParallaxDistanceToLand(1000);
    }

    @Override
    public boolean wantSky() {
        return info.wantSky();
    }

    @Override
    protected void doInit() {
        if (info.wantSky()) {
            ClassicSkyLandscapePart sky = new ClassicSkyLandscapePart("sky", "land");
            myRootPart.add(sky);
        }
        mySeasonBook = new LandSeasonBook("landSeasonBook");
        mySeasonBook.delegateSeasonToUrl = myDelegateSeasonToUrl;
        mySeasonBook.delegateSeasonToLoadTask = myDelegateSeasonToLoadTask;
        mySeasonBook.setParallaxDistance(1000);
        mySeasonBook.onChange.add(onSeasonBookChange);
        getLand().add(mySeasonBook);
        // Must run after mySeasonBook is created, since updateLight tints its display object.
        updateLight();
    }

    @Override
    protected void doDispose() {
        // Detached before the superclass disposes, so a late change event does not reach this
        // landscape.
        mySeasonBook.onChange.remove(onSeasonBookChange);
        super.doDispose();
    }

    @Override
    public float getVectorScale() {
        return 1.0F;
    }

    /**
     * Hit-tests the images under the land content at (x, y) and returns the highest pixel alpha
     * found. The result is 0 when no image is hit.
     */
    @Override
    protected float doGetLandPointAlpha(float x, float y) {
        PixelTransparencyImageHitCallback h = new PixelTransparencyImageHitCallback();
        stage.traverseHitImages(myLandPart.getContentDob(), x, y, h);
        return h.maxAlpha;
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (delta.all || delta.light) updateLight();
    }

    /**
     * Turns the ambient light colour into a colour transform vector, reused across calls, and
     * fills the book's display object with it.
     */
    private void updateLight() {
        int c = getStageModel().light.getAmbientLightColor();
        DisplayObject dob = mySeasonBook.getDob();
        CtvUtil.colorLightTransform(myLightColorVector, c);
        CtvUtil.fill(dob, myLightColorVector);
    }

    private class PixelTransparencyImageHitCallback extends Stage.ImageHitCallback {

        public float maxAlpha = 0;

        @Override
        public void process(Sprite sprite, int x, int y) {
            long pixel = sprite.readPixel(x, y);
            // Keeps the maximum over all sprites hit, with alpha scaled to the 0–1 range by
            // dividing by 255.
            float alpha = ((pixel & 0xFF000000) >> 24) / 255.0F;
            if (alpha > maxAlpha) maxAlpha = alpha;
        }
    }
}
