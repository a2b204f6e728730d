/*
 * Base for undoable bitmap steps linked into a stack through their previous command. A subclass
 * hands its bitmap to compress, which flattens it over the previous result and PNG-encodes it on
 * one shared background thread; the bytes are published under a lock and the callback then runs on
 * the main thread. unCompress decodes those bytes into a fresh mutable bitmap on each call, so a
 * step's full result can be read without walking the stack.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public abstract class Command {

    /**
     * Set by subclasses for ALPHA_8 steps; unCompress then reduces decoded images to their alpha.
     */
    protected boolean myIsMask;
    private byte[] myCompressedBitmap = null;
    private Command myPrevCmd;
    private int myStackSize = 0;
    private final Object myCompressLock = new Object();

    /**
     * One thread runs compressions one at a time, in the order they are submitted.
     */
    private static final Executor ourCommandExecutor = Executors.newSingleThreadExecutor();

    @Override
    public String toString() {
        String prevName = myPrevCmd != null ? myPrevCmd.getClass().getSimpleName() : null;
        return "Command{ this=" + this.getClass().getSimpleName() + " myPrevCmd=" + prevName + '}';
    }

    public Command(Command previous) {
        myPrevCmd = previous;
    }

    public void setPrevious(Command cmd) {
        myPrevCmd = cmd;
    }

    public Command getPrevious() {
        return myPrevCmd;
    }

    public abstract Bitmap getResult();

    public void recycle(){};

    /**
     *
     * @return number of commands in the stack up to this one
     */
    public int getSize() {
        // Counts this command plus all before it and memoizes the count: for a root, A on root and
        // B on A the sizes are 1, 2 and 3, and B's first call recurses down once.
        int result = myPrevCmd == null ? 1 : -1;
        if (result == -1) {
            if (myStackSize != 0) {
                result = myStackSize;
            } else {
                result = myStackSize = myPrevCmd.getSize() + 1;
            }
        }
        return result;
    }

    protected void compress(final Bitmap original, final Callback callback) {
        //draw over the previous result before compression
        final Bitmap bmp = myPrevCmd == null ? original : drawBitmap(original, myPrevCmd.getResult());
        ourCommandExecutor.execute(new Compressor(bmp, callback));
    }

    protected interface Callback {
        void onCompressionFailed();
        void onCompressionDone();
    }

    protected Bitmap unCompress() {
        final byte[] compressed;
        synchronized (myCompressLock) {
            compressed = myCompressedBitmap;
        }

        final Bitmap result;
        // Null means compression has not finished or failed, which callers treat as a signal to
        // rebuild from the stack.
        if (compressed == null) {
            result = null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(compressed, 0, compressed.length, options);
            // A decoded PNG need not come back as ALPHA_8, so mask steps are converted to alpha
            // and the decoded bitmap recycled.
            if (myIsMask && bmp.getConfig() != Bitmap.Config.ALPHA_8) {
                result = bmp.extractAlpha();
                bmp.recycle();
            } else {
                result = bmp;
            }
        }

        return result;
    }

    /**
     * Draws src at the origin over dst in place and returns dst, so dst must be mutable.
     */
    protected Bitmap drawBitmap(Bitmap src, Bitmap dst) {
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, 0, 0, null);
        return dst;
    }

    private class Compressor implements Runnable {

        public static final String LOG_TAG = "Compressor";

        private final Bitmap myBmp;
        private final Callback myCallback;

        Compressor(Bitmap bitmap, Callback callback) {
            myBmp = bitmap;
            myCallback = callback;
        }

        @Override
        public void run() {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            boolean compressOk = myBmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            Logger.v(LOG_TAG, "run: compressOk=%b", compressOk);
            // The bytes are stored under the lock before the callback is posted, so a callback can
            // rely on unCompress returning them.
            if (compressOk) {
                byte[] compressedBytes = os.toByteArray();
                synchronized (myCompressLock) {
                    myCompressedBitmap = compressedBytes;
                }

                onCompressionOk();
            } else {
                onCompressionFailed();
            }
        }

        public void onCompressionOk() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    myCallback.onCompressionDone();
                }
            });
        }

        public void onCompressionFailed() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    myCallback.onCompressionFailed();
                }
            });
        }
    }

    public abstract UndoStatus undo();
}
