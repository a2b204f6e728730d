package yo.skyeraser;

import android.graphics.Bitmap;

/**
 * Four onColorKill overloads take target colors differently; only onPreColorKill receives the
 * bitmap.
 */
public interface OnColorKillListener {

	public void onColorKill(int[] colorsToExclude);
	
	public void onColorKill(int colorToExclude, boolean bilateralHueCheck);
	
	public void onColorKill(float hueFrom, float hueTo);

	public void onColorKill(int[] colorsFrom, int[] colorsTo);
	
	public void onPostColorKill();
	
	public void onPreColorKill(Bitmap bitmap);
	
}
