/*
 * Static colour-matching helpers for the erase masks: channel unpacking and comparison, the
 * average colour of a bitmap's top row, and a four-connected flood fill that marks pixels whose
 * HSV lies within shared bounds. The thresholds, the fill's queue and its visited array live in
 * static fields, so every caller shares them and fills must not overlap. ColorKiller replaces the
 * HSV bounds through setHSVThreshold.
 */
package yo.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class ColorKillerUtils
{
    private static int[] ourPixelChannels = new int[4];
    private static int[] ourTempPixelChannels = new int[4];
    private static int ourThreshold = 15;
    private static HSVThreshold ourHSVThreshold = new HSVThreshold(15);

    public static void argbToChannels(int value, int[] channels)
    {
        // Channels come out lowest byte first, so an ARGB int gives blue, green, red, alpha:
        // 0x80FF0010 yields [16, 0, 255, 128].
        channels[0] = (value) & 0xff;
        channels[1] = (value >> 8) & 0xff;
        channels[2] = (value >> 16) & 0xff;
        channels[3] = (value >> 24) & 0xff;
    }

    // TODO: check if better to use luminance
    public static int pixelsCompare(int[] c1, int[] c2)
    {
        int result = 0;
        int diff = 0;

        int channelDiff;
        for (int i = 0; i < c1.length; ++i)
        {
            channelDiff = Math.abs(c1[i] - c2[i]);
            if (channelDiff > diff)
            {
                diff = channelDiff;
            }
        }
        // The largest single-channel difference decides; with threshold 15, differences of 10, 3
        // and 20 give 20 and so 0, not 255.
        if (diff <= ourThreshold)
        {
            result = 255;
        }
        return result;
    }

    // Calculates average pixel color of the first row of passed bitmap
    public static int getDominantColor(Bitmap bitmap)
    {
        // simple algorithm: find average R,G,B and A
        boolean hasAlpha = bitmap.hasAlpha();
        final int count = bitmap.getWidth();
        int[] rowPixels = new int[count];
        // Only the first row is read; a width of 0 makes the divisions below throw
        // ArithmeticException.
        bitmap.getPixels(rowPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), 1);
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = 0; i < count; i++)
        {
            int p = rowPixels[i];
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
            if (hasAlpha)
            {
                // The unsigned shift keeps alpha in 0..255 despite the sign bit.
                a += (p >>> 24);
            }
        }

        if (hasAlpha)
        {
            a /= count;
        }
        else
        {
            a = 255;
        }

        // Integer division truncates: red values 100 and 201 average to 150.
        r /= count;
        g /= count;
        b /= count;

        return Color.argb(a, r, g, b);
    }

    public static void setThreshold(int value)
    {
        ourThreshold = value;
        ourHSVThreshold = new HSVThreshold(value);
    }

    private static Queue<Integer> nextPixels;
    private static boolean[] visited;

    private static void addNextPixel(int index)
    {
        // Marking on enqueue rather than on removal keeps each pixel from entering the queue more
        // than once.
        if (!visited[index])
        {
            nextPixels.add(index);
            visited[index] = true;
        }
    }

    // Flood fill from pos over pixels within the HSV threshold, skipping excluded pixels
    public static void fillClosedArea(Point pos, Bitmap photo, Bitmap mask, Bitmap excludeMask, int maskColor)
    {
        int width = photo.getWidth();
        int height = photo.getHeight();
        final int[] photoPixels = new int[photo.getWidth() * photo.getHeight()];
        photo.getPixels(photoPixels, 0, width, 0, 0, width, height);
        int[] maskPixels = new int[photoPixels.length];
        // The mask is cleared first, so only pixels reached by this fill end up marked.
        mask.eraseColor(Color.TRANSPARENT);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        // The exclude mask and the mask are read with the photo's width and height, so both must
        // be non-null and photo-sized.
        int[] excludeMaskPixels = new int[photo.getWidth() * photo.getHeight()];
        excludeMask.getPixels(excludeMaskPixels, 0, width, 0, 0, width, height);
        visited = new boolean[photoPixels.length];
        int x, y, i;
        nextPixels = new LinkedList<>();
        // pos must lie inside the photo, or indexing throws ArrayIndexOutOfBoundsException.
        int startColor = photoPixels[pos.y * width + pos.x];
        float[] startHsv = new float[3];
        float[] testHsv = new float[3];
        Color.colorToHSV(startColor, startHsv);
        addNextPixel(pos.y * width + pos.x);
        while (!nextPixels.isEmpty())
        {
            i = nextPixels.remove();
            Color.colorToHSV(photoPixels[i], testHsv);
            // A pixel that fails stays visited but is not expanded, which bounds the fill; the
            // test uses the absolute bounds of the shared HSVThreshold, not the distance from
            // startHsv.
            if (pixelsCompareAdvanced(testHsv, startHsv))
            {
                // Recovers coordinates from the index: 250 in a 100-wide photo gives x 50, y 2.
                x = i % width;
                y = i / width;
                if (y - 1 >= 0)
                {
                    addNextPixel(i - width);
                }
                if (x > 0)
                {
                    addNextPixel(i - 1);
                }
                if (x + 1 < width)
                {
                    addNextPixel(i + 1);
                }
                if (y + 1 < height)
                {
                    addNextPixel(i + width);
                }

                // Excluded pixels still let the fill spread through them but are not painted.
                if (excludeMaskPixels[i] == 0)
                {
                    maskPixels[i] = maskColor;
                }
            }
        }
        mask.setPixels(maskPixels, 0, width, 0, 0, width, height);
    }

    private static boolean pixelsCompareAdvanced(float[] testHsv, float[] startHsv)
    {
        // Each of hue, saturation and value must lie within its inclusive min and max.
        HSVThreshold t = ourHSVThreshold;
        // Compare only H, S & V
        return((testHsv[0] >= t.getMinHsv()[0] && testHsv[0] <= t.getMaxHsv()[0]) &&
                (testHsv[1] >= t.getMinHsv()[1] && testHsv[1] <= t.getMaxHsv()[1]) &&
                (testHsv[2] >= t.getMinHsv()[2] && testHsv[2] <= t.getMaxHsv()[2]));
    }

    private static boolean pixelCompare(int[] pixelArray, int width, int x, int y, int[] startPixelChannels)
    {
        argbToChannels(pixelArray[y * width + x], ourPixelChannels);
        return pixelsCompare(startPixelChannels, ourPixelChannels) > 0;
    }

    private static void setColor(int[] pixelArray, int width, int x, int y, int color)
    {
        pixelArray[y * width + x] = color;
    }

    private static boolean processPixel(int x, int y, int width, int[] photoPixels, int[] startPixelChannels, int[] maskPixels, int[] borderMask, int maskColor)
    {
        boolean isSame = true;

        int pos = y * width + x;
        argbToChannels(photoPixels[pos], ourTempPixelChannels);
        if (pixelsCompare(ourTempPixelChannels, startPixelChannels) > 0)
        {
            // A matching pixel on the border mask returns false and stays unpainted; a matching
            // pixel elsewhere is painted, and it returns true, as any non-matching pixel does.
            if (borderMask[pos] != 0)
            {
                isSame = false;
            }
            else
            {
                maskPixels[pos] = maskColor;
            }
        }

        return isSame;
    }

    public static HSVThreshold getHSVThreshold()
    {
        return ourHSVThreshold;
    }

    public static void setHSVThreshold(HSVThreshold hsvThreshold)
    {
        ourHSVThreshold = hsvThreshold;
    }
}
