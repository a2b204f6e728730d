/*
 * Keeps the edit history as a chain of commands linked through getPrevious, with myLatestCommand
 * as its head. Each save wraps the input in a command that points at the current head, then moves
 * the head to it, and undo moves the head back one step. drawRedBitmap composes the head's result
 * once and keeps it as an alpha-only cache. Every change of head recycles that cache, so the next
 * draw recomposes it.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public class UndoHolderImplNew implements UndoHolder
{
    public static final String LOG_TAG = "UNDO_HOLDER_NEW";
    private static final String LOG_TAG_MEMORY = "MEMORY";
    public static boolean ourMemoryLogEnabled = false;
    private Command myLatestCommand = null;
    private Bitmap myRedCache = null;

    @Override
    public int getSize()
    {
		// Size comes from the head command; an empty history reports 0.
		return myLatestCommand == null ? 0 : myLatestCommand.getSize();
    }

    @Override
    public UndoStatus undoAutoCut()
    {
        UndoStatus result = UndoStatus.NOTHING;
        if (myLatestCommand == null)
        {
            Log.wtf("UndoHolder", "How is it possible?");
        }
        else
        {
            // Callers must only use this when the head is an AutoCutoutCommand; any other command
            // makes the cast throw ClassCastException.
            if (((AutoCutoutCommand)myLatestCommand).forceUndo() == UndoStatus.OK)
            {
                myLatestCommand = myLatestCommand.getPrevious();
                invalidateRedCache();
                result = UndoStatus.OK;
            }
        }
        return result;
    }

    @Override
    public UndoStatus undo()
    {
        Logger.v(LOG_TAG, "undo: size=%d (before undo)", getSize());
        UndoStatus result = UndoStatus.OK;
        if (myLatestCommand == null)
        {
            // An empty history still reports OK.
            result = UndoStatus.OK;
        }
        else
        {
            result = myLatestCommand.undo();
            // When the command refuses to undo, it stays the head and its status is passed back.
            if (result == UndoStatus.OK)
            {
                myLatestCommand = myLatestCommand.getPrevious();

                invalidateRedCache(); // we change result form previous command;
            }
            logMemoryConsumption();
        }
        return result;
    }


    @Override
    public void initMask(Bitmap bitmap)
    {
    }

    @Override
    public void savePath(Path path, Paint drawPaint, Paint maskPaint, int offsetY, int offsetX)
    {
        Logger.v(LOG_TAG, "savePath");
        // The offsets arrive as offsetY, offsetX and are passed to DrawPathCommand as offsetX,
        // offsetY.
        appendCommand(new DrawPathCommand(path, drawPaint, maskPaint, offsetX, offsetY, myLatestCommand));
    }

    @Override
    public void initRedBitmap(Bitmap bitmap)
    {
        Logger.v(LOG_TAG, "initRedBitmap");
        validateBitmaps(bitmap);
        appendCommand(new DrawBitmapCommand(bitmap, myLatestCommand));
    }

    @Override
    public Bitmap drawRedBitmap()
    {
        Bitmap result = null;
        if (myLatestCommand == null)
        {
            result = null;
        }
        else
        {
            if (myRedCache == null) // TODO: it's not thread safe!
            {
                myRedCache = myLatestCommand.getResult();
                // A non-alpha result is reduced to an ALPHA_8 bitmap with extractAlpha and the
                // full-colour one is recycled, so the cache holds only alpha.
                if (myRedCache.getConfig() != Bitmap.Config.ALPHA_8)
                {
                    Bitmap tmp = myRedCache;
                    myRedCache = tmp.extractAlpha();
                    tmp.recycle();
                }
            }
            result = myRedCache;
        }
        return result;
    }

    @Override
    public void commitCutout(Bitmap redBitmap, Bitmap mask, Object object)
    {
        Logger.v(LOG_TAG, "commitCutout");
        validateBitmaps(redBitmap, mask);
        appendCommand(new AutoCutoutCommand(mask, myLatestCommand));
    }

    @Override
    public void commitColorKill(Bitmap mask)
    {
        Logger.v(LOG_TAG, "commitColorKill");
        validateBitmaps(mask);
        appendCommand(new ColorKillCommand(mask, myLatestCommand));
    }

    @Override
    public void recycleBitmaps()
    {
        Logger.v(LOG_TAG, "recycleBitmaps");
        // Walks from the head back to the oldest command, recycling each one.
        for (Command command = myLatestCommand; command != null; command = command.getPrevious())
        {
            command.recycle();
        }

        invalidateRedCache();
    }

    /**
     * Sets bitmap as new red base, replacing the history.
     * @param resultBitmap new red base
     */
    @Override
    public void setCachedRedBitmap(Bitmap resultBitmap)
    {
        Logger.v(LOG_TAG, "setCachedRedBitmap");
        validateBitmaps(resultBitmap);
        invalidateRedCache();
        // Recycle the latest command
        if (myLatestCommand != null)
        {
            // Only the head is recycled before the new chain replaces it.
            myLatestCommand.recycle();
        }
        // Start a new history with this bitmap as its only entry
        appendCommand(new DrawBitmapCommand(resultBitmap, null));
    }

    @Override
    public void saveCommand(Command command)
    {
        Logger.v(LOG_TAG, "saveCommand");
        // Linking before appendCommand puts the new command on top of the current head.
        command.setPrevious(myLatestCommand);
        appendCommand(command);
    }

    protected void appendCommand(Command command)
    {
        // Memory is logged before the head changes, so the logged mask size is the previous
        // head's.
        logMemoryConsumption();
        invalidateRedCache();
        myLatestCommand = command;
        Logger.v(LOG_TAG, "appendCommand: command=%s, size=%d", command, getSize());
    }

    /**
     * Does nothing when no cache exists.
     */
    public void invalidateRedCache()
    {
        if (myRedCache != null)
        {
            myRedCache.recycle();
            myRedCache = null;
        }
    }

    private void logMemoryConsumption()
    {
        if (myLatestCommand != null)
        {
        }
        Runtime runtime = Runtime.getRuntime();
        // Integer division by 1024 twice gives whole megabytes, e.g. 268435456 bytes gives 256.
        long maxMemoryMb = runtime.maxMemory() / 1024 / 1024;

        final long heap = runtime.totalMemory() / 1024 / 1024;
        final long free = runtime.freeMemory() / 1024 / 1024;
        int size = 0;
        if (myLatestCommand != null)
        {
            size = myLatestCommand.getSize();
        }

        // The figures are always computed but are logged only when ourMemoryLogEnabled is set.
        if (ourMemoryLogEnabled)
        {
            Logger.v(LOG_TAG, "logMemoryConsumption: Total(Mb): " + maxMemoryMb + " Current heap(Mb): " + heap + " Current heap free(Mb): " + free + " \nCutout mask size: " + size);
        }
    }

    private static void validateBitmaps(Bitmap... bitmaps)
    {
        for (Bitmap bitmap : bitmaps)
        {
            // A null or recycled bitmap throws IllegalArgumentException before any command is made
            // or the cache is touched.
            if (bitmap == null || bitmap.isRecycled())
            {
                throw new IllegalArgumentException("Passed invalid bitmap: " + bitmap);
            }
        }
    }
}
