package yo.lib.stage.sky.model;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.pixi.Point;

/**
 * The sky's geometry, in sky units: its size and scale on the screen, the width the sun
 * travels across, its parallax distance, and a pinned moon point for store shots. Changes are
 * gathered until apply(), which dispatches onChange.
 */
public class SkyModel {
    /** The sky width of a native landscape, in sky units. */
    public static final float DEFAULT_WIDTH = 1000f;

    public final Signal onChange = new Signal();
    /** Where the moon is drawn instead of its real place, or null. */
    public Point screenshotMoonPoint;
    private float myScale = 1;
    private float myWidth = DEFAULT_WIDTH;
    private float myHeight = 600;
    private float mySunAzimuthWidth = DEFAULT_WIDTH;
    private boolean myIsChanged;

    public float getScale() {
        return myScale;
    }

    public void setScale(float value) {
        if (myScale == value) return;
        myScale = value;
        requestDelta();
        apply();
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setSize(float width, float height) {
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        requestDelta();
        apply();
    }

    /** The width that the sun crosses from east to west, centred on the sky. */
    public float getSunAzimuthWidth() {
        return mySunAzimuthWidth;
    }

    public void setSunAzimuthWidth(float value) {
        if (mySunAzimuthWidth == value) return;
        mySunAzimuthWidth = value;
        requestDelta();
        apply();
    }

    /** The parallax distance of the sky. */
    public float getDistance() {
        return 5000;
    }

    public void requestDelta() {
        myIsChanged = true;
    }

    public void apply() {
        if (!myIsChanged) return;
        myIsChanged = false;
        onChange.dispatch(new Event("change"));
    }
}
