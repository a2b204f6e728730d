package yo.app.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The model of the main screen: the location shown and the moment model that follows it.
 * Create and use it on the GL thread.
 */
public class AppModel {
    private Location myLocation;
    private MomentModel myMomentModel;

    public AppModel() {
        myLocation = new Location(Host.geti().getModel().getLocationManager());
        myMomentModel = new MomentModel(myLocation);
    }

    public Location getLocation() {
        return myLocation;
    }

    public MomentModel getMomentModel() {
        return myMomentModel;
    }

    /** Turns the automatic reload of the current weather and the forecast on or off. */
    public void setWeatherAutoUpdate(boolean enabled) {
        myLocation.weather.current.setAutoUpdate(enabled);
        myLocation.weather.forecast.setAutoUpdate(enabled);
    }

    public void dispose() {
        setWeatherAutoUpdate(false);
        myMomentModel.dispose();
        myLocation.dispose();
    }
}
