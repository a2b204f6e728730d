/*
 * Creates its own time bar and refreshes it from the moment model on every change, and once in the
 * constructor. Each refresh writes the formatted local time and the picked weather icon, then
 * invalidates the bar so its horizontal layout is redone.
 */
package yo.lib.ui.timeBar;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * Keeps the time bar showing the moment's local time and weather icon.
 */
public class TimeBarController {
    private MomentModel myMomentModel;
    private TimeBar myView = new TimeBar();

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };

    public TimeBarController(MomentModel momentModel) {
        myMomentModel = momentModel;
        momentModel.onChange.add(onMomentModelChange);
        update();
    }

    public void dispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
    }

    private void update() {
        MomentModel m = myMomentModel;
        myView.timeTxt.setText(RsSystemContext.geti().getTimeFormat().format(m.moment.requestLocalTime()));
        // When the weather is missing or expired, the picker returns -1, and for an unknown sky it
        // returns UNSUPPORTED (-2). The layer draws nothing for either, since it adds a square
        // only for icons above zero.
        myView.getWeatherLayer().setIcon(new WeatherIconPicker().pickForDayTime(m.weather, m.isNight()));
        myView.invalidate();
    }

    public TimeBar getView() {
        return myView;
    }
}
