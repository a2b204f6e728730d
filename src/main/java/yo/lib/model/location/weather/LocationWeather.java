/*
 * Pairs the current weather's metar loader with the forecast of one location. It forwards the
 * change events of both to its own onChange and passes location changes and disposal on to both.
 */
package yo.lib.model.location.weather;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

/**
 * The current weather and the forecast of a location. onChange tells of a change in either.
 */
public class LocationWeather {
    public final Signal onChange = new Signal();
    public final CurrentWeather current = new CurrentWeather();
    public final ForecastWeather forecast = new ForecastWeather();

    private EventListener onWeatherChange = new EventListener() {
        public void onEvent(Event event) {
            onChange.dispatch(event);
        }
    };

    public LocationWeather() {
        // The same event object is passed on, so onChange listeners get the "change" event of
        // either source.
        current.metar.onChange.add(onWeatherChange);
        forecast.onChange.add(onWeatherChange);
    }

    /**
     * Each part reads its own cache entry and then checks whether a load is due.
     */
    public void setLocationId(String id) {
        current.metar.setLocationId(id);
        forecast.setLocationId(id);
    }

    public void dispose() {
        current.metar.dispose();
        forecast.dispose();
    }
}
