/*
 * Base for still scenes: each tick checks the wall-clock time since the script started and
 * finishes the script once that exceeds the life span passed in.
 */
package yo.app.videoCapture;

public class StillScript extends VideoCaptureScript {
    private long myLifeTimeMs = 1000;

    public StillScript(VideoCaptureController host, long lifeTimeMs) {
        super(host);

        myHost = host;
        myLifeTimeMs = lifeTimeMs;
    }

    @Override
    protected void doTick(float dt) {
        long timeMs = System.currentTimeMillis() - myStartMs;
        if (timeMs > myLifeTimeMs) {
            finish();
        }
    }
}
