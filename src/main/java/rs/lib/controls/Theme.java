package rs.lib.controls;

import rs.lib.font.FontStyle;

/**
 * The look of the controls of a stage. A subclass gives the font styles of its fonts.
 */
public abstract class Theme {
    protected final UiManager myUiManager;

    public Theme(UiManager uiManager) {
        myUiManager = uiManager;
    }

    public abstract FontStyle getMediumFontStyle();

    public void dispose() {
    }
}
