package yo.lib.stage.landscape;

/**
 * What changed in a LandscapeInfo since its last change event.
 */
public class LandscapeInfoDelta {
    public boolean horizonLevel;
}
