package rs.lib.controls;

import rs.lib.controls.layout.Layout;
import rs.lib.pixi.DisplayObject;

/**
 * A control that shows its content over a skin of the content's size. The default skin
 * is an AlphaSkin, which also shows the pressed state.
 */
public class RsSkinnedContainer extends RsControl {
    private final DisplayObject myContent;
    private final AlphaSkin myDefaultSkin;

    public RsSkinnedContainer(DisplayObject content) {
        myDefaultSkin = new AlphaSkin();
        addChild(myDefaultSkin);
        myContent = content;
        addChild(content);
    }

    public DisplayObject getContent() {
        return myContent;
    }

    public DisplayObject getDefaultSkin() {
        return myDefaultSkin;
    }

    public void setPressed(boolean pressed) {
        myDefaultSkin.setPressed(pressed);
    }

    @Override
    protected void doLayout() {
        layoutSkin(Layout.widthOf(myContent), Layout.heightOf(myContent));
    }

    /** Gives the skin and the control the size found by the layout. */
    protected void layoutSkin(float width, float height) {
        myDefaultSkin.setSize(width, height);
        setSize(width, height);
    }
}
