package yo.lib.stage.landscape;

import java.io.File;
import java.util.HashMap;

import yo.lib.landscape.NativeLandscape;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.landscape.airport.AirportLandscape;
import yo.lib.landscape.americana.AmericanaLandscape;

/**
 * The known landscape infos by id. It starts with the registry of native landscapes, each id
 * with its landscape class and its assets folder, named after the id.
 */
public class LandscapeInfoCollection {
    private static LandscapeInfoCollection ourInstance;

    public static synchronized LandscapeInfoCollection geti() {
        if (ourInstance == null) ourInstance = new LandscapeInfoCollection();
        return ourInstance;
    }

    private final HashMap<String, LandscapeInfo> myInfos = new HashMap<>();

    private LandscapeInfoCollection() {
        for (String id : NativeLandscapes.IDS) addNative(id, NativeLandscape.class, "landscape/" + id.substring(LandscapeInfo.NATIVE_ID_PREFIX.length()));
        addNative(NativeLandscapes.IDS[0], AmericanaLandscape.class, "landscape/americana");
        addNative(NativeLandscapes.IDS[3], AirportLandscape.class, "landscape/native");
    }

    @SuppressWarnings("unchecked")
    private void addNative(String id, Class<? extends Landscape> c, String dir) {
        LandscapeInfo info = new LandscapeInfo();
        info.setId(id);
        info.setName(id.substring(LandscapeInfo.NATIVE_ID_PREFIX.length()));
        info.setDirUrl(dir);
        info.setLandscapeClass((Class<Landscape>) c);
        put(info);
    }

    public synchronized LandscapeInfo get(String id) {
        return myInfos.get(id);
    }

    /** The name of the landscape of that id or path; one not loaded yet goes by its file name. */
    public synchronized String findName(String id) {
        LandscapeInfo info = myInfos.get(id);
        return info != null && info.getName() != null ? info.getName() : new File(id).getName();
    }

    /** Puts the info under its id, in place of any info of that id. */
    public synchronized void put(LandscapeInfo info) {
        myInfos.put(info.getId(), info);
    }
}
