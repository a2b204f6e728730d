package rs.lib.json;

import rs.lib.event.Signal;

/**
 * JSON data that tells its listeners when it changes.
 */
public class JsonData {
    public Signal onChange = new Signal();
}
