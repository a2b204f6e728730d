package yo.lib.stage.landscape;

import rs.lib.event.Event;

/**
 * An event that a landscape sends to its host, for example to ask it for an action.
 */
public class LandscapeHostEvent extends Event {
    public LandscapeHostEvent(String type) {
        super(type);
    }
}
