package rs.lib.event;

/**
 * An event carried by a {@link Signal}, named by its type.
 */
public class Event {
    public String type;

    public Event(String type) {
        this.type = type;
    }
}
