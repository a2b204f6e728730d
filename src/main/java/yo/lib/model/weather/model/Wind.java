package yo.lib.model.weather.model;

/**
 * Wind speed and gusts in m/s, and the direction it blows from in degrees, or variable.
 */
public class Wind {
    public WeatherValue<Float> speed = new WeatherValue<>(Float.NaN);
    public WeatherValue<Float> gustsSpeed = new WeatherValue<>(Float.NaN);
    public Direction direction = new Direction();

    /** The direction in degrees; NaN when unknown or variable. */
    public static class Direction extends WeatherValue<Float> {
        public boolean variable;

        public Direction() {
            super(Float.NaN);
        }
    }
}
