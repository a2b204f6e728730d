package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The options of the temperature notification, under the "notification" node of Options. All are
 * on until the user turns them off. Setters call Options.invalidate().
 */
public class OptionsNotification {
    public static boolean isNotificationsEnabled() {
        return JsonUtil.getBoolean(getNode(false), "enabled", true);
    }

    public static void setNotificationsEnabled(boolean v) {
        set("enabled", v);
    }

    public static boolean showOnLockScreen() {
        return JsonUtil.getBoolean(getNode(false), "showOnLockScreen", true);
    }

    public static void setShowOnLockScreen(boolean v) {
        set("showOnLockScreen", v);
    }

    /** The temperature shown in the status bar. */
    public static boolean isTemperatureEnabled() {
        return JsonUtil.getBoolean(getNode(false), "temperature", true);
    }

    public static void setTemperatureEnabled(boolean v) {
        set("temperature", v);
    }

    private static void set(String key, boolean v) {
        JsonUtil.setAttribute(getNode(true), key, v);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfNull) {
        return JsonUtil.getJson(Options.geti().getJson(), "notification", createIfNull);
    }
}
