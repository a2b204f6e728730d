package yo.app.activity.guide;

import rs.lib.DeviceProfile;

/**
 * The size of the tutorial finger image.
 */
public class Finger {
    /** The finger's scale before the dpi scale; the atlas image is drawn large. */
    public static float getDefaultScale() {
        return DeviceProfile.isTablet ? 0.6f : 0.5f;
    }
}
