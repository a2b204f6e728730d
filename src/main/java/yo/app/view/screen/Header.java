package yo.app.view.screen;

import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.font.FontStyle;

/**
 * The row at the top of the HUD: the location button, the landscape button and the menu button,
 * which stands at the right end of the stage whatever the location's name.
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

    @Override
    protected void doLayout() {
        super.doLayout();
        if (stage == null) return;
        float width = stage.getWidth();
        menuButton.setX(width - menuButton.getWidth());
        setSize(width, getHeight());
    }
}
