package yo.skyeraser;

import android.graphics.Bitmap;

/**
 * Four onColorKill overloads take the colors or the points to cut; only onPreColorKill receives
 * the mask.
 */
public interface OnColorKillListener {

	public void onColorKill(int[] colors);
	
	public void onColorKill(int color, boolean exclusive);
	
	public void onColorKill(float touchX, float touchY);

	public void onColorKill(int[] xs, int[] ys);
	
	public void onPostColorKill();
	
	public void onPreColorKill(Bitmap mask);
	
}
