package yo.lib.ui.timeBar;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.TimeFormat;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * Keeps the time bar showing the moment's local time and weather icon.
 */
public class TimeBarController {
    private static final TimeFormat FORMAT = TimeFormat.parse("H:mm");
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
        myView.timeTxt.setText(FORMAT.format(m.moment.requestLocalTime()));
        myView.getWeatherLayer().setIcon(new WeatherIconPicker().pickForDayTime(m.weather, m.isNight()));
        myView.invalidate();
    }

    public TimeBar getView() {
        return myView;
    }
}
