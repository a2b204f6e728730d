package yo.skyeraser.utils;

import android.view.ActionMode;

/**
 * Holds an ActionMode together with a tag identifying it
 */
public class ActionModeWrapper {

    private ActionMode myMode;
    private String myTag;

    /**
     * Both values are kept exactly as passed; a null mode or tag is not rejected.
     */
    public ActionModeWrapper(ActionMode mode, String tag) {
        myMode = mode;
        myTag = tag;
    }

    public ActionMode getMode() {
        return myMode;
    }

    public String getTag() {
        return myTag;
    }
}
