package yo.stubs.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for the ad network of the free edition (its banner view and its full-screen
 * interstitial). The banner is a plain bar and the interstitial a plain dialog, each showing a
 * label; no ads are fetched.
 */
public class AdNetwork {
    /** A banner: a bar that shows a label. */
    public static class Banner extends TextView {
        public Banner(Context context) {
            super(context);
            setText("Ad");
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.LTGRAY);
            setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        }
    }

    /** An interstitial: a dialog over the activity that shows a label until it is closed. */
    public static class Interstitial {
        private Context myContext;

        public Interstitial(Context context) {
            myContext = context;
        }

        public void show() {
            new AlertDialog.Builder(myContext).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
