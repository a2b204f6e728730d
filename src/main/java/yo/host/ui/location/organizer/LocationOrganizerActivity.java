/*
 * Keeps the working list of ids, the home id, the selection and the switch state in fields. Every
 * change goes through update(), which redraws the list and sets a fresh result, so whatever way
 * the activity finishes, the caller reads the latest state. Locations found by
 * LocationSearchActivity come back by id and are added only after a server info load for that id
 * succeeds.
 */
package yo.host.ui.location.organizer;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import rs.lib.locale.RsLocale;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;

/**
 * The user's locations: a tap selects one, "Add" finds another through LocationSearchActivity,
 * and a long tap makes one the home or removes it. A switch turns the current location on, so that
 * the home follows the device. The result holds the list ("ids"), the home ("homeId"), the
 * selection ("selectedId") and the switch ("geoLocationEnabled"), with the geo location as it came.
 */
public class LocationOrganizerActivity extends Activity {
    /**
     * Request code of the search activity, checked in onActivityResult.
     */
    private static final int RC_SEARCH = 1;

    /**
     * The working list in display order; the home id is kept in it, at the front when it had to be
     * added.
     */
    private ArrayList<String> myIds;
    private String myHomeId;
    private String mySelectedId;
    private boolean myIsGeoLocationEnabled;
    private ArrayAdapter<String> myAdapter;

    private CompoundButton.OnCheckedChangeListener onGeoLocationChange = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // update writes the new value into the result; the list rows themselves do not change.
            myIsGeoLocationEnabled = isChecked;
            update();
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String locationId = myIds.get(position);
            // Tapping the home row selects the Location.ID_HOME alias instead of its id, so the
            // selection follows the home.
            mySelectedId = locationId.equals(myHomeId) ? Location.ID_HOME : locationId;
            update();
            // update runs first so the result carries the new selection when the activity
            // finishes.
            finish();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final String locationId = myIds.get(position);
            // The home row consumes the long tap with no menu, so the home can be neither removed
            // nor made home again.
            if (locationId.equals(myHomeId)) return true;
            String[] items = {RsLocale.get("Make home"), RsLocale.get("Remove")};
            new AlertDialog.Builder(LocationOrganizerActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // The former home stays in the list as a plain location.
                        myHomeId = locationId;
                    } else {
                        myIds.remove(locationId);
                        // A removed selection falls back to the home alias, so the result does not
                        // name the removed location.
                        if (locationId.equals(mySelectedId)) mySelectedId = Location.ID_HOME;
                    }
                    update();
                }
            }).show();
            return true;
        }
    };

    private View.OnClickListener onAddClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(LocationOrganizerActivity.this, LocationSearchActivity.class);
            // The search activity gets the location server URL and the locale's language for its
            // suggestions.
            intent.putExtra("extraServerUrl", YoServer.geti().locationServerUrl);
            intent.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
            startActivityForResult(intent, RC_SEARCH);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_organizer_activity);
        setTitle(RsLocale.get("Locations"));
        Intent intent = getIntent();
        // The organizer works on its own copy: the caller may hand over the list it reads back.
        ArrayList<String> ids = intent.getStringArrayListExtra("ids");
        // A missing extra gives an empty list.
        myIds = ids != null ? new ArrayList<String>(ids) : new ArrayList<String>();
        myHomeId = intent.getStringExtra("homeId");
        mySelectedId = intent.getStringExtra("selectedId");
        // The home is kept listed: for example, ids [a, b] with homeId h give [h, a, b].
        if (myHomeId != null && !myIds.contains(myHomeId)) myIds.add(0, myHomeId);
        myIsGeoLocationEnabled = intent.getBooleanExtra("geoLocationEnabled", false);

        CompoundButton geoLocation = findViewById(R.id.geo_location);
        geoLocation.setText(RsLocale.get("Current location"));
        geoLocation.setChecked(myIsGeoLocationEnabled);
        geoLocation.setOnCheckedChangeListener(onGeoLocationChange);

        Button add = findViewById(R.id.add_location);
        add.setText(RsLocale.get("Add"));
        add.setOnClickListener(onAddClick);
        myAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(onItemClick);
        list.setOnItemLongClickListener(onItemLongClick);
        // Sets a result right away, so finishing with no change still returns the current state
        // with RESULT_OK.
        update();
    }

    /** Adds the found location once its info is loaded from the server. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only a missing data intent ends here.
        if (requestCode != RC_SEARCH || data == null) return;
        final String id = data.getStringExtra("extraLocationId");
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(id));
        task.onFinishCallback = new Task.OnFinishListener() {
            public void onFinish(TaskEvent event) {
                // A failed load drops the location. The duplicate check sits in the callback
                // because the same id may already be listed.
                if (!event.getTask().isSuccess() || myIds.contains(id)) return;
                myIds.add(id);
                update();
            }
        };
        task.start();
    }

    /** Shows the list and makes the result that the main screen reads. */
    private void update() {
        myAdapter.clear();
        for (String id : myIds) {
            LocationInfo info = LocationInfoCollection.geti().get(id);
            // Falls back to the raw id when the collection holds no info for it.
            String name = info != null ? info.getName() : id;
            myAdapter.add(id.equals(myHomeId) ? name + " (" + RsLocale.get("Home") + ")" : name);
        }
        Intent intent = getIntent();
        Intent result = new Intent();
        result.putStringArrayListExtra("ids", myIds);
        result.putExtra("homeId", myHomeId);
        result.putExtra("selectedId", mySelectedId);
        result.putExtra("geoLocationEnabled", myIsGeoLocationEnabled);
        // The geo location info passes through unchanged from the caller.
        result.putExtra("geoLocationInfo", intent.getSerializableExtra("geoLocationInfo"));
        setResult(RESULT_OK, result);
    }
}
