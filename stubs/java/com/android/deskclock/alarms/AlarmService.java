// Stand-in for the DeskClock alarm engine's AlarmService.
package com.android.deskclock.alarms;

import android.content.Context;
import android.telephony.TelephonyManager;

import rs.lib.RsSystemContext;

/** Tells the phone's call state. */
public class AlarmService {
    public static int getCallState() {
        Context context = RsSystemContext.geti().getContext();
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
    }
}
