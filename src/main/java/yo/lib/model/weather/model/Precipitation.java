package yo.lib.model.weather.model;

/**
 * Rain or snow: mode "no", "rain" or "snow"; intensity "light", "regular" or "heavy". A non-null
 * error such as "notProvided" means that the data says nothing about precipitation.
 */
public class Precipitation {
    public String mode = "no";
    public String intensity;
    public String error;
}
