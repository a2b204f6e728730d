package yo.app.alarm;

import android.content.Context;
import android.os.Vibrator;

import rs.lib.RsSystemContext;

/**
 * What an alarm plays while it rings: a sound, and the vibrator when asked. Set the fields
 * before start().
 */
public abstract class AlarmProgram {
    private static final long[] VIBRATE_PATTERN = new long[] {500, 500};

    /** True while a telephone call runs: the sound is then quiet. */
    public boolean inTelephoneCall;
    public boolean vibrate;

    public void start() {
        if (vibrate) getVibrator().vibrate(VIBRATE_PATTERN, 0);
        doStart();
    }

    public void stop() {
        if (vibrate) getVibrator().cancel();
        doStop();
    }

    protected abstract void doStart();

    protected abstract void doStop();

    private static Vibrator getVibrator() {
        return (Vibrator) RsSystemContext.geti().getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
