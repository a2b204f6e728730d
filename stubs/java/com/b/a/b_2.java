package com.b.a;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Batch SDK entry point (offers and redeem codes that unlock the paid
 * edition). No Batch service exists here, so no offer ever arrives and every code fails.
 */
public class b_2 {
    /** Start: called from onStart. Nothing to connect to. */
    public static void a(Activity activity) {
    }

    /** Stop: called from onStop. */
    public static void b(Activity activity) {
    }

    /** Destroy: called from onDestroy. */
    public static void c(Activity activity) {
    }

    /** New intent: Batch would look for a code URL in it; there is no service to check it with. */
    public static void a(Activity activity, Intent intent) {
    }

    /**
     * Stand-in for Batch Unlock (offer listeners and code redeeming).
     */
    public static class a_2 {
        /** Sets the automatic-offer listener. No offer ever comes, so it is never called. */
        public static void a(f listener) {
        }

        /** Sets the code-URL listener. No code URL is ever checked, so it is never called. */
        public static void a(e listener) {
        }

        /** Redeems a code. With no service to ask, the listener always hears a failure. */
        public static void a(String code, c_2 listener) {
            listener.onRedeemCodeFailed(code, j.UNAVAILABLE, new g());
        }
    }
}
