// Stand-in for the DeskClock alarm engine's AlarmKlaxon.
package com.android.deskclock.alarms;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.android.deskclock.provider.AlarmInstance;

import rs.lib.D;

/** Plays an alarm's ringtone in a loop on the alarm stream, and vibrates. */
public class AlarmKlaxon {
    private static final long[] VIBRATE_PATTERN = {500, 500};
    private static final float IN_CALL_VOLUME = 0.125f;
    private static MediaPlayer ourPlayer;

    /** Starts ringing; during a call the ringtone is quiet. */
    public static void start(Context context, AlarmInstance instance, boolean inCall) {
        stop(context);
        Uri uri = instance.ringtone == null
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(instance.ringtone);
        ourPlayer = new MediaPlayer();
        try {
            ourPlayer.setDataSource(context, uri);
            ourPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            ourPlayer.setLooping(true);
            if (inCall) {
                ourPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
            }
            ourPlayer.prepare();
            ourPlayer.start();
        } catch (Exception e) {
            // A ringtone that fails to load or play is only logged here, so the alarm stays
            // silent; DeskClock instead falls back to a built-in ringtone.
            D.severe("Alarm ringtone not played, " + e);
        }
        if (instance.vibrate) {
            getVibrator(context).vibrate(VIBRATE_PATTERN, 0);
        }
    }

    /** Stops ringing. */
    public static void stop(Context context) {
        if (ourPlayer != null) {
            ourPlayer.release();
            ourPlayer = null;
        }
        getVibrator(context).cancel();
    }

    private static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
