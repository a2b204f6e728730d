package yo.app.activity;

import android.app.AlertDialog;
import android.app.Fragment;

import rs.lib.locale.RsLocale;

import yo.host.Host;

/**
 * Restores the unlimited privilege of earlier purchases. No purchase service exists, so it can
 * only tell whether this device already holds the privilege.
 */
public class RestorePrivilegesController {
    private Fragment myFragment;

    public RestorePrivilegesController(Fragment fragment) {
        myFragment = fragment;
    }

    public void start() {
        boolean purchased = Host.geti().getModel().getLicenseManager().isUnlimitedPurchased();
        new AlertDialog.Builder(myFragment.getActivity())
            .setMessage(RsLocale.get(purchased ? "Full Version privilege granted." : "No purchase found"))
            .setPositiveButton(RsLocale.get("OK"), null)
            .show();
    }
}
