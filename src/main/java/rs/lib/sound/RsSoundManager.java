package rs.lib.sound;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rs.lib.event.Signal;
import rs.lib.util.FileUtil;

/**
 * The sounds of one assets folder and their master volume. SoundPool and MediaPlayer read
 * files, so each sound used is copied once to the cache folder; dispose deletes the copies.
 */
public class RsSoundManager {
    final Signal onVolumeChange = new Signal();
    private final Context myContext;
    private final String myDir;
    private final File myCacheDir;
    private final HashMap<String, String> myFiles = new HashMap<>();
    private float myVolume = 1;

    public RsSoundManager(Context context, String dir) {
        myContext = context;
        myDir = dir;
        myCacheDir = new File(context.getCacheDir(), dir);
    }

    public void setVolume(float volume) {
        myVolume = volume;
        onVolumeChange.dispatch(null);
    }

    /**
     * The gain of one channel (side -1 left, 1 right) for a sound of the given volume and pan
     * (-1 left to 1 right), times the master volume.
     */
    float gain(float volume, float pan, int side) {
        return myVolume * volume * Math.min(1, 1 + side * pan);
    }

    /**
     * The file of a sound path such as "yolib/rooster-01". A path without an extension names
     * the first asset of its folder that has that name and any extension.
     */
    synchronized String getFile(String path) throws IOException {
        String file = myFiles.get(path);
        if (file != null) {
            return file;
        }
        String asset = path;
        int slash = path.lastIndexOf('/');
        if (path.indexOf('.', slash) == -1) {
            String dir = slash < 0 ? myDir : myDir + "/" + path.substring(0, slash);
            for (String name : myContext.getAssets().list(dir)) {
                if (name.startsWith(path.substring(slash + 1) + ".")) {
                    asset = path.substring(0, slash + 1) + name;
                    break;
                }
            }
        }
        File out = new File(myCacheDir, asset);
        out.getParentFile().mkdirs();
        InputStream in = myContext.getAssets().open(myDir + "/" + asset);
        FileOutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            FileUtil.closeSilently(in);
            FileUtil.closeSilently(os);
        }
        file = out.getPath();
        myFiles.put(path, file);
        return file;
    }

    public synchronized void dispose() {
        for (String file : myFiles.values()) {
            new File(file).delete();
        }
        myFiles.clear();
    }
}
