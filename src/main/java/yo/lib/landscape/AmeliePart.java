package yo.lib.landscape;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Quad;
import rs.lib.util.Timer;

import yo.lib.stage.landscape.LandscapePart;

/**
 * A placeholder for the shake effect of the native landscapes: the special event "amelie" shows
 * a plain shape over the land for a few seconds.
 */
public class AmeliePart extends LandscapePart {
    private static final long SHOW_MS = 4000;
    private final Timer myTimer = new Timer(SHOW_MS, 1);

    private EventListener onTimerTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myDob.setVisible(false);
        }
    };

    public AmeliePart() {
        Quad shape = new Quad(200, 200);
        shape.name = "amelie";
        shape.setColor(0xFF66CC);
        shape.setX(400);
        shape.setY(100);
        shape.setVisible(false);
        myDob = shape;
        myTimer.onTick.add(onTimerTick);
    }

    @Override
    protected boolean doSpecialEvent(String name) {
        if (!"amelie".equals(name)) return false;
        myDob.setVisible(true);
        // A new shake shows the shape for the whole time again.
        myTimer.reset();
        myTimer.start();
        return true;
    }

    @Override
    protected void doDispose() {
        myTimer.stop();
        myTimer.onTick.remove(onTimerTick);
    }
}
