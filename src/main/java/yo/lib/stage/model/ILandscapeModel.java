package yo.lib.stage.model;

/**
 * What the stage asks of a landscape: whether it wants the sky and mist, and how much sun
 * shines through it at a point of the sky.
 */
public interface ILandscapeModel {
    boolean wantSky();

    boolean wantSkyMist();

    boolean wantMist();

    float getSunShineThroughLevel(float x, float y, float radius);
}
