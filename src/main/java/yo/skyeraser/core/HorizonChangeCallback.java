package yo.skyeraser.core;

/**
 * Told the new horizon row when the user moves the horizon in the drawing view.
 */
public interface HorizonChangeCallback {
    void onChange(int horizonLevel);
}
