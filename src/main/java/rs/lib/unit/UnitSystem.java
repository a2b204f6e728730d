package rs.lib.unit;

import java.util.HashMap;

/**
 * The units a system measures each aspect in, such as "temperature" in "f".
 */
public class UnitSystem {
    public final String id;
    private final HashMap<String, String> myUnits = new HashMap<>();

    UnitSystem(String id, String temperature, String windSpeed) {
        this.id = id;
        myUnits.put("temperature", temperature);
        myUnits.put("wind_speed", windSpeed);
    }

    public String getUnit(String aspect) {
        return myUnits.get(aspect);
    }
}
