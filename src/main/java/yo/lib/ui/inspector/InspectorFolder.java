/*
 * Makes a temperature indicator that folds weather details out under itself. The details field is
 * a child only while the folder is open. A tap on the indicator flips the open state through
 * setOpen first and then dispatches onAction, so listeners read the new isOpen().
 */
package yo.lib.ui.inspector;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;

import yo.lib.ui.TemperatureIndicator;

/**
 * The temperature indicator with the weather details under it. A tap on the indicator opens or
 * closes the details and dispatches onAction.
 */
public class InspectorFolder extends RsFlowContainer {
    public Signal onAction = new Signal();
    private TemperatureIndicator myIndicator;
    private TextField myDetails;
    private boolean myIsOpen;

    /**
     * Registered on the indicator in the constructor and removed in doDispose, so a tap after
     * disposal no longer toggles the folder.
     */
    private EventListener onIndicatorAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            setOpen(!myIsOpen);
            onAction.dispatch(null);
        }
    };

    public InspectorFolder(TemperatureIndicator indicator, TextField details) {
        super(new VerticalLayout());
        name = "inspector-folder";
        myIndicator = indicator;
        myDetails = details;
        addChild(indicator);
        indicator.onAction.add(onIndicatorAction);
    }

    public boolean isOpen() {
        return myIsOpen;
    }

    public void setOpen(boolean open) {
        myIsOpen = open;
        // Adds the details below the indicator when opening and takes them out when closing.
        DisplayUtil.nest(this, myDetails, open);
        invalidate();
    }

    @Override
    protected void doDispose() {
        myIndicator.onAction.remove(onIndicatorAction);
        // A closed folder does not hold the details as a child, so it disposes them here directly.
        if (!myIsOpen) myDetails.dispose();
        super.doDispose();
    }
}
