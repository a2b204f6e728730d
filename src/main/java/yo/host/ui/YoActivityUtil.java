package yo.host.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import rs.lib.locale.RsLocale;

/**
 * Dialogs shared by the app's activities.
 */
public class YoActivityUtil {
    /**
     * Tells that the free edition is installed next to the unlimited one and offers to remove it.
     */
    public static void openUnlimitedVsFreeConflictAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(RsLocale.get("The free edition is also installed. You may remove it now."));
        builder.setPositiveButton(RsLocale.get("Remove"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:yo.app.free")));
            }
        });
        builder.setNegativeButton(RsLocale.get("Cancel"), null);
        builder.show();
    }
}
