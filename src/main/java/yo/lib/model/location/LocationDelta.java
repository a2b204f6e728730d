package yo.lib.model.location;

/**
 * What changed in a Location: all of it, its id, its info (name, landscape), the location that
 * "Home" resolves to, or its weather.
 */
public class LocationDelta {
    public boolean all;
    public boolean id;
    public boolean info;
    public boolean home;
    public boolean weather;
}
