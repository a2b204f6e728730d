/*
 * Records erase points, each with its own mask, and replays them onto the previous command's
 * result. addPoint keeps three sparse arrays in step, keyed 0, 1, 2 in call order. getResult walks
 * those keys and paints each mask centred on its point.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public class SkyColorEraseCommand extends Command
{
	public static final String LOG_TAG = "SkyColorEraseCommand";
	
	private Point myPoint;
	private Bitmap myBitmap;
	private int mySmartEraserRadius;
	private SparseIntArray myXPoints = new SparseIntArray();
	private SparseIntArray myYPoints = new SparseIntArray();
	private SparseArray<Bitmap> myMasks = new SparseArray<>();
	
	public SkyColorEraseCommand()
	{
		super(null);
	}
	
	@Override
	public UndoStatus undo()
	{
		return UndoStatus.OK;
	}
	
	@Override
	public Bitmap getResult()
	{
		Bitmap result = null;
		// Without a previous command there is nothing to draw onto, so null is returned.
		if (getPrevious() != null)
		{
			if (getPrevious() != null)
			{
				result = getPrevious().getResult();
			}
			Canvas canvas = new Canvas();
			canvas.setBitmap(result);
			Logger.v(LOG_TAG, "getResult: xSize=%d, ySize=%d, maskSize=%d", myXPoints.size(), myYPoints.size(), myMasks.size());
			// Draw every stored mask centered on its point
			for (int i = 0; i < myXPoints.size(); i++)
			{
				int x = myXPoints.get(i);
				if (i >= myYPoints.size())
				{
					break;
				}
				int y = myYPoints.get(i);
				if (i >= myMasks.size())
				{
					break;
				}
				Bitmap mask = myMasks.get(i);
				if (mask != null)
				{
					// Offsetting by the radius centres the mask: with radius 20, a point at (100,
					// 50) is drawn at (80, 30).
					canvas.drawBitmap(mask, x - mySmartEraserRadius, y - mySmartEraserRadius, null);
				}
			}
		}
		return result;
	}
	
	@Override
	public void recycle()
	{
		super.recycle();
		if (myBitmap != null)
		{
			myBitmap.recycle();
		}
		for (int i = 0; i < myMasks.size(); i++)
		{
			myMasks.get(i).recycle();
		}
	}
	
	public void setSmartEraserRadius(int smartEraserRadius)
	{
		mySmartEraserRadius = smartEraserRadius;
	}
	
	public void addPoint(int x, int y, Bitmap mask) 
	{
		Logger.v(LOG_TAG, "addPoint: x=%d, y=%d", x, y);
		// Keying by the current size keeps the keys dense and ordered, so get(i) in getResult and
		// recycle finds each entry.
		myXPoints.append(myXPoints.size(), x);
		myYPoints.append(myYPoints.size(), y);
		// The command keeps its own immutable copy, so the caller may reuse or recycle the mask it
		// passed.
		myMasks.append(myMasks.size(), mask.copy(Bitmap.Config.ARGB_8888, false));
	}
}
