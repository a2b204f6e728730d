package yo.host.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.host.model.HostModel;

/**
 * Asks the user to rate the app with five stars and opens the store's rate page on consent.
 */
public class FiveStarDialogController {
    /**
     * When true, the overflow menu's Rate item shows this dialog instead of opening the store.
     */
    public static final boolean STAR_TRICK = true;

    private Fragment myFragment;
    private AlertDialog myDialog;

    public FiveStarDialogController(Fragment fragment) {
        myFragment = fragment;
    }

    /**
     * Shows the dialog; fromMenu tells whether the user asked for it.
     */
    public void show(boolean fromMenu) {
        D.p("FiveStarDialogController.show(), fromMenu=" + fromMenu);
        AlertDialog.Builder builder = new AlertDialog.Builder(myFragment.getActivity());
        builder.setMessage(RsLocale.get("Do you like the app? Please rate it with 5 stars."));
        builder.setPositiveButton(RsLocale.get("Rate"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HostModel.getProductRatePageUrl()));
                try {
                    myFragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    D.severe(e);
                }
            }
        });
        builder.setNegativeButton(RsLocale.get("Cancel"), null);
        myDialog = builder.show();
    }

    public void dispose() {
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
    }
}
