package rs.lib.event;

/**
 * Receives the events of a {@link Signal}.
 */
public interface EventListener {
    void onEvent(Event event);
}
