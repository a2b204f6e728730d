package rs.lib.sound;

import android.media.MediaPlayer;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * A sound of a sound manager streamed through a MediaPlayer in a loop. It sounds while it
 * runs and plays; the pan goes from -1 (left) to 1 (right).
 */
public class RsMediaPlayer {
    protected final RsSoundManager myManager;
    protected final String myPath;
    protected MediaPlayer myPlayer;
    private boolean myIsRunning;
    private boolean myIsPlay = true;
    private float myVolume = 1;
    private float myPan;

    private EventListener onVolumeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateVolume();
        }
    };

    public RsMediaPlayer(RsSoundManager manager, String path) {
        myManager = manager;
        myPath = path;
        manager.onVolumeChange.add(onVolumeChange);
    }

    /** Starts the sound from its beginning, or stops it and frees the player. */
    public synchronized void run(boolean run) {
        myIsRunning = run;
        if (!run) {
            release();
        }
        update();
    }

    /** Pauses or resumes a running sound. */
    public synchronized void setPlay(boolean play) {
        myIsPlay = play;
        update();
    }

    public synchronized void setVolume(float volume) {
        myVolume = volume;
        updateVolume();
    }

    public synchronized void setPan(float pan) {
        myPan = pan;
        updateVolume();
    }

    public void dispose() {
        run(false);
        myManager.onVolumeChange.remove(onVolumeChange);
    }

    private void update() {
        if (myIsRunning && myIsPlay) {
            if (myPlayer == null) {
                myPlayer = createPlayer();
                updateVolume();
            }
            if (myPlayer != null) {
                myPlayer.start();
            }
        } else if (myPlayer != null && myPlayer.isPlaying()) {
            myPlayer.pause();
        }
    }

    /** A prepared looping player of the sound, or null when the sound cannot be read. */
    protected MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(myManager.getFile(myPath));
            player.prepare();
        } catch (Exception e) {
            D.severe("sound not played, path=" + myPath + ", " + e);
            player.release();
            return null;
        }
        player.setLooping(true);
        return player;
    }

    protected synchronized void updateVolume() {
        applyVolume(myPlayer);
    }

    protected void applyVolume(MediaPlayer player) {
        if (player != null) {
            player.setVolume(myManager.gain(myVolume, myPan, -1), myManager.gain(myVolume, myPan, 1));
        }
    }

    protected void release() {
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }
    }
}
