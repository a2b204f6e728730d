/*
 * Loads the LocationInfo named by the "id" extra and the GeoLocationInfo passed in the intent,
 * then edits whichever one isGeoLocation selects. The default button clears that info's landscape,
 * and updateLandscape redraws the label. The name is saved and the result built in finish, which
 * both the Remove button and the usual Back handling reach.
 */
package yo.host.ui.location.properties;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rs.lib.locale.RsLocale;
import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

/**
 * The properties of a location: its name, and its own landscape, shown by name, which the user may
 * give up for the default one. A location that may be deleted has a "Remove" button. On finish
 * the result holds "id", "isDeleted", "isGeoLocation" and "geoLocationInfo", whose landscape is
 * that of the geo location.
 */
public class LocationPropertiesActivity extends Activity {
    /**
     * Null when the collection has no info for the id; the name field then stays empty and no name
     * is saved.
     */
    private LocationInfo myInfo;
    private GeoLocationInfo myGeoLocationInfo;
    /**
     * Selects which info the landscape is read from and reset on: the geo info when true,
     * otherwise myInfo.
     */
    private boolean myIsGeoLocation;
    private boolean myIsDeleted;
    private EditText myNameText;

    private View.OnClickListener onDefaultLandscapeClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (myIsGeoLocation) {
                // A null landscape means the default one, which updateLandscape shows as
                // "Default".
                myGeoLocationInfo.setLandscape(null);
            } else if (myInfo != null) {
                myInfo.setLandscape(null);
            }
            updateLandscape();
        }
    };

    private View.OnClickListener onRemoveClick = new View.OnClickListener() {
        public void onClick(View v) {
            // finish then skips saving the name, and the result tells the caller the location was
            // deleted.
            myIsDeleted = true;
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_properties_activity);
        setTitle(RsLocale.get("Location properties"));
        Intent intent = getIntent();
        myInfo = LocationInfoCollection.geti().get(intent.getStringExtra("id"));
        myIsGeoLocation = intent.getBooleanExtra("isGeoLocation", false);
        myGeoLocationInfo = (GeoLocationInfo) intent.getSerializableExtra("geoLocationInfo");
        myNameText = findViewById(R.id.name);
        if (myInfo != null) myNameText.setText(myInfo.getName());
        Button defaultButton = findViewById(R.id.landscape_default);
        defaultButton.setText(RsLocale.get("Default landscape"));
        defaultButton.setOnClickListener(onDefaultLandscapeClick);
        Button remove = findViewById(R.id.remove);
        remove.setText(RsLocale.get("Remove"));
        remove.setOnClickListener(onRemoveClick);
        // Hidden unless the caller passes canDelete as true.
        remove.setVisibility(intent.getBooleanExtra("canDelete", false) ? View.VISIBLE : View.GONE);
        updateLandscape();
    }

    private void updateLandscape() {
        String landscape = null;
        if (myIsGeoLocation) {
            landscape = myGeoLocationInfo.getLandscape();
        } else if (myInfo != null) {
            landscape = myInfo.getLandscape();
        }
        TextView text = findViewById(R.id.landscape);
        // A set landscape id is shown by its name from the landscape collection.
        String name = landscape != null ? LandscapeInfoCollection.geti().findName(landscape) : RsLocale.get("Default");
        text.setText(RsLocale.get("Landscape") + ": " + name);
    }

    /** Keeps the name typed, an empty one bringing back the server's, and makes the result. */
    @Override
    public void finish() {
        if (!myIsDeleted && myInfo != null) {
            String name = myNameText.getText().toString().trim();
            // The typed name is trimmed and compared first: "  Oslo " becomes "Oslo", and if that
            // is already the name, setName is not called. An empty field sets null.
            if (!name.equals(myInfo.getName())) myInfo.setName(name.isEmpty() ? null : name);
            // Called whether or not the name changed; the default button may have cleared myInfo's
            // landscape earlier.
            myInfo.apply();
        }
        Intent result = new Intent();
        result.putExtra("id", getIntent().getStringExtra("id"));
        result.putExtra("isDeleted", myIsDeleted);
        result.putExtra("isGeoLocation", myIsGeoLocation);
        // Carries the geo info back with any landscape reset made here.
        result.putExtra("geoLocationInfo", myGeoLocationInfo);
        setResult(RESULT_OK, result);
        super.finish();
    }
}
