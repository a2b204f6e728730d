package rs.lib.locale;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;

/**
 * The user's language. Texts are looked up by their English phrase in tables loaded from the
 * assets, JSON maps from English to the translation; a phrase with no translation stays English.
 */
public class RsLocale {
    /** Right-to-left script. */
    public static boolean rtl;
    /** Arabic script, whose letters join. */
    public static boolean arabic;

    private static String ourLocale;
    private static JSONObject ourTable;
    private static final HashMap<String, JSONObject> ourTables = new HashMap<>();

    public static String get(String key) {
        JSONObject table = ourTable;
        String s = table == null || key == null ? null : table.optString(key, null);
        return s == null ? key : s;
    }

    /** Translates the pattern, then puts the arguments in place of {0}, {1}... */
    public static String format(String pattern, Object... args) {
        String s = get(pattern);
        for (int i = 0; i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }

    /** The id set last, else the device's, such as "en_us". */
    public static String getLocale() {
        if (ourLocale == null) {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            return (locale.getLanguage() + (country.isEmpty() ? "" : "_" + country)).toLowerCase();
        }
        return ourLocale;
    }

    /** The language of an id: "pt_br" and "pt-BR" give "pt". */
    public static String getLocaleLang(String id) {
        return id.split("[_-]")[0].toLowerCase();
    }

    /** Selects the id and its table, when one was loaded. */
    public static void setLocale(String id) {
        ourLocale = id;
        ourTable = ourTables.get(id);
        String lang = getLocaleLang(id);
        arabic = lang.equals("ar") || lang.equals("fa");
        rtl = arabic || lang.equals("he") || lang.equals("iw");
    }

    /** Loads the table of an id from the assets; a missing or malformed file is logged. */
    public static void syncLoadLocale(String path, String id) {
        try {
            ourTables.put(id, JsonUtil.loadFromAssets(path));
        } catch (Exception e) {
            D.severe("Locale not loaded, path=" + path + ", " + e);
        }
    }
}
