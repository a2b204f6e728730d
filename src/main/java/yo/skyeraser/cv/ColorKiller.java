/*
 * Builds erase masks from a photo by colour and hands the pixel work to native methods in the hsv
 * library, which loads when the class is first used. The caller sets the photo, a template mask
 * and optionally an exclude mask. Each cut then replaces the mask with a fresh bitmap of the
 * template's size, and the native code fills it with the mask colour. Threshold setters push new
 * values to the native side. setCompositeThreshold and updateThreshold also share the HSV bounds
 * with ColorKillerUtils, so the Java flood fill uses the same limits.
 */
package yo.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Point;

public class ColorKiller
{
	private static final String TAG = ColorKiller.class.getCanonicalName();
    static {
        System.loadLibrary("hsv");
    }
	private final int myMaskColor;

	public static final int[] COLOR_RANGE = new int[]{40, 10, 10};
	float THRESHOLD_H = 15, THRESHOLD_S = .8f, THRESHOLD_V = .8f;

	private Bitmap myPhoto;
	private Bitmap myMask;
	private Bitmap myExcludeMask;
	private float[] mySourceColor;
	private float myHue = 70f;
	private float mySaturation = .15f;
	private float myValue = 70f;
	private int myCompositeThreshold = 50;
	private HSVThreshold myHSVThreshold = new HSVThreshold(myCompositeThreshold);

	public ColorKiller(int maskColor)
	{
		myMaskColor = maskColor;
		// Pushes the default hue, saturation and value to the native side, so cuts work before any
		// setter is called.
		updateThresholdValues();
	}

	public int getCompositeThreshold()
	{
		return myCompositeThreshold;
	}

	public void setCompositeThreshold(int compositeThreshold)
	{
		myCompositeThreshold = compositeThreshold;
		// The native composite threshold is set first. A new HSVThreshold derived from it then
		// supplies the hue, saturation and value sent to the native side and to ColorKillerUtils.
		updateCompositeThreshold(compositeThreshold);
		myHSVThreshold = new HSVThreshold(myCompositeThreshold);
		updateThresholdValues(myHSVThreshold.getHue(), myHSVThreshold.getSaturation(), myHSVThreshold.getValue());
		ColorKillerUtils.setHSVThreshold(myHSVThreshold);
	}
	
	public boolean cutPixels(float x, float y)
	{
		boolean result = false;
		if (myPhoto != null)
		{
			int height = myPhoto.getHeight();
			int width = myPhoto.getWidth();
			// Coordinates are truncated toward zero, so a tap at (12.7, 3.9) tests column 12, row
			// 3.
			int row = (int)y;
			int column = (int)x;
		
			if (row >= 0 && row < height
				&& column >= 0 && column < width)
			{
				// The tap cuts make ALPHA_8 masks, while the colour cuts make ARGB_8888 masks.
				myMask = Bitmap.createBitmap(myMask.getWidth(), myMask.getHeight(), Bitmap.Config.ALPHA_8);
				if (myExcludeMask != null)
				{
					// Row and column are passed in the y, x order the native signature declares.
					processHsv(myPhoto, myMask, myExcludeMask, row, column, myMaskColor);
				}
				else
				{
					processHsv(myPhoto, myMask, null, row, column, myMaskColor);
				}
				result = true;
			}
		}
		return result;
	}

	public boolean cutPixels(int paletteColor[])
	{
		boolean result = false;
		if (myPhoto != null)
		{
			// myMask must already be set, since its size decides the new mask's size; a null mask
			// throws NullPointerException.
			myMask = Bitmap.createBitmap(myMask.getWidth(), myMask.getHeight(), Bitmap.Config.ARGB_8888);
			processColors(myPhoto, myMask, paletteColor, myMaskColor);
			result = true;
		}
		return result;
	}
	
