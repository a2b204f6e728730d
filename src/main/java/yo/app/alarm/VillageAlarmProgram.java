/*
 * Loops the rooster sound while the alarm rings, at a tenth of full volume during a call; each
 * start makes a new player and each stop disposes of it.
 */
package yo.app.alarm;

import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundManager;

/**
 * The app's own alarm sound: a rooster crowing in a loop.
 */
public class VillageAlarmProgram extends AlarmProgram {
    private RsSoundManager mySoundManager;
    private RsMediaPlayer myPlayer;

    public VillageAlarmProgram(RsSoundManager soundManager) {
        mySoundManager = soundManager;
    }

    @Override
    protected void doStart() {
        myPlayer = new RsMediaPlayer(mySoundManager, "yolib/rooster-01");
        myPlayer.setVolume(inTelephoneCall ? 0.1f : 1);
        myPlayer.run(true);
    }

    @Override
    protected void doStop() {
        // Null before any start or after a stop.
        if (myPlayer == null) return;
        myPlayer.dispose();
        myPlayer = null;
    }
}
