package rs.lib.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import rs.lib.D;

/**
 * Short sounds of a sound manager played through one SoundPool. Each path is loaded once;
 * a sound started before its load completes plays when it does.
 */
public class RsSoundPool {
    private final RsSoundManager myManager;
    final SoundPool myPool;
    private final HashMap<String, Integer> myIds = new HashMap<>();
    private final ArrayList<Integer> myLoaded = new ArrayList<>();
    private final ArrayList<Sound> myWaiting = new ArrayList<>();
    private boolean myIsPlay = true;

    private SoundPool.OnLoadCompleteListener onLoadComplete = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool pool, int id, int status) {
            synchronized (RsSoundPool.this) {
                if (status == 0) {
                    myLoaded.add(id);
                } else {
                    myIds.values().remove(id);
                }
                for (Sound sound : myWaiting.toArray(new Sound[0])) {
                    if (sound.myId == id) {
                        myWaiting.remove(sound);
                        if (status == 0 && myIsPlay) {
                            sound.play();
                        }
                    }
                }
            }
        }
    };

    public RsSoundPool(RsSoundManager manager) {
        myManager = manager;
        myPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        myPool.setOnLoadCompleteListener(onLoadComplete);
    }

    /** A sound to set up and start; the path is relative to the manager's folder. */
    public Sound requestSound(String path) {
        return new Sound(path);
    }

    public void startSound(String path) {
        requestSound(path).start();
    }

    /** Pauses the playing sounds, or resumes them; no sound starts while paused. */
    public void setPlay(boolean play) {
        myIsPlay = play;
        if (play) {
            myPool.autoResume();
        } else {
            myPool.autoPause();
        }
    }

    public void dispose() {
        myPool.release();
    }

    /** One play of a sound: loop is the number of repeats (-1 endless), pan from -1 to 1. */
    public class Sound {
        public int loop;
        public float pan;
        public float volume = 1;
        private final String myPath;
        private int myId;

        private Sound(String path) {
            myPath = path;
        }

        public void start() {
            synchronized (RsSoundPool.this) {
                if (!myIsPlay) {
                    return;
                }
                Integer id = myIds.get(myPath);
                if (id == null) {
                    try {
                        id = myPool.load(myManager.getFile(myPath), 1);
                    } catch (IOException e) {
                        D.severe("sound not found, path=" + myPath);
                        return;
                    }
                    myIds.put(myPath, id);
                }
                myId = id;
                if (myLoaded.contains(id)) {
                    play();
                } else {
                    myWaiting.add(this);
                }
            }
        }

        private void play() {
            myPool.play(myId, myManager.gain(volume, pan, -1), myManager.gain(volume, pan, 1), 1, loop, 1);
        }
    }
}
