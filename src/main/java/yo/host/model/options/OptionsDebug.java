/*
 * Reads and writes debug flags and a server URL under the "debug" node of the shared Options tree.
 * Readers pass createIfNull false, so they add nothing to the tree and fall back to their
 * defaults. Writers create the node and leave saving to the apply() that invalidate() queues.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The debug options, under the "debug" node of Options. Setters call Options.invalidate().
 */
public class OptionsDebug {
    public static boolean isDebugMode() {
        return JsonUtil.getBoolean(getNode(false), "debugMode", false);
    }

    public static void setDebugMode(boolean v) {
        set("debugMode", v);
    }

    public static boolean isFpsCounterVisible() {
        return JsonUtil.getBoolean(getNode(false), "fpsCounterVisible", false);
    }

    public static void setFpsCounterVisible(boolean v) {
        set("fpsCounterVisible", v);
    }

    public static boolean isPanelVisible() {
        return JsonUtil.getBoolean(getNode(false), "panelVisible", false);
    }

    public static void setPanelVisible(boolean v) {
        set("panelVisible", v);
    }

    public static boolean isVirtualReality() {
        return JsonUtil.getBoolean(getNode(false), "virtualReality", false);
    }

    /** The server URL that replaces the default one, or null. */
    public static String getServerUrl() {
        return JsonUtil.getAttribute(getNode(false), "serverUrl", null);
    }

    /** Null removes the replacement. */
    public static void setServerUrl(String v) {
        // Unlike the flags, this value is a string, so it is written here rather than through
        // set().
        JsonUtil.setAttribute(getNode(true), "serverUrl", v);
        Options.geti().invalidate();
    }

    private static void set(String key, boolean v) {
        JsonUtil.setAttribute(getNode(true), key, v);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfNull) {
        return JsonUtil.getJson(Options.geti().getJson(), "debug", createIfNull);
    }
}
