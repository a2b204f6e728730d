/*
 * A black car that can carry a roof beacon. The beacon shows only when police is set and the
 * beacon is switched on, and it changes colour only while the car is also playing on a ticker.
 * setTicker must come before setPlay or setBeaconOn, because only those two calls subscribe to the
 * ticker or unsubscribe from it. A later change to police also waits for one of those calls.
 */
package yo.lib.town.car;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Quad;
import rs.lib.time.Ticker;

import yo.lib.town.street.StreetLife;

/** A saloon car; as a police car it has a beacon that blinks red and blue on the ticker. */
public class FordCrown extends Car {
    public boolean police;
    private final Quad myBeacon;
    private Ticker myTicker;
    private boolean myIsPlay;
    private boolean myIsBeaconOn;
    private float myMs;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Elapsed time keeps growing across pauses: 0 to 299 ms gives red, 300 to 599 gives
            // blue, and 600 gives red again.
            myMs += myTicker.lastDeltaMs;
            myBeacon.setColor(((int) (myMs / 300)) % 2 == 0 ? 0xff0000 : 0x0000ff);
        }
    };

    public FordCrown(StreetLife streetLife) {
        super(streetLife, 64, 22, 0x202020);
        float s = streetLife.getVectorScale();
        myBeacon = new Quad(12 * s, 4 * s);
        myBeacon.setY(-26 * s);
        myBeacon.setVisible(false);
        getContainer().addChild(myBeacon);
    }

    public void setTicker(Ticker ticker) {
        myTicker = ticker;
    }

    public void setPlay(boolean play) {
        myIsPlay = play;
        update();
    }

    public void setBeaconOn(boolean on) {
        myIsBeaconOn = on;
        update();
    }

    private void update() {
        boolean on = police && myIsBeaconOn;
        myBeacon.setVisible(on);
        if (myTicker == null) return;
        // Removing the listener first means it is never added twice, however often update runs.
        myTicker.onTick.remove(onTick);
        if (on && myIsPlay) myTicker.onTick.add(onTick);
    }

    @Override
    public void dispose() {
        if (myTicker != null) myTicker.onTick.remove(onTick);
        super.dispose();
    }
}
