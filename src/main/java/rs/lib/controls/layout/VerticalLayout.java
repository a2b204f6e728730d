package rs.lib.controls.layout;

import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * Places the visible children in a column with a gap between them. Horizontal align: 2
 * centres the children, 3 puts them at the right, 5 at the start of the text direction
 * (the right in a right-to-left locale), anything else at the left.
 */
public class VerticalLayout extends Layout {
    private int myHorizontalAlign;

    public void setHorizontalAlign(int align) {
        myHorizontalAlign = align;
    }

    @Override
    public void layout(DisplayObjectContainer container) {
        int n = container.children.size();
        float w = 0;
        for (int i = 0; i < n; i++) {
            DisplayObject d = container.getChildAt(i);
            if (d.isVisible()) w = Math.max(w, widthOf(d));
        }
        int align = myHorizontalAlign == 5 ? (RsLocale.rtl ? 3 : 1) : myHorizontalAlign;
        float y = myPaddingTop;
        boolean first = true;
        for (int i = 0; i < n; i++) {
            DisplayObject d = container.getChildAt(i);
            if (!d.isVisible()) continue;
            if (!first) y += myGap;
            first = false;
            float space = w - widthOf(d);
            d.setX(myPaddingLeft + (align == 2 ? space / 2 : align == 3 ? space : 0));
            d.setY(y);
            y += heightOf(d);
        }
        myWidth = myPaddingLeft + w + myPaddingRight;
        myHeight = y + myPaddingBottom;
    }
}
