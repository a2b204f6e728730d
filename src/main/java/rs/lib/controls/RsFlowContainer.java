package rs.lib.controls;

import rs.lib.controls.layout.Layout;

/**
 * A control that places its children with a horizontal or vertical layout and takes the
 * size they need.
 */
public class RsFlowContainer extends RsControl {
    private final Layout myLayout;

    public RsFlowContainer(Layout layout) {
        myLayout = layout;
    }

    public Layout getLayout() {
        return myLayout;
    }

    @Override
    protected void doLayout() {
        myLayout.layout(this);
        setSize(myLayout.getWidth(), myLayout.getHeight());
    }
}
