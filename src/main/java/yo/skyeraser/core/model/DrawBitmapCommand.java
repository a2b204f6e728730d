/*
 * Concrete bitmap step whose undo only reports a stored status, NOTHING unless setUndoStatus
 * changes it, as ColorKillSession.addMask does with OK for mask steps.
 */
package yo.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.skyeraser.core.UndoStatus;

public class DrawBitmapCommand extends BitmapBasedCommand {

    private UndoStatus myUndoStatus = UndoStatus.NOTHING;

    public DrawBitmapCommand(Bitmap mask, Command previous, boolean recycleBitmap) {
        super(mask, previous, recycleBitmap);
    }

    public DrawBitmapCommand(Bitmap mask, Command previous) {
        super(mask, previous);
    }

    @Override
    public UndoStatus undo() {
        return myUndoStatus;
    }
    public void setUndoStatus(UndoStatus value) {
        myUndoStatus = value;
    }
}
