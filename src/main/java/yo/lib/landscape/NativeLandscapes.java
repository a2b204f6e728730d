package yo.lib.landscape;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The ids of the landscapes that come with the app.
 */
public class NativeLandscapes {
    private static final String P = LandscapeInfo.NATIVE_ID_PREFIX;
    /** Shown where a location has no landscape of its own. */
    public static final String VILLAGE = P + "village";
    public static final String[] IDS = {P + "americana", VILLAGE, P + "town", P + "airport", P + "seaside", P + "oriental", P + "valley"};
}
