package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import yo.skyeraser.core.UndoStatus;

/**
 * History of mask edits. Each commit adds a step, and undo returns to the state before the last
 * step.
 */
public interface UndoHolder {

    public enum Action {CUT, DRAW, COLOR_KILL, PZ_DRAW};

    void initMask(Bitmap bitmap);

    /**
     * Create red mask filed bitmap of photo size.
     *
     * @param bitmap red mask. Only alpha used, rest ignored
     */
    void initRedBitmap(Bitmap bitmap);

    void savePath(Path path, Paint drawPaint, Paint maskPaint, int offsetY, int offsetX);

    /**
     * Return red bitmap for applying on photo in ImageView. That is image of masks red area.
     *
     * @return red mask
     */
    Bitmap drawRedBitmap();

    void commitCutout(Bitmap redBitmap, Bitmap mask, Object object);

    void commitColorKill(Bitmap mask);

    void recycleBitmaps();

    void saveCommand(Command command);

    void setCachedRedBitmap(Bitmap resultBitmap);

    /**
     * Returns the outcome; the history moves back only when the step reports OK.
     */
    UndoStatus undo();

    /**
     * If last action was AutoCut, call it for correct GC
     */
    UndoStatus undoAutoCut();

    int getSize();

}
