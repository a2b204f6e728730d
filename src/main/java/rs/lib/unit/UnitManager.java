package rs.lib.unit;

import java.util.HashMap;

/**
 * The unit systems and the one the user selected. Values come in the "cwf" system of the weather
 * data: Celsius and metres per second.
 */
public class UnitManager {
    private static UnitManager ourInstance;

    public static synchronized UnitManager geti() {
        if (ourInstance == null) ourInstance = new UnitManager();
        return ourInstance;
    }

    private final HashMap<String, UnitSystem> mySystems = new HashMap<>();
    private UnitSystem mySelected;

    private UnitManager() {
        add(new UnitSystem("cwf", "c", "mps"));
        add(new UnitSystem("metric", "c", "kph"));
        add(new UnitSystem("russia", "c", "mps"));
        add(new UnitSystem("us", "f", "mph"));
        mySelected = mySystems.get("metric");
    }

    private void add(UnitSystem system) {
        mySystems.put(system.id, system);
    }

    /** The selected system. */
    public UnitSystem getUnitSystem() {
        return mySelected;
    }

    public UnitSystem getUnitSystem(String id) {
        return mySystems.get(id);
    }

    public void selectUnitSystem(String id) {
        UnitSystem system = mySystems.get(id);
        if (system == null) throw new IllegalArgumentException("Unknown unit system: " + id);
        mySelected = system;
    }

    /**
     * A weather value in the selected system's unit, rounded, with the unit's postfix if asked:
     * wind 5 m/s gives "18 km/h" in metric.
     */
    public String formatAspect(String aspect, float value, boolean withPostfix) {
        String unit = mySelected.getUnit(aspect);
        float v = UnitConverter.geti().convert(mySystems.get("cwf").getUnit(aspect), unit, value);
        String s = Integer.toString(Math.round(v));
        return withPostfix ? s + " " + Units.getPostfix(unit) : s;
    }
}
