package rs.lib.pixi;

/**
 * A sprite made of several frames; it shows the first.
 */
public class MovieClip extends Sprite {
    private final Texture[] myFrames;

    public MovieClip(Texture[] frames) {
        super(frames[0]);
        myFrames = frames;
    }

    /** The clip shows its first frame. */
    public int getCurrentFrame() {
        return 0;
    }

    public int getNumFrames() {
        return myFrames.length;
    }
}
