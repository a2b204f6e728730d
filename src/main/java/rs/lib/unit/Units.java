package rs.lib.unit;

import java.util.HashMap;

import rs.lib.locale.RsLocale;

/**
 * The texts written after values of each unit.
 */
public class Units {
    private static final HashMap<String, String> POSTFIXES = new HashMap<>();

    static {
        POSTFIXES.put("c", "°C");
        POSTFIXES.put("f", "°F");
        POSTFIXES.put("mps", "m/s");
        POSTFIXES.put("kph", "km/h");
        POSTFIXES.put("mph", "mph");
    }

    /** Translated, as "м/с" for "mps" in Russian. */
    public static String getPostfix(String unit) {
        return RsLocale.get(POSTFIXES.get(unit));
    }
}
