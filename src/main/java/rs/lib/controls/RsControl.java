package rs.lib.controls;

import rs.lib.display.RsBox;

/**
 * A UI control: a box that takes its size from its layout and is hit within that size.
 */
public class RsControl extends RsBox {
    /** Text in the control runs right to left in a right-to-left locale. */
    public boolean supportsRtl = false;
    protected boolean myIsEnabled = true;

    public void setEnabled(boolean enabled) {
        if (myIsEnabled == enabled) return;
        myIsEnabled = enabled;
        invalidate();
    }

    /** Whether the pointer of the current touch is over the control. */
    public boolean isHit() {
        return myHit;
    }

    @Override
    public float getWidth() {
        apply();
        return myWidth;
    }

    @Override
    public float getHeight() {
        apply();
        return myHeight;
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (hitArea != null) return super.hitTest(x, y);
        return x >= 0 && y >= 0 && x < myWidth && y < myHeight;
    }

    /**
     * Sets the size found by the layout. A change fires onResize and makes a parent box lay
     * itself out again.
     */
    protected void setSize(float width, float height) {
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        onResize.dispatch(null);
        if (parent instanceof RsBox) ((RsBox) parent).invalidate();
    }
}
