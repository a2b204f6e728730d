/*
 * Stores one bitmap step on top of an optional previous command and keeps its flattened result as
 * compressed bytes once Command's background compression finishes. Until then, or if compression
 * fails, getResult rebuilds the result from the held bitmap and the previous command's result.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.skyeraser.core.UndoStatus;
import yo.skyeraser.utils.Logger;

public abstract class BitmapBasedCommand extends Command {

    private static final String LOG_TAG = "BitmapBasedCommand";
    private Bitmap myMask;

    public BitmapBasedCommand(final Bitmap mask, Command previous, final boolean recycleBitmap) {
        super(previous);

        myMask = Bitmap.createBitmap(mask);
        // ALPHA_8 input marks a mask step, so decoded and rebuilt results are reduced to alpha to
        // match.
        myIsMask = mask.getConfig() == Bitmap.Config.ALPHA_8;

        if (mask.getConfig() != Bitmap.Config.ARGB_8888) {
        }

        compress(mask, new Callback() {
            @Override
            public void onCompressionFailed() {
                //on error the uncompressed bitmap is kept
            }

            @Override
            public void onCompressionDone() {
                // The compressed bytes are stored before this callback is posted, so getResult no
                // longer needs myMask once it runs; it is dropped either way and recycled only
                // when asked.
                if (recycleBitmap) {
                    myMask.recycle();
                }
                myMask = null;
            }
        });
    }

    public BitmapBasedCommand(final Bitmap mask, Command previous) {
        this(mask, previous, true);
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.OK;
    }

    @Override
    public Bitmap getResult() {
        final Bitmap decodedBitmap = unCompress();
        Bitmap res;
        if (decodedBitmap != null) {
            res = decodedBitmap; //return immediately if success
        } else {
            Logger.v(LOG_TAG, "Not finished yet");

            if (getPrevious() == null) {
                res = myMask.copy(myMask.getConfig(), true);
            } else {
                final Bitmap previous = getPrevious().getResult();
                final Bitmap bmp;
                // For a mask step, a non-ALPHA_8 previous result is turned into its alpha and the
                // full-colour bitmap recycled, so the mask is drawn over an alpha-only bitmap.
                if (myIsMask && previous.getConfig() != Bitmap.Config.ALPHA_8) {
                    bmp = previous.extractAlpha();
                    previous.recycle();
                } else {
                    bmp = previous;
                }
                res = drawBitmap(myMask, bmp);
            }
        }

        return res;
    }
}
