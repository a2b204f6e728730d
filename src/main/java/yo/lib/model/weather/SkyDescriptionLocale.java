package yo.lib.model.weather;

import rs.lib.locale.RsLocale;

/**
 * Translates the server's English sky descriptions, such as "Light rain".
 */
public class SkyDescriptionLocale {
    public static String get(String description) {
        return RsLocale.get(description);
    }
}
