package yo.lib.animals.horse;

/**
 * The animation tracks of the horse and cow atlases: frames "<track>_<NN>" from 00.
 */
public class Horse {
    public static class TrackInfo {
        public final String name;
        public final int nframes;

        public TrackInfo(String name, int nframes) {
            this.name = name;
            this.nframes = nframes;
        }
    }

    public static final TrackInfo[] HORSE_TRACKS_INFO = {new TrackInfo("walk", 8), new TrackInfo("turn", 4)};
    public static final TrackInfo[] COW_TRACKS_INFO = {new TrackInfo("walk", 8), new TrackInfo("turn", 4)};
}
