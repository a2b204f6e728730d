package yo.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.skyeraser.core.UndoStatus;

/**
 * An automatic cut in the mask history. A plain undo only asks for confirmation; forceUndo does it.
 */
public class AutoCutoutCommand extends BitmapBasedCommand {
    public AutoCutoutCommand(Bitmap mask, Command previous) {
        super(mask, previous);
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.WARNING_UNDO_AUTO;
    }

    public UndoStatus forceUndo() {
        return UndoStatus.OK;
    }
}
