package yo.host.notification;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The notification's own location, with its moment model; the controller shows "Home" in it.
 */
public class NotificationModel {
    private final Location myLocation = new Location(Host.geti().getModel().getLocationManager());
    private final MomentModel myMomentModel = new MomentModel(myLocation);

    public Location getLocation() {
        return myLocation;
    }

    public MomentModel getMomentModel() {
        return myMomentModel;
    }

    public void dispose() {
        myMomentModel.dispose();
        myLocation.dispose();
    }
}
