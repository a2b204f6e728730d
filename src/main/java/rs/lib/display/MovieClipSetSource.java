package rs.lib.display;

import rs.lib.pixi.MovieClip;

/**
 * A set of movie clips made from one atlas, such as the tracks of an animal.
 */
public class MovieClipSetSource {
    private MovieClip[] myClips;

    public MovieClipSetSource(MovieClip[] clips) {
        myClips = clips;
    }

    public void dispose() {
        for (MovieClip clip : myClips) clip.dispose();
        myClips = null;
    }

    /** Receives a source once it is ready, or null when it could not be made. */
    public interface Callback {
        void onReady(MovieClipSetSource source);
    }
}
