package yo.skyeraser.core.model;

import android.graphics.Bitmap;

/**
 * A colour-kill result added to the mask history.
 */
public class ColorKillCommand extends BitmapBasedCommand {
    public ColorKillCommand(Bitmap mask, Command previous) {
        super(mask, previous);
    }
}
