package yo.lib.stage.landscape;

import java.util.ArrayDeque;

import rs.lib.pixi.DisplayObject;

/**
 * Keeps the particles of a landscape few: past MAX shown, the oldest leaves its parent.
 */
public class ParticleManager {
    public static final int MAX = 100;
    private final ArrayDeque<DisplayObject> myParticles = new ArrayDeque<>();

    public void add(DisplayObject dob) {
        myParticles.add(dob);
        while (myParticles.size() > MAX) {
            DisplayObject oldest = myParticles.poll();
            if (oldest.parent != null) oldest.parent.removeChild(oldest);
        }
    }
}
