/*
 * Holds a flag for whether today falls in the New Year period, read when the monitor is made and
 * then checked again only when a stage model delta carries a day change or all. Each time the flag
 * flips, onGarlandsVisibleChange fires. Call dispose to remove the listener from the model.
 */
package yo.lib.stage.landscape.monitors;

import java.util.Calendar;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Tells whether the New Year garlands show: from December 20 to January 10 by the device's date,
 * or always in DEBUG. It looks again on each day change of the stage model.
 */
public class NewYearMonitor {
    public static boolean DEBUG = false;
    public final Signal onGarlandsVisibleChange = new Signal();
    private final YoStageModel myModel;
    private boolean myIsShown = isNewYearPeriod();

    private EventListener onStageModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            YoStageModelDelta delta = (YoStageModelDelta) ((DeltaEvent) event).delta;
            // Comparing with the stored flag makes the signal fire once at each boundary, not on
            // every day change.
            if ((delta.all || delta.day) && isNewYearPeriod() != myIsShown) {
                myIsShown = !myIsShown;
                onGarlandsVisibleChange.dispatch(null);
            }
        }
    };

    public NewYearMonitor(YoStageModel model) {
        myModel = model;
        model.onChange.add(onStageModelChange);
    }

    public void dispose() {
        myModel.onChange.remove(onStageModelChange);
    }

    /**
     * DEBUG is kept apart from myIsShown, so turning it on dispatches no signal.
     */
    public boolean toShowGarlands() {
        return DEBUG || myIsShown;
    }

    private static boolean isNewYearPeriod() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // December 19 gives false, December 20 through January 10 give true, and January 11 gives
        // false.
        return c.get(Calendar.MONTH) == Calendar.DECEMBER ? day >= 20 : c.get(Calendar.MONTH) == Calendar.JANUARY && day <= 10;
    }
}
