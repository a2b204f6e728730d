package rs.lib.sound;

import android.media.MediaPlayer;

/**
 * A sound looped without a gap: each play of it has the next one prepared and chained with
 * setNextMediaPlayer.
 */
public class RsGaplessLoop extends RsMediaPlayer {
    /** The rank the caller gives the loop; MediaPlayer takes none, so it is only kept. */
    public int priority;
    private MediaPlayer myNext;

    private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            synchronized (RsGaplessLoop.this) {
                if (player != myPlayer) {
                    return;
                }
                player.release();
                myPlayer = myNext;
                myNext = null;
                chain();
            }
        }
    };

    public RsGaplessLoop(RsSoundManager manager, String path) {
        super(manager, path);
    }

    @Override
    protected MediaPlayer createPlayer() {
        myPlayer = super.createPlayer();
        chain();
        return myPlayer;
    }

    /** Prepares the play that follows the current one; without it the current one loops. */
    private void chain() {
        if (myPlayer == null) {
            return;
        }
        myNext = super.createPlayer();
        if (myNext != null) {
            applyVolume(myNext);
            myPlayer.setLooping(false);
            myPlayer.setOnCompletionListener(onCompletion);
            myPlayer.setNextMediaPlayer(myNext);
        }
    }

    @Override
    protected synchronized void updateVolume() {
        super.updateVolume();
        applyVolume(myNext);
    }

    @Override
    protected void release() {
        super.release();
        if (myNext != null) {
            myNext.release();
            myNext = null;
        }
    }
}
