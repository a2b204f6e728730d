/*
 * Forwards color-kill events from the editor to a ColorKiller and hands the result back to a
 * DrawingView. The order is: onPreColorKill loads a mask and the view's current photo into the
 * ColorKiller, then one of the cutPixels overloads runs against them, then onPostColorKill passes
 * the ColorKiller's mask to the view through onColorKillPixelSelected. The ColorKiller holds this
 * state between the calls, so the setup must happen before any cut.
 */
package yo.skyeraser.ui.callback;

import android.graphics.Bitmap;
import android.graphics.Point;

import yo.skyeraser.OnColorKillListener;
import yo.skyeraser.core.DrawingView;
import yo.skyeraser.cv.ColorKiller;

public class ColorKillerCallback implements OnColorKillListener {

    private ColorKiller myColorKiller;
    private DrawingView myDrawingView;


    public ColorKillerCallback(ColorKiller colorKiller, DrawingView drawingView) {
        myColorKiller = colorKiller;
        myDrawingView = drawingView;
    }

    @Override
    public void onColorKill(float touchX, float touchY) {
        if (!myColorKiller.cutPixels(touchX, touchY)) {
        }
    }

    @Override
    public void onColorKill(int[] colors) {
        if (!myColorKiller.cutPixels(colors)) {
        }
    }

    @Override
    public void onColorKill(int color, boolean exclusive) {
        myColorKiller.cutPixels(color, exclusive);
    }

    @Override
    public void onColorKill(int[] xs, int[] ys) {
        if (!myColorKiller.cutPixels(xs, ys)) {
        }
    }

    @Override
    public void onPreColorKill(Bitmap mask) {
        myColorKiller.setMask(mask);
        myColorKiller.setPhoto(myDrawingView.getPhoto());
    }

    /**
     * Runs the one-argument setup first, which also reloads the photo from the view at call time,
     * and only then sets the exclude mask.
     */
    public void onPreColorKill(Bitmap mask, Bitmap excludeMask) {
        onPreColorKill(mask);
        myColorKiller.setExcludeMask(excludeMask);
    }

    @Override
    public void onPostColorKill() {
        myDrawingView.onColorKillPixelSelected(myColorKiller.getMask());
    }

    public void updateThreshold(int threshold) {
        myColorKiller.updateThreshold(threshold);
    }

    public void onColorKillClosedArea(Point coordinates) {
        myColorKiller.cutClosedArea(coordinates);
    }
}
