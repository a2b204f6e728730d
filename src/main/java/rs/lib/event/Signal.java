package rs.lib.event;

import java.util.ArrayList;

/**
 * A list of listeners that an event is dispatched to. Listeners may add or remove
 * listeners while being called.
 */
public class Signal {
    private final ArrayList<EventListener> myListeners = new ArrayList<>();

    public synchronized void add(EventListener listener) {
        if (!myListeners.contains(listener)) {
            myListeners.add(listener);
        }
    }

    public synchronized void remove(EventListener listener) {
        myListeners.remove(listener);
    }

    public void dispatch(Event event) {
        EventListener[] listeners;
        synchronized (this) {
            listeners = myListeners.toArray(new EventListener[0]);
        }
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