	public boolean cutPixels(int color, boolean exclusive)
	{
		boolean result = false;
		if (myPhoto != null)
		{
			myMask = Bitmap.createBitmap(myMask.getWidth(), myMask.getHeight(), Bitmap.Config.ARGB_8888);
			// The exclude mask applies only when one is set and exclusive is true; otherwise the
			// plain colour pass runs.
			if (myExcludeMask != null && exclusive)
			{
				processColorExclusive(myPhoto, myMask, myExcludeMask, color, myMaskColor);
			}
			else
			{
				processColor(myPhoto, myMask, color, myMaskColor);
			}
			result = true;
		}
		return result;
	}

	public void cutClosedArea(Point pos)
	{
		// Unlike the other cuts this does not check myPhoto and reports no result. Like the other
		// tap cut it makes an ALPHA_8 mask, which the session's path is drawn through.
		myMask = Bitmap.createBitmap(myMask.getWidth(), myMask.getHeight(), Bitmap.Config.ALPHA_8);
		// Requires a non-null exclude mask, since the fill reads its pixels.
		ColorKillerUtils.fillClosedArea(pos, myPhoto, myMask, myExcludeMask, myMaskColor);
	}

	public boolean cutPixels(int[] x, int[] y)
	{
		boolean result = false;
		if (myPhoto != null)
		{
			// Starts from the current mask rather than from a blank bitmap of its size.
			myMask = Bitmap.createBitmap(myMask);
			processHsvPoints(myPhoto, myMask, x, y, myMaskColor);
			result = true;
		}
		return result;
	}
	
	public Bitmap getPhoto()
	{
		return myPhoto;
	}

	public void setPhoto(Bitmap photo)
	{
		myPhoto = photo;
	}

	public Bitmap getMask()
	{
		return myMask;
	}

	public void setMask(Bitmap mask)
	{
		myMask = mask;
	}

	public float[] getSourceColor()
	{
		return mySourceColor;
	}

	public int getColorRange()
	{
        // Only the first of the three COLOR_RANGE entries is reported, 40.
        return COLOR_RANGE[0];
	}
	
	private void updateThresholdValues()
	{
		updateThresholdValues(getHue(), getSaturation(), getValue());
	}
    public float getHue()
	{
		return myHue;
	}

	public void setHue(float hue)
	{
		myHue = hue;
		updateThresholdValues();
	}

	public float getSaturation()
	{
		return mySaturation;
	}

	public void setSaturation(float saturation)
	{
		mySaturation = saturation;
		updateThresholdValues();
	}

	public float getValue()
	{
		return myValue;
	}

	public void setValue(float value)
	{
		myValue = value;
		updateThresholdValues();
	}

	public void setExcludeMask(Bitmap excludeMask)
	{
		myExcludeMask = excludeMask;
	}
	
	private native void processHsv(Bitmap photo, Bitmap mask, Bitmap excludeMask, int y, int x, int maskColor);
	private native void processHsvColors(Bitmap photo, Bitmap mask, int paletteColor[], int maskColor);

	private native void processColor(Bitmap photo, Bitmap mask, int color, int maskColor);
	private native void processColors(Bitmap photo, Bitmap mask, int paletteColor[], int maskColor);
	private native void processColorExclusive(Bitmap photo, Bitmap mask, Bitmap excludeMask, int color, int maskColor);
	private native void processHsvPoints(Bitmap photo, Bitmap mask, int[] x, int[] y, int maskColor);
	private native void updateThresholdValues(float hue, float saturation, float value);
	public void updateThreshold(int value)
	{
		// Adjusts the existing threshold object in place and shares it with ColorKillerUtils. It
		// then sends the min and max for hue, saturation and value, at indexes 0, 1 and 2, to the
		// native side.
		myHSVThreshold.updateThreshold(value);
		ColorKillerUtils.setHSVThreshold(myHSVThreshold);
		updateHSVThresholds(
				myHSVThreshold.getMinHsv()[0], myHSVThreshold.getMaxHsv()[0],
				myHSVThreshold.getMinHsv()[1], myHSVThreshold.getMaxHsv()[1],
				myHSVThreshold.getMinHsv()[2], myHSVThreshold.getMaxHsv()[2]);
	}
	private native void updateHSVThresholds(float hueMin, float hueMax, float saturationMin, float saturationMax, float valueMin, float valueMax);
	private native void updateCompositeThreshold(int compositeThreshold);
}
