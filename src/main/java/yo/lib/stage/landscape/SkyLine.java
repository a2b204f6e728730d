package yo.lib.stage.landscape;

import rs.lib.pixi.Point;

/**
 * The outline of a land against the sky.
 */
public interface SkyLine {
    /** Whether the land covers that point of the land's space. */
    boolean isCovered(Point p);
}
