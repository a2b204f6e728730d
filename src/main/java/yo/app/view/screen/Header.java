package yo.app.view.screen;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.font.FontStyle;

/**
 * The row at the top of the HUD: the location button, the landscape button and the menu button.
 */
public class Header extends RsFlowContainer {
    public FontStyle fontStyle;
    public RsButton landscapeButton;
    public RsButton menuButton;

    public Header(FontStyle fontStyle) {
        super(new HorizontalLayout());
        name = "Header";
        this.fontStyle = fontStyle;
    }
}
