package rs.lib.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

/**
 * A script that ticks itself with its own timer on the thread that starts it, while it runs
 * and plays. Each timer tick calls doTick(Event), then doTick(float) with the ms since the
 * last tick.
 */
public class TimerScript extends Script {
    protected Timer myTimer = new Timer(33);
    private long myLastTickMs;

    private EventListener onTimerTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            long ms = System.currentTimeMillis();
            float dt = ms - myLastTickMs;
            myLastTickMs = ms;
            doTick(event);
            TimerScript.super.tick(dt);
        }
    };

    public TimerScript() {
        myTimer.onTick.add(onTimerTick);
    }

    public Timer getTimer() {
        return myTimer;
    }

    @Override
    public void start() {
        super.start();
        updateTimer();
    }

    @Override
    public void finish() {
        super.finish();
        updateTimer();
    }

    @Override
    public void setPlay(boolean play) {
        super.setPlay(play);
        updateTimer();
    }

    /** Does nothing: the script's own timer ticks it. */
    @Override
    public void tick(float dt) {
    }

    protected void doTick(Event event) {
    }

    private void updateTimer() {
        boolean on = myIsRunning && isPlay();
        if (on && !myTimer.isRunning()) {
            myLastTickMs = System.currentTimeMillis();
        }
        myTimer.setPlay(on);
    }
}
