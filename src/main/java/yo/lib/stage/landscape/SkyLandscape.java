package yo.lib.stage.landscape;

/**
 * Marks a sky without land: the class load task makes no landscape for it.
 */
public class SkyLandscape extends Landscape {
}
