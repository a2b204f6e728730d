/*
 * Shows the location name, the temperature with the sky description, and an optional expiry
 * warning, stacked vertically. The constructor subscribes to the moment model but does not call
 * update(), so the texts stay empty until the first model change or an explicit update(). update()
 * also sets visibility from whether weather exists, and onVisibleChange fires only on a real
 * change. A HUD read conflict switches a drop shadow on the name and state texts. Touch handling
 * turns a press followed by a release inside the panel into onAction. setEditable toggles whether
 * the panel is interactive.
 */
package yo.lib.ui.weather;

import rs.lib.controls.HudReadConflict;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsShadow;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.RsMotionEvent;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

/**
 * The weather state in words: the location name, then the temperature and the sky, and a warning
 * when the weather has expired. It is visible only while there is weather. When editable, a tap
 * dispatches onAction.
 */
public class WeatherStatePanel extends RsFlowContainer {
    public Signal onAction = new Signal();
    public Signal onVisibleChange = new Signal();
    /**
     * Read on each update(), so a change takes effect at the next update.
     */
    public boolean showWeatherExpiredWarning = false;
    private MomentModel myMomentModel;
    private TextField myNameTxt = new TextField(new FontStyle("medium", 18));
    private TextField myStateTxt = new TextField(new FontStyle("small", 14));
    private TextField myWarningTxt = new TextField(new FontStyle("small", 14));
    private HudReadConflict myHudReadConflict;
    private boolean myIsPressed;

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };

    /**
     * Recomputes the shadow from scratch each time. With a conflict, both texts get one offset by
     * one pixel on x and y. Without a conflict, or with no conflict object, null removes the
     * shadow.
     */
    private EventListener onConflictChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsShadow shadow = null;
            if (myHudReadConflict != null && myHudReadConflict.isConflict()) {
                shadow = new RsShadow();
                shadow.x = shadow.y = 1;
            }
            myNameTxt.setShadow(shadow);
            myStateTxt.setShadow(shadow);
        }
    };

    private EventListener onMotionEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (e.isDown()) {
                myIsPressed = true;
            } else if (e.isUp()) {
                // A tap needs a press seen by this panel and a release that still hits it. A
                // release after cancelPress(), or outside the panel, resets the press without
                // dispatching.
                boolean tap = myIsPressed && isHit();
                myIsPressed = false;
                if (tap) onAction.dispatch(null);
            }
        }
    };

    public WeatherStatePanel(MomentModel momentModel) {
        super(new VerticalLayout());
        name = "weather-state-panel";
        myMomentModel = momentModel;
        addChild(myNameTxt);
        addChild(myStateTxt);
        momentModel.onChange.add(onMomentModelChange);
        onMotion.add(onMotionEvent);
    }

    /** Shows the moment's weather. */
    public void update() {
        Weather w = myMomentModel.weather;
        LocationInfo info = myMomentModel.location.getInfo();
        myNameTxt.setText(info != null ? info.getName() : "");
        String s = WeatherUtil.formatTemperature(w, true, true);
        String description = w.sky.description.getValue();
        if (description != null) s += ", " + SkyDescriptionLocale.get(description);
        myStateTxt.setText(s);
        boolean expired = w.isExpired();
        // The text is refreshed every time, but the field is attached only when the flag is set
        // and the weather is expired. Otherwise it is detached.
        myWarningTxt.setText(RsLocale.get("Weather is not up to date"));
        DisplayUtil.nest(this, myWarningTxt, showWeatherExpiredWarning && expired);
        invalidate();
        // Runs after the layout is invalidated. Hiding happens for missing weather even though the
        // texts were still updated above.
        setVisible(w.have);
    }

    @Override
    public void setVisible(boolean visible) {
        // The state before the call is compared so that repeated calls with the same value do not
        // dispatch onVisibleChange.
        boolean change = visible != isVisible();
        super.setVisible(visible);
        if (change) onVisibleChange.dispatch(null);
    }

    public void setHudReadConflict(HudReadConflict conflict) {
        if (myHudReadConflict != null) myHudReadConflict.onChange.remove(onConflictChange);
        myHudReadConflict = conflict;
        if (conflict != null) conflict.onChange.add(onConflictChange);
        // Run at once so the shadows match the new conflict. A null conflict clears them.
        onConflictChange.onEvent(null);
    }

    public void setEditable(boolean editable) {
        setInteractive(editable);
    }

    /** Forgets the press, so its release is not taken as a tap. */
    public void cancelPress() {
        myIsPressed = false;
    }

    @Override
    protected void doDispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
        onMotion.remove(onMotionEvent);
        // Passing null also detaches the listener from the current conflict and clears the
        // shadows.
        setHudReadConflict(null);
        // The warning field is disposed here only when it is not attached as a child.
        if (myWarningTxt.parent == null) myWarningTxt.dispose();
        super.doDispose();
    }
}
