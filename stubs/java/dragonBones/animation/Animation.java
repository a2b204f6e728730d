package dragonBones.animation;

/**
 * Stands in for the DragonBones animation state: the current animation, its time in seconds,
 * and whether it plays.
 */
public class Animation {
    private String myName;
    private float myTime;
    private boolean myIsPlaying;

    public void gotoAndPlay(String name) {
        myName = name;
        myTime = 0;
        myIsPlaying = true;
    }

    public void gotoAndStop(String name) {
        myName = name;
        myTime = 0;
        myIsPlaying = false;
    }

    /** Moves the time on by the seconds given. */
    public void advanceTime(float seconds) {
        myTime += seconds;
    }

    public void stop() {
        myIsPlaying = false;
    }
}
