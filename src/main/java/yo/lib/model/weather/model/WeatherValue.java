package yo.lib.model.weather.model;

/**
 * One value of the weather, such as the temperature or the clouds.
 */
public class WeatherValue<T> {
    public T value;

    public WeatherValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
