package rs.lib.pixi;

/**
 * A sprite that shows one of several frames.
 */
public class MovieClip extends Sprite {
    private final Texture[] myFrames;
    private int myCurrentFrame;

    public MovieClip(Texture[] frames) {
        super(frames[0]);
        myFrames = frames;
    }

    public void setCurrentFrame(int frame) {
        myCurrentFrame = frame;
        setTexture(myFrames[frame]);
    }

    public int getCurrentFrame() {
        return myCurrentFrame;
    }

    public int getNumFrames() {
        return myFrames.length;
    }
}
