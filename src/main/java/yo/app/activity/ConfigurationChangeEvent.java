/*
 * Wraps a changed Configuration in an event typed "configurationChange", so listeners read it from
 * newConfig.
 */
package yo.app.activity;

import android.content.res.Configuration;

import rs.lib.event.Event;

/**
 * Carries the new configuration that MainActivity received.
 */
public class ConfigurationChangeEvent extends Event {
    public Configuration newConfig;

    public ConfigurationChangeEvent(Configuration newConfig) {
        super("configurationChange");
        this.newConfig = newConfig;
    }
}
