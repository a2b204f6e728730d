/*
 * Decides whether an HSV colour lies close to a control colour, and derives minimum and maximum
 * HSV bounds around a sampled pixel colour. The tolerance percent given at construction scales two
 * things: the fixed value tolerance used by fitsThreshold, and the saturation and value margins
 * computed by updateThreshold. getMinHsv and getMaxHsv return null until updateThreshold has run
 * once.
 */
package yo.skyeraser.cv;

import android.graphics.Color;

import java.util.Arrays;

import rs.lib.D;

public class HSVThreshold {

    private float myHue;

    private float myValue;

    private float mySaturation;

    private final float MAX_GREY_SATURATION = 0.07f;

    private final float MAX_EXTENDED_GREY_SATURATION = 0.20f;

    private final float MIN_GREY_VALUE = 0.85f;

    private final float MAX_SATURATION = 1.0f;

    private final float MIN_SATURATION = 0.0f;

    private final float MAX_VALUE = 1.0f;

    private final float MIN_VALUE = 0.0f;

    private final float MAX_HUE = 360.0f;

    private final float MIN_HUE = 0.0f;

    private final float MAX_HUE_DELTA = 10.0f;

    private final float myThresholdFactor;

    private float[] myMinHsv;

    private float[] myMaxHsv;

    /**
     * Initializes the threshold and sets default values.
     *
     * @param thresholdPercent tolerance in percent
     */
    public HSVThreshold(int thresholdPercent) {
        // Converts the percent to a fraction, so 40 becomes 0.4.
        myThresholdFactor = thresholdPercent / 100f;

        myHue = 50;
        // With the value range 0 to 1 this is half the factor, so 40 percent gives 0.2.
        myValue = MIN_VALUE + 0.5f * (MAX_VALUE - MIN_VALUE) * myThresholdFactor;
        mySaturation = 0.20f;
    }

    public boolean fitsThreshold(float[] hsv, float[] controlHsv) {
        // Arrays are indexed hue, saturation, value, as filled by Color.colorToHSV. Hue gets a
        // wrap-around test with 50 degrees of tolerance; the other two channels get a plain
        // absolute difference.
        return fits_in_threshold_cyclic(hsv[0], controlHsv[0], myHue, MAX_HUE)
                && fits_in_threshold(hsv[1], controlHsv[1], mySaturation)
                && fits_in_threshold(hsv[2], controlHsv[2], myValue);
    }

    boolean fits_in_threshold_cyclic(float test, float median, float delta, float cycleLength) {
        boolean retval;
        // Bounds wrap around the cycle. Median 355 with delta 50 gives min 305 and max 405 - 360 =
        // 45, so min > max and the inverse branch accepts 305..360 and 0..45.
        float min = median - delta;
        if (min < 0) {
            min += cycleLength;
        }
        float max = median + delta;
        if (max > cycleLength) {
            max -= cycleLength;
        }
        // min equals max when delta is 0 or when the wrapped bounds meet, e.g. median 0 with delta
        // 180 gives 180 and 180. Both cases fall to the last branch, which only accepts tests
        // within 1 of the median.
        if (min < max) {
            // "normal" test for values inside.
            retval = test >= min && test <= max;

        } else if (min > max) {
            //  "inverse" test for when median is so that min is 350 degrees and max is 10 degrees.
            retval = test >= min || test <= max;

        } else {
            // when delta is zero, just test with the resolution of the cycleLength.
            retval = Math.abs(test - median) < 1.0f;

        }
        return retval;
    }

    boolean fits_in_threshold(float test, float median, float delta) {
        return (Math.abs(test - median) <= delta);
    }


    public float getHue() {
        return myHue;
    }


    public float getSaturation() {
        return mySaturation;
    }

    public float getValue() {
        // The stored value tolerance is on the 0..1 scale; this reports it on a 0..255 scale, so
        // 0.2 becomes 51.
        return myValue * 255;
    }


    public void updateThreshold(int color) {
        parUpdateThreshold(color);
    }

    private void parUpdateThreshold(int color) {
        float [] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        final float h = hsv[0];
        final float s = hsv[1];
        final float v = hsv[2];

        float t = myThresholdFactor;

        D.p("pixel h=" + h +", s=" + s + ", v=" + v);
        D.p("tolerance=" + t);

        final float hr;
        final float sr;
        final float vr;

        // Near-grey pixels get a fixed saturation margin and a hue margin of the full 360 degrees,
        // which after clamping lets every hue pass.
        final boolean grey = s < MAX_GREY_SATURATION;
        // Otherwise the saturation margin grows with the pixel's own saturation: t=0.5 and s=0.4
        // give 0.01 + 0.2 = 0.21.
        sr = grey ? MAX_GREY_SATURATION : 0.01f + t * s * (MAX_SATURATION - MIN_SATURATION);
        hr = grey ? MAX_HUE : 20;
        vr = 0.02f + t * 0.3f;

        D.p("sr="+sr+", vr="+vr);

        myMinHsv = new float[3];
        // Bounds are clamped to the channel ranges rather than wrapped, so hue 10 with margin 20
        // gives 0..30, and hues near 360 are excluded. For h=200, s=0.4, v=0.8, t=0.5 the bounds
        // are hue 180..220, saturation 0.19..0.61 and value 0.63..0.97.
        myMinHsv[0] = Math.max(MIN_HUE, h-hr);
        myMinHsv[1] = Math.max(MIN_SATURATION, s-sr);
        myMinHsv[2] = Math.max(MIN_VALUE, v-vr);

        myMaxHsv = new float[3];
        myMaxHsv[0] = Math.min(MAX_HUE, h+hr);
        myMaxHsv[1] = Math.min(MAX_SATURATION, s+sr);
        myMaxHsv[2] = Math.min(MAX_VALUE, v+vr);

        D.p("myMinHsv="+Arrays.toString(myMinHsv));
        D.p("myMaxHsv="+Arrays.toString(myMaxHsv));
    }

    /**
     * Null until updateThreshold runs; each call replaces both arrays with new ones.
     */
    public float[] getMinHsv() {
        return myMinHsv;
    }

    public float[] getMaxHsv() {
        return myMaxHsv;
    }

}
