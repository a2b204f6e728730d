package rs.lib.event;

/**
 * An event that carries a description of what changed.
 */
public class DeltaEvent extends Event {
    public Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
