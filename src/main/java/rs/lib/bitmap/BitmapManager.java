package rs.lib.bitmap;

import java.util.HashMap;

import rs.lib.D;

/**
 * Shares decoded pixels between textures. Each entry counts its holders and is released when
 * the last one lets it go. Keys are the path with the assets flag.
 */
public class BitmapManager {
    private static BitmapManager ourInstance;

    private final HashMap<String, PixelBuffer> myBitmaps = new HashMap<>();
    private final HashMap<String, Integer> myCounts = new HashMap<>();

    public static synchronized BitmapManager geti() {
        if (ourInstance == null) ourInstance = new BitmapManager();
        return ourInstance;
    }

    /** The pixels if held, without taking a reference. */
    public synchronized PixelBuffer getBitmap(String path, boolean isAssets) {
        return myBitmaps.get(key(path, isAssets));
    }

    /** Takes one more reference to held pixels. */
    public synchronized void requestBitmap(String path, boolean isAssets) {
        String key = key(path, isAssets);
        myCounts.put(key, myCounts.get(key) + 1);
    }

    public synchronized void releaseBitmap(String path, boolean isAssets) {
        String key = key(path, isAssets);
        Integer count = myCounts.get(key);
        if (count == null) {
            D.severe("BitmapManager.releaseBitmap(), not held, path=" + path);
            return;
        }
        if (count > 1) {
            myCounts.put(key, count - 1);
            return;
        }
        myCounts.remove(key);
        myBitmaps.remove(key).release();
    }

    /**
     * Holds freshly decoded pixels with one reference. If the path is held already, that entry
     * gets the reference and is returned, and the new pixels are released.
     */
    synchronized PixelBuffer putBitmap(String path, boolean isAssets, PixelBuffer pixels) {
        String key = key(path, isAssets);
        PixelBuffer held = myBitmaps.get(key);
        if (held != null) {
            pixels.release();
            requestBitmap(path, isAssets);
            return held;
        }
        myBitmaps.put(key, pixels);
        myCounts.put(key, 1);
        return pixels;
    }

    public synchronized void dump() {
        D.p("BitmapManager, " + myBitmaps.size() + " bitmaps, counts=" + myCounts);
    }

    private static String key(String path, boolean isAssets) {
        return (isAssets ? "assets:" : "file:") + path;
    }
}
