package yo.skyeraser.core;

/**
 * Outcome of an undo: done, nothing to undo, or an automatic cut that needs the user's consent.
 */
public enum UndoStatus {
    OK, NOTHING, WARNING_UNDO_AUTO
}
