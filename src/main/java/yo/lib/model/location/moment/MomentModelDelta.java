package yo.lib.model.location.moment;

import yo.lib.model.location.LocationDelta;

/**
 * What changed in a MomentModel: all of it, the location (with its own delta), the moment, the
 * day's season or the weather.
 */
public class MomentModelDelta {
    public boolean all;
    public LocationDelta location;
    public boolean moment;
    public boolean day;
    public boolean weather;
}
