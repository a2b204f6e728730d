package rs.lib.unit;

import java.util.HashMap;

/**
 * Converts values between units: temperatures "c" and "f", speeds "mps", "kph" and "mph".
 */
public class UnitConverter {
    private static UnitConverter ourInstance;

    public static synchronized UnitConverter geti() {
        if (ourInstance == null) ourInstance = new UnitConverter();
        return ourInstance;
    }

    /** Metres per second in one unit of each speed. */
    private final HashMap<String, Float> mySpeeds = new HashMap<>();

    private UnitConverter() {
        mySpeeds.put("mps", 1f);
        mySpeeds.put("kph", 1 / 3.6f);
        mySpeeds.put("mph", 0.44704f);
    }

    public float convert(String from, String to, float v) {
        if (from.equals(to)) return v;
        if (from.equals("c") && to.equals("f")) return v * 9 / 5 + 32;
        if (from.equals("f") && to.equals("c")) return (v - 32) * 5 / 9;
        Float a = mySpeeds.get(from);
        Float b = mySpeeds.get(to);
        if (a == null || b == null) throw new IllegalArgumentException("Can't convert " + from + " to " + to);
        return v * a / b;
    }
}
