/*
 * Combines finished colour-kill sessions, each flattened into one bitmap step on its own command
 * stack, with the session currently in progress. Results and previews are built by drawing the
 * session's output over the saved stack's result on one shared canvas and temp buffer. A mask
 * bitmap, a combined path bitmap and a shader over the mask are cached, and invalidateCache
 * recycles and clears them whenever masks, paths or undo change the data. Calls expect
 * startColorKillSession before addMask or savePath, and endColorKillSession flattens the session
 * into the saved stack.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.Log;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public class ColorKillerHolder {

    public static final String LOG_TAG = "ColorKillerHolder";

    /**
     * Head of the stack of saved sessions; its base holds an empty bitmap and is never undone.
     */
    private Command myLastCommand = null;
    private Canvas myCanvas;
    private Bitmap myMaskCache;
    private Bitmap myPathCache;
    private Point myColorPoint;
    private int myColorToKill;
    private final Paint myMaskCutPaint;
    /**
     * Scratch ALPHA_8 buffer sized from the first mask, shared by drawPath, drawPathInProgress and
     * drawMaskCutout, so each overwrites what the previous one left.
     */
    private Bitmap myTempBuffer;
    private ColorKillSession myColorKillSession;
    private boolean myIsVisible;
    private RectF myClipRect = new RectF();
    private Paint myPaint;
    private Paint myPathInProgressPaint;
    private Shader myMaskShader;

    public ColorKillerHolder() {
        myCanvas = new Canvas();

        myMaskCutPaint = new Paint();
        myMaskCutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        myPaint = new Paint();
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        myPathInProgressPaint = new Paint();
        myPathInProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void addMask(Bitmap mask) {

        if (myColorKillSession == null) {
            Logger.e(LOG_TAG, "addMask: session NOT started");
        }

        myColorKillSession.addMask(mask);

        if (myLastCommand == null) {
            // The first mask sets up an empty ALPHA_8 base for the saved stack at the mask's size.
            myLastCommand = new DrawBitmapCommand(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ALPHA_8), null, true);
        }

        if (myTempBuffer == null) {
            myTempBuffer = Bitmap.createBitmap(
                    mask.getWidth(), mask.getHeight(), Bitmap.Config.ALPHA_8);
        }

        // A new mask changes the session's mask and path results, so cached bitmaps and the shader
        // built from the old mask are dropped.
        invalidateCache();
    }

    private void invalidateCache() {
        if (myMaskShader != null) {
            myMaskShader = null;
        }

        if (myMaskCache != null) {
            myMaskCache.recycle();
            myMaskCache = null;
        }

        if (myPathCache != null) {
            myPathCache.recycle();
            myPathCache = null;
        }
    }

    public void init(Bitmap origin) {
        // origin becomes the cached mask, so drawMask returns it until the next invalidation; the
        // saved stack restarts from an empty ARGB_8888 base of the same size.
        myMaskCache = origin;
        myLastCommand = new DrawBitmapCommand(Bitmap.createBitmap(
                origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888), null);

        myCanvas = new Canvas();
        myPaint = new Paint();
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void recycle() {
        invalidateCache();

        if (myColorKillSession != null) {
            myColorKillSession.recycle();
            myColorKillSession = null;
        }

        if (myTempBuffer != null) {
            myTempBuffer.recycle();
            myTempBuffer = null;
        }

        clearCommandStack(myLastCommand);
        myLastCommand = null;
    }

    public static void clearCommandStack(Command command) {
        while (command != null) {
            command.recycle();
            command = command.getPrevious();
        }
    }

    public void savePath(Path path, Paint dstPaint, Paint srcPaint, int offsetY, int offsetX) {
        // The session takes offsetX first and offsetY second.
        myColorKillSession.savePath(path, dstPaint, srcPaint, offsetX, offsetY);
        // The session's path result changed, so cached path and mask data are dropped.
        invalidateCache();
    }

    public boolean isEmpty() {
        return (myLastCommand == null || myLastCommand.getPrevious() == null)
                && (myColorKillSession == null || myColorKillSession.isEmpty());
    }

    public void setColorToKill(int color) {
        myColorToKill = color;
    }

    public int getColorToKill() {
        return myColorToKill;
    }

    /**
     * Get result of all saved operations, with the current session drawn over it.
     */
    public Bitmap getResult() {
        Bitmap lastResult = myLastCommand.getResult();
        myCanvas.setBitmap(lastResult);
        // The session's result is drawn over the saved result at the origin and then recycled; the
        // saved result bitmap itself is returned.
        if (isSessionStarted() && !myColorKillSession.isEmpty()) {
            Bitmap sessionResult = myColorKillSession.getResult();
            myCanvas.drawBitmap(sessionResult, 0, 0, null);
            sessionResult.recycle();
        }

        return lastResult;
    }

    public Bitmap getResult(Bitmap dst) {
        Bitmap lastResult = myLastCommand.getResult();
        myCanvas.setBitmap(lastResult);
        if (isSessionStarted() && !myColorKillSession.isEmpty()) {
            // Uses the shader-based path drawing with dst as its buffer, then draws that alpha
            // copy over the saved result.
            Bitmap sessionResult = myColorKillSession.getResult(dst);
            myCanvas.drawBitmap(sessionResult, 0, 0, null);
            sessionResult.recycle();
        }

        return lastResult;
    }

    public int getSize() {
        int size = 0;

        if (!isEmpty()) {
            // The saved stack's size includes its base: base plus one saved session (2) and a
            // session with 3 steps give 5.
            int pastCommands = ColorKillSession.isCommandStackEmpty(myLastCommand) ? 0 : myLastCommand.getSize();
            int currentSessionCommands = myColorKillSession == null ? 0 : myColorKillSession.getSize();
            size = pastCommands + currentSessionCommands;
        }

        return size;
    }

    public UndoStatus undoMaskCommand() {
        UndoStatus result = myColorKillSession.undoMaskCommand();
        invalidateCache();
        return result;
    }

    public Command getLastCommand() {
        // The session's most recent queued step wins; otherwise the saved stack's head is
        // returned, which may be its base.
        return myColorKillSession != null && myColorKillSession.getLastCommand() != null
                ? myColorKillSession.getLastCommand() : myLastCommand;
    }


    /**
     * Undoes the last step of the current session, or else the last saved session.
     *
     * @return mask or path, that was undone. null if there were none to undo
     */
    public Command undo() {
        Command undoResult = null;

        if (myColorKillSession != null) {
            undoResult = myColorKillSession.undo();
        }

        // Only when the session had nothing to undo is the saved stack stepped back, and never
        // past its base.
        if (undoResult == null) {
            if (myLastCommand != null && myLastCommand.getPrevious() != null) {
                undoResult = myLastCommand;
                undoResult.undo();
                myLastCommand = myLastCommand.getPrevious();
            }
        }

        if (undoResult != null) {
            invalidateCache();
        }

        return undoResult;
    }

    public Bitmap drawPath() {
        // The cache is returned as is, so callers must not recycle it; invalidateCache does.
        if (myPathCache != null) {
            return myPathCache;
        }

        Bitmap bitmap = myLastCommand.getResult();
        if (myColorKillSession.isEmpty()) {
            myPathCache = bitmap;
        } else {
            // The session's shader-drawn path comes back as a separate alpha copy, so myTempBuffer
            // can then be cleared and reused to merge it with the saved result using plain
            // source-over draws.
            final Bitmap maskBitmap = myColorKillSession.drawPath(myTempBuffer);
            myCanvas.setBitmap(myTempBuffer);
            myTempBuffer.eraseColor(Color.TRANSPARENT);

            myCanvas.drawBitmap(maskBitmap, 0, 0, null);
            myCanvas.drawBitmap(bitmap, 0, 0, null);

            myPathCache = myTempBuffer.extractAlpha();
            maskBitmap.recycle();
            bitmap.recycle();
        }

        return myPathCache;
    }


    public Bitmap drawPathInProgress(Bitmap tmp, Path path, Paint p) {
        if (tmp == null) {
            Log.wtf("SkyEraser", "tmp can't be null");
        } else {
            path.computeBounds(myClipRect, true);

            myTempBuffer.eraseColor(Color.TRANSPARENT);
            myCanvas.setBitmap(myTempBuffer);

                    // drawPath() runs before this draw and, with an empty cache, uses myTempBuffer
                    // and the canvas itself, leaving the canvas pointed at myTempBuffer again.
                    myCanvas.drawBitmap(drawPath(), 0, 0, null);

                    myCanvas.save();
                    final float strokeWidth = p.getStrokeWidth() + 1;
                    // Expands the path bounds by stroke width plus one on each side: bounds
                    // 10,10,50,50 with stroke 4 become 5,5,55,55.
                    myClipRect.union(myClipRect.left - strokeWidth, myClipRect.top - strokeWidth,
                            myClipRect.right + strokeWidth, myClipRect.bottom + strokeWidth);
                    // REPLACE discards any earlier clip so only the area around the new path is
                    // redrawn; save and restore keep this clip from reaching later draws.
                    myCanvas.clipRect(myClipRect, Region.Op.REPLACE);
                    // The stroke samples the mask through the shader; the shader is removed after
                    // drawing so the caller's paint is left without it.
                    p.setShader(getMaskShader());
                    myCanvas.drawPath(path, p);
                    p.setShader(null);
                    myCanvas.restore();

                    myCanvas.setBitmap(tmp);
                    // The buffer is drawn over tmp's existing pixels, which are not cleared here.
                    myCanvas.drawBitmap(myTempBuffer, 0, 0, null);
        }

        return tmp;
    }

    private Shader getMaskShader() {
        if (myMaskShader != null) {
            return myMaskShader;
        } else {
            final Bitmap mask = drawMask();
            myMaskShader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            return myMaskShader;
        }
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setVisible(boolean isVisible) {
        myIsVisible = isVisible;
    }

    public void setColorPoint(Point point) {
        myColorPoint = point;
    }

    public Point getColorPoint() {
        return myColorPoint;
    }

    /**
     * Starts a new ColorKillSession
     */
    public void startColorKillSession() {
        Logger.v("ColorKillerHolder", "startColorKillSession");
        myColorKillSession = new ColorKillSession();
    }

    public void endColorKillSession(Bitmap bitmap) {
        Logger.v("ColorKillerHolder", "endColorKillSession");
        saveCurrentSession(bitmap);

        invalidateCache();
    }

    public ColorKillSession getColorKillSession() {
        return myColorKillSession;
    }

    private void saveCurrentSession(Bitmap dst) {
        Logger.v("ColorKillerHolder", "saveCurrentSession");

        if (myColorKillSession != null && !myColorKillSession.isEmpty()) {
            Bitmap bitmap = myColorKillSession.getResult(dst);
            if (bitmap != null) {
                // The session's alpha result becomes a new step on the saved stack; the session is
                // then recycled but kept, so isSessionStarted stays true with an empty session.
                myLastCommand = new DrawBitmapCommand(bitmap, myLastCommand);
            }
            myColorKillSession.recycle();
        }
    }

    /**
     * Draws the mask with the caller's paint, then cuts out wherever cutout has alpha. The returned
     * buffer is shared and gets overwritten by the next draw.
     */
    public Bitmap drawMaskCutout(Bitmap cutout, Paint paint) {
        myTempBuffer.eraseColor(Color.TRANSPARENT);
        myCanvas.setBitmap(myTempBuffer);

        Bitmap mask = drawMask();

        myCanvas.drawBitmap(mask, 0, 0, paint);
        // DST_OUT scales the drawn mask by one minus the cutout's alpha: cutout alpha 255 clears a
        // pixel, alpha 0 leaves it unchanged.
        myCanvas.drawBitmap(cutout, 0, 0, myMaskCutPaint);

        return myTempBuffer;
    }

    /***
     * Returns the cached mask, or draws it from the current ColorKillSession.
     *
     * @return mask, or null if no session is started and nothing is cached
     */
    public Bitmap drawMask() {
        if (myMaskCache != null) {
            return myMaskCache;
        }

        if (myColorKillSession == null) {
            return null;
        }

        myMaskCache = myColorKillSession.drawMask();

        return myMaskCache;
    }

    public boolean isSessionEmpty() {
        return myColorKillSession == null || myColorKillSession.isEmpty();
    }

    public boolean isSessionStarted() {
        return myColorKillSession != null;
    }
}
