package yo.skyeraser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import yo.skyeraser.cv.ColorKiller;

/**
 * The native HSV cut marks the sky of a photo with a blue top and a green bottom, and skips
 * excluded pixels.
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

        ColorKiller killer = new ColorKiller(0xffffff00);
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
}
