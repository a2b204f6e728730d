package rs.lib.controls.layout;

import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * Places the visible children in a row with a gap between them, in reverse order in a
 * right-to-left locale when supportsRtl is set. Vertical align: 2 centres the children, 3
 * puts them at the bottom, anything else at the top.
 */
public class HorizontalLayout extends Layout {
    public boolean supportsRtl = false;
    private int myVerticalAlign;

    public void setVerticalAlign(int align) {
        myVerticalAlign = align;
    }

    @Override
    public void layout(DisplayObjectContainer container) {
        int n = container.children.size();
        float h = 0;
        for (int i = 0; i < n; i++) {
            DisplayObject d = container.getChildAt(i);
            if (d.isVisible()) h = Math.max(h, heightOf(d));
        }
        boolean rtl = supportsRtl && RsLocale.rtl;
        float x = myPaddingLeft;
        boolean first = true;
        for (int i = 0; i < n; i++) {
            DisplayObject d = container.getChildAt(rtl ? n - 1 - i : i);
            if (!d.isVisible()) continue;
            if (!first) x += myGap;
            first = false;
            float space = h - heightOf(d);
            d.setX(x);
            d.setY(myPaddingTop + (myVerticalAlign == 2 ? space / 2 : myVerticalAlign == 3 ? space : 0));
            x += widthOf(d);
        }
        myWidth = x + myPaddingRight;
        myHeight = myPaddingTop + h + myPaddingBottom;
    }
}
