package rs.lib.script;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

/**
 * A piece of behaviour over time: it starts, may be paused, and ends once, by finish() or by
 * cancel(). It may run one sub-script at a time, which is paused, ticked and cancelled with it.
 * Subclasses fill in the hooks.
 */
public class Script {
    /** Called when a script ends. */
    public interface Callback {
        void onEvent(Script script);
    }

    /** The event of onFinishSignal. */
    public static class ScriptEvent extends Event {
        public Script script;

        public ScriptEvent(Script script) {
            super("finish");
            this.script = script;
        }
    }

    public Signal onFinishSignal = new Signal();
    public Callback onFinishCallback;
    protected boolean myIsCancelled;
    protected boolean myIsRunning;
    private boolean myIsPlay = true;
    private Script mySubScript;

    private EventListener onSubScriptFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Script script = ((ScriptEvent) event).script;
            script.onFinishSignal.remove(this);
            if (mySubScript == script) {
                mySubScript = null;
            }
        }
    };

    public void start() {
        myIsCancelled = false;
        myIsRunning = true;
        doStart();
    }

    /** Ends the script with isCancelled() true. */
    public void cancel() {
        if (!myIsRunning) {
            return;
        }
        myIsCancelled = true;
        finish();
    }

    /** Ends the script and its sub-script, then calls onFinishCallback and onFinishSignal. */
    public void finish() {
        if (!myIsRunning) {
            return;
        }
        myIsRunning = false;
        if (mySubScript != null) {
            mySubScript.cancel();
        }
        doFinish();
        if (onFinishCallback != null) {
            onFinishCallback.onEvent(this);
        }
        onFinishSignal.dispatch(new ScriptEvent(this));
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public void setPlay(boolean play) {
        if (myIsPlay == play) {
            return;
        }
        myIsPlay = play;
        if (mySubScript != null) {
            mySubScript.setPlay(play);
        }
        doPlay(play);
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    /** Advances a running, playing script and its sub-script by dt ms. */
    public void tick(float dt) {
        if (!myIsRunning || !myIsPlay) {
            return;
        }
        doTick(dt);
        if (mySubScript != null) {
            mySubScript.tick(dt);
        }
    }

    /** Starts the script as this one's sub-script, cancelling the one before. */
    protected void runSubScript(Script script) {
        if (mySubScript != null) {
            mySubScript.cancel();
        }
        mySubScript = script;
        script.onFinishSignal.add(onSubScriptFinish);
        script.setPlay(myIsPlay);
        script.start();
    }

    protected void doStart() {
    }

    protected void doFinish() {
    }

    protected void doPlay(boolean play) {
    }

    protected void doTick(float dt) {
    }
}
