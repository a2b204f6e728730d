// Stand-in for the DeskClock alarm engine's log.
package com.android.deskclock;

import rs.lib.D;

/** Logs the alarm engine's errors. */
public class DeskClockLog {
    public static void e(String message) {
        D.severe(message);
    }
}
