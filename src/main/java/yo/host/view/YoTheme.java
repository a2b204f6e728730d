package yo.host.view;

import rs.lib.controls.Theme;
import rs.lib.controls.UiManager;
import rs.lib.font.FontStyle;

/**
 * The app's look of the controls: the fonts of the UI atlas, "small", "medium" and
 * "temperature", at the pixel sizes at which the atlas holds them.
 */
public class YoTheme extends Theme {
    private FontStyle mySmallFontStyle = new FontStyle("small", 14);
    private FontStyle myMediumFontStyle = new FontStyle("medium", 18);
    private FontStyle myTemperatureFontStyle = new FontStyle("temperature", 36);

    public YoTheme(UiManager uiManager) {
        super(uiManager);
    }

    public FontStyle getSmallFontStyle() {
        return mySmallFontStyle;
    }

    @Override
    public FontStyle getMediumFontStyle() {
        return myMediumFontStyle;
    }

    public FontStyle getTemperatureFontStyle() {
        return myTemperatureFontStyle;
    }
}
