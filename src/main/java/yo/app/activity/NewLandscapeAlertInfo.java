/*
 * Immutable record of a landscape id, the release version code tied to it, and an int that names
 * its screenshot drawable.
 */
package yo.app.activity;

public class NewLandscapeAlertInfo {
    public final String landscapeId;
    public final int releaseVersionCode;
    public final int screenshotDrawable;

    public NewLandscapeAlertInfo(String landscapeId, int releaseVersionCode, int screenshotDrawable) {
        this.landscapeId = landscapeId;
        this.releaseVersionCode = releaseVersionCode;
        this.screenshotDrawable = screenshotDrawable;
    }
}
