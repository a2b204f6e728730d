package yo.app.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * Shares a link to the weather page of the selected location through the system chooser.
 */
public class ShareController {
    private Fragment myFragment;

    public ShareController(Fragment fragment) {
        myFragment = fragment;
    }

    public void share() {
        LocationManager lm = Host.geti().getModel().getLocationManager();
        String id = lm.resolveId(lm.getSelectedId());
        if (id == null) return;
        LocationInfo info = LocationInfoCollection.geti().get(id);
        String name = info != null ? info.getName() : id;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, RsLocale.get("Weather") + " " + name);
        intent.putExtra(Intent.EXTRA_TEXT, "http://weather.example/weather.php?location_id=" + id);
        try {
            myFragment.startActivity(Intent.createChooser(intent, RsLocale.get("Share")));
        } catch (ActivityNotFoundException e) {
            D.severe(e);
        }
    }

    public void dispose() {
        myFragment = null;
    }
}
