package yo.lib;

import java.util.concurrent.ConcurrentHashMap;

import rs.lib.texture.TextureAtlas;

/**
 * The library's state for one GL thread (the UI atlas), and the app's folders on external
 * storage.
 */
public class YoLibrary {
    /** The app's own folder; the identifier is the one the app's code reads. */
    public static final String yowindowExternalStoragePath = "YoApp";
    public static final String landscapeGalleryExternalStoragePath = yowindowExternalStoragePath + "/landscapes";
    public static final String landscapePictureCacheExternalStoragePath = yowindowExternalStoragePath + "/pictures";

    private static final ConcurrentHashMap<Thread, YoLibrary> ourInstances = new ConcurrentHashMap<>();

    public TextureAtlas uiAtlas;
    private final Thread myThread;

    private YoLibrary(Thread thread) {
        myThread = thread;
    }

    /** Creates the instance of the given thread, which getThreadInstance() then finds there. */
    public static YoLibrary instantiate(Thread thread) {
        YoLibrary lib = new YoLibrary(thread);
        ourInstances.put(thread, lib);
        return lib;
    }

    public static YoLibrary getThreadInstance() {
        return ourInstances.get(Thread.currentThread());
    }

    public void dispose() {
        ourInstances.remove(myThread);
        if (uiAtlas != null) {
            uiAtlas.dispose();
            uiAtlas = null;
        }
    }
}
