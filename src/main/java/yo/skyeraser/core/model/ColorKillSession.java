/*
 * Records one colour-kill editing session as two command stacks, one of mask bitmaps and one of
 * drawn paths, each starting from a blank base bitmap made on the first addMask. Every pushed step
 * is also appended to a queue in push order, which undo pops so steps leave in reverse order
 * across both stacks. Results combine the current path result with the current mask result, either
 * by a DST_IN draw or through a mask shader, and bitmaps fetched from the stacks are recycled once
 * drawn.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.LinkedList;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public class ColorKillSession {

    public static final String LOG_TAG = "ColorKillerHolder::" + ColorKillSession.class.getSimpleName();

    /**
     * Heads of the mask and path stacks; null until the first addMask and again after recycle.
     */
    private Command myLastMaskCommand = null;
    private Command myLastPathCommand = null;

    private LinkedList<Command> myCommandQueue = new LinkedList<Command>();
    private Canvas myCanvas;
    private final Paint myMaskOverPathPaint;
    private final Paint myPathPaint = new Paint();


    public ColorKillSession() {
        myPathPaint.setColor(Color.WHITE);
        myPathPaint.setAntiAlias(true);

        myMaskOverPathPaint = new Paint();
        // DST_IN keeps the destination only where the source has alpha, so drawing the mask over
        // the path result leaves path pixels only inside the mask.
        myMaskOverPathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        myMaskOverPathPaint.setColor(Color.WHITE);
        myMaskOverPathPaint.setAntiAlias(true);

        myCanvas = new Canvas();
    }

    /**
     * Draws color kill session masks and SkyEraser paint steps.
     * @return Result of color kill session
     */
    public Bitmap getResult() {
        return drawPath();
    }

    /**
     * Draws color kill session masks and SkyEraser paint steps.
     * @param dst Destination bitmap for path operation
     * @return Result of color kill session as ALPHA_8 bitmap
     */
    public Bitmap getResult(Bitmap dst) {
        return drawPath(dst);
    }

    /**
     * Draws the path result through a {@link Shader shader} made from the mask result.
     * @param cache Temporary buffer to draw into
     * @return alpha of the drawn buffer
     */
    public Bitmap drawPath(Bitmap cache) {
        final Bitmap path = myLastPathCommand.getResult();
        final Bitmap mask = myLastMaskCommand.getResult();

        myCanvas.setBitmap(cache);
        cache.eraseColor(Color.TRANSPARENT);

        myPathPaint.setShader(new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        myCanvas.drawBitmap(path, 0, 0, myPathPaint);
        path.recycle();
        mask.recycle();

        // extractAlpha returns a new bitmap, so the caller gets its own alpha copy while cache
        // stays usable for the next call.
        return cache.extractAlpha();
    }

    public Bitmap drawPath() {
        final Bitmap mask = myLastMaskCommand.getResult();
        final Bitmap bitmap = myLastPathCommand.getResult();

        // The path result is drawn into directly and returned, not recycled here.
        myCanvas.setBitmap(bitmap);
        myCanvas.drawBitmap(mask, 0, 0, myMaskOverPathPaint);

        mask.recycle();

        return bitmap;
    }

    public Bitmap drawMask() {
        return myLastMaskCommand.getResult();
    }

    public void recycle() {
        ColorKillerHolder.clearCommandStack(myLastMaskCommand);
        ColorKillerHolder.clearCommandStack(myLastPathCommand);
        myLastPathCommand = null;
        myLastMaskCommand = null;

        myCommandQueue.clear();
    }

    public void addMask(Bitmap maskCache) {
        int w = maskCache.getWidth(), h = maskCache.getHeight();
        if (myLastMaskCommand == null) {
            // The base commands hold blank bitmaps of the mask's size and config and are never
            // queued, so undo cannot remove them.
            myLastMaskCommand = new DrawBitmapCommand(Bitmap.createBitmap(w, h, maskCache.getConfig()), null, true);
            myLastPathCommand = new DrawBitmapCommand(Bitmap.createBitmap(w, h, maskCache.getConfig()), null);
        }

        myLastMaskCommand = new DrawBitmapCommand(maskCache, myLastMaskCommand, true);
        myCommandQueue.add(myLastMaskCommand);
        ((DrawBitmapCommand)myLastMaskCommand).setUndoStatus(UndoStatus.OK);
    }

    /**
     * Saves given path and paints to internal stack
     */
    public void savePath(Path path, final Paint dstPaint, final Paint srcPaint,
                         int offsetX, final int offsetY) {
        if (myLastPathCommand == null) {
            Logger.v(LOG_TAG, "savePath: path stack is null");
        }
        else if (myLastMaskCommand == null) {
            Logger.v(LOG_TAG, "savePath: myLastMaskCommand null");
        }
        else {
            // Path steps are only recorded once a mask exists, since both stacks are created
            // together in addMask.
            myLastPathCommand = new DrawPathCommand(path, dstPaint, srcPaint,
                    offsetX, offsetY, myLastPathCommand);
            myCommandQueue.add(myLastPathCommand);
        }
    }

    public boolean isEmpty() {
        return isCommandStackEmpty(myLastMaskCommand) && isCommandStackEmpty(myLastPathCommand);
    }

    public static boolean isCommandStackEmpty(Command stack) {
        // A stack holding only its base command counts as empty.
        return stack == null || stack.getPrevious() == null;
    }

    public int getSize() {
        // Subtracts the two base commands: masks base plus 2 (size 3) and paths base plus 1 (size
        // 2) give 3 + 2 - 2 = 3 steps.
        return isEmpty() ? 0 : (myLastMaskCommand.getSize() + myLastPathCommand.getSize() - 2);
    }

    /**
     * Handle undo steps for mask and path
     *
     * @return mask or path, that was undone. null if there were none to undo
     */
    public Command undo() {
        Logger.v(LOG_TAG, "undo: queue=%d", myCommandQueue.size());
        // Because every push appends to the queue, the last queued command is the head of its
        // stack, so undoing it moves that head back one step.
        Command undoResult = myCommandQueue.pollLast();

        if (undoResult == null) {
            undoResult = null;
        } else {
            undo(undoResult);
        }

        return undoResult;
    }

    private UndoStatus undo(Command command) {
        UndoStatus result = UndoStatus.NOTHING;
        // A command without a previous one is a base and is never undone; the result then stays
        // NOTHING.
        if (command != null && command.getPrevious() != null) {
            result = command.undo();
            if (command == myLastPathCommand) {
                myLastPathCommand = command.getPrevious();
            } else if (command == myLastMaskCommand) {
                myLastMaskCommand = myLastMaskCommand.getPrevious();
            }
        }

        return result;
    }

    public UndoStatus undoMaskCommand() {
        Command mask = myLastMaskCommand;
        UndoStatus result = undo(mask);
        // An undone mask leaves the queue, so a later undo does not take it again.
        if (myLastMaskCommand != mask) myCommandQueue.remove(mask);
        return result;
    }

    public Command getLastCommand() {
        return myCommandQueue.size() > 0 ? myCommandQueue.getLast() : null;
    }

    public int getPathSize() {
        // Counts the base too once any path exists: one saved path gives 2.
        return myLastPathCommand == null || myLastPathCommand.getPrevious() == null
                ? 0
                : myLastPathCommand.getSize();
    }
}
