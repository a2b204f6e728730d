package yo.skyeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.RsSystemContext;
import yo.skyeraser.core.ColorKillerHint;
import yo.skyeraser.core.model.ColorKillerHolder;
import yo.skyeraser.core.model.UndoHolderImplNew;
import yo.skyeraser.cv.ColorKiller;

/**
 * The native HSV cut marks the sky of a photo with a blue top and a green bottom, and skips
 * excluded pixels; undone masks and cuts leave no stale result; the hint swatch stays put.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorKillerTest {

    @Test
    public void marksSkyPixels() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3a78d8);
        for (int y = 4; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                photo.setPixel(x, y, (x + y) % 2 == 0 ? 0xff2e8b3a : 0xff347f30);
            }
        }
        photo.setPixel(3, 1, 0xff4080e0);
        Bitmap exclude = Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8);
        exclude.setPixel(0, 0, 0xff000000);

        ColorKiller killer = new ColorKiller(Color.YELLOW);
        killer.setCompositeThreshold(50);
        killer.setPhoto(photo);
        killer.setMask(Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8));
        killer.setExcludeMask(exclude);
        killer.updateThreshold(photo.getPixel(5, 2));
        killer.cutPixels(5, 2);

        Bitmap mask = killer.getMask();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int expected = y < 4 && (x != 0 || y != 0) ? 255 : 0;
                assertEquals("pixel " + x + "," + y, expected, Color.alpha(mask.getPixel(x, y)));
            }
        }
    }

    /** Undoing a colour's mask shows the mask before it at once, and the next undo takes that one. */
    @Test
    public void undoneMaskLeavesNoStaleResult() {
        ColorKillerHolder holder = new ColorKillerHolder();
        holder.startColorKillSession();
        holder.addMask(dot(0));
        holder.addMask(dot(1));
        assertEquals(255, Color.alpha(holder.drawMask().getPixel(1, 0)));
        holder.undoMaskCommand();
        assertEquals(0, Color.alpha(holder.drawMask().getPixel(1, 0)));
        assertEquals(255, Color.alpha(holder.drawMask().getPixel(0, 0)));
        holder.undo();
        assertTrue(holder.isEmpty());
    }

    /** Undoing an automatic cut shows the mask from before it. */
    @Test
    public void undoneAutoCutLeavesNoStaleResult() {
        UndoHolderImplNew history = new UndoHolderImplNew();
        history.initRedBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        history.commitCutout(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), dot(0), null);
        assertEquals(255, Color.alpha(history.drawRedBitmap().getPixel(0, 0)));
        history.undoAutoCut();
        assertEquals(0, Color.alpha(history.drawRedBitmap().getPixel(0, 0)));
    }

    /** The colour killer's swatch stays on the pixel it shows, however often the view redraws. */
    @Test
    public void hintStaysOverRedraws() {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ColorKillerHint hint = new ColorKillerHint(photo, Bitmap.createBitmap(80, 80, Bitmap.Config.ALPHA_8), Color.YELLOW, 128);
        Matrix toScreen = new Matrix();
        toScreen.setScale(2, 2);
        hint.start(0, 0, 40, 40, toScreen);
        for (int i = 0; i < 2; i++) {
            Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            hint.onDraw(new Canvas(screen), new Matrix(), 0, 0);
            // The 10 px swatch stands on photo pixel (40, 40), which the screen shows at (80, 80).
            assertEquals(Color.RED, screen.getPixel(85, 75));
        }
    }

    /** An 8x8 alpha mask with only pixel (x, 0) set. */
    private static Bitmap dot(int x) {
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8);
        mask.setPixel(x, 0, 0xff000000);
        return mask;
    }
}
