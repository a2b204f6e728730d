package rs.lib.controls.layout;

import rs.lib.display.RsBox;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

/**
 * Places the visible children of a container and measures the size they take with the
 * padding.
 */
public abstract class Layout {
    protected float myGap;
    protected float myPaddingLeft;
    protected float myPaddingRight;
    protected float myPaddingTop;
    protected float myPaddingBottom;
    protected float myWidth;
    protected float myHeight;

    /** Places the children; getWidth() and getHeight() then give the size. */
    public abstract void layout(DisplayObjectContainer container);

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setGap(float gap) {
        myGap = gap;
    }

    public void setPaddingLeft(float padding) {
        myPaddingLeft = padding;
    }

    public float getPaddingLeft() {
        return myPaddingLeft;
    }

    public void setPaddingRight(float padding) {
        myPaddingRight = padding;
    }

    public void setPaddingTop(float padding) {
        myPaddingTop = padding;
    }

    public void setPaddingBottom(float padding) {
        myPaddingBottom = padding;
    }

    /** The width of a box, text or sprite in its parent, scale included; 0 for others. */
    public static float widthOf(DisplayObject d) {
        if (d instanceof Sprite) return ((Sprite) d).getWidth();
        if (d instanceof TextField) return ((TextField) d).getWidth() * d.getScaleX();
        if (d instanceof RsBox) return ((RsBox) d).getWidth() * d.getScaleX();
        return 0;
    }

    /** The height of a box, text or sprite in its parent, scale included; 0 for others. */
    public static float heightOf(DisplayObject d) {
        if (d instanceof Sprite) return ((Sprite) d).getHeight();
        if (d instanceof TextField) return ((TextField) d).getHeight() * d.getScaleY();
        if (d instanceof RsBox) return ((RsBox) d).getHeight() * d.getScaleY();
        return 0;
    }
}
