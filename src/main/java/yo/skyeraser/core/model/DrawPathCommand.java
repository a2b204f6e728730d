package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import yo.skyeraser.core.UndoStatus;

/**
 * A stroke in the mask history. Its result is the previous result with the stroke drawn on it;
 * the stroke is kept in layout coordinates and shifted by the photo offset when drawn.
 */
public class DrawPathCommand extends Command {
    private final Path myPath;
    private final Paint myPaint;

    /**
     * Copies the path and the drawing paint, which the caller reuses. The mask paint is not needed
     * for the result.
     */
    public DrawPathCommand(Path path, Paint drawPaint, Paint maskPaint, int offsetX, int offsetY, Command previous) {
        super(previous);
        myPath = new Path(path);
        myPath.offset(-offsetX, -offsetY);
        myPaint = new Paint(drawPaint);
    }

    @Override
    public Bitmap getResult() {
        Bitmap result = getPrevious().getResult();
        new Canvas(result).drawPath(myPath, myPaint);
        return result;
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.OK;
    }
}
