package yo.host.model.options;

import rs.lib.json.JsonUtil;

/**
 * The sound options, under the "sound" node of Options.
 */
public class OptionsSound {
    /** From 0 (silent) to 1; 1 when not set. */
    public static float getVolume() {
        float v = JsonUtil.getFloat(JsonUtil.getJson(Options.geti().getJson(), "sound"), "volume");
        return Float.isNaN(v) ? 1 : v;
    }
}
