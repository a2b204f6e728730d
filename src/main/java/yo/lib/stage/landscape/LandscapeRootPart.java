package yo.lib.stage.landscape;

/**
 * The top of a landscape's part tree. Its display object is the landscape itself.
 */
public class LandscapeRootPart extends LandscapePart {
    public LandscapeRootPart(Landscape landscape) {
        myLandscape = landscape;
        myDob = landscape;
    }

    public void init() {
        init(myLandscape);
    }

    public boolean isStarted() {
        return isAttached();
    }

    /** Parts keep to the land's space, so the parallax that follows a layout places them. */
    public void layout() {
    }
}
