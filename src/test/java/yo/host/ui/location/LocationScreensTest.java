/*
 * Drives the location screens under Robolectric against StandInServer. The suggestion provider is
 * queried directly, the organizer is started with an intent of ids and fed a search result, and
 * the properties screen renames an entry seeded into LocationInfoCollection. setUp gives
 * RsSystemContext the application, points YoServer at the server and registers the provider under
 * the authority that the query URIs use. Screen results are read from the shadow activity's result
 * intent, which the organizer sets before it finishes.
 */
package yo.host.ui.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import rs.lib.RsSystemContext;
import yo.app.R;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSuggestionProvider;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationScreensTest {
    private LocationSuggestionProvider myProvider;

    @Before
    public void setUp() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        YoServer.geti().setServerUrl(StandInServer.start());
        myProvider = Robolectric.setupContentProvider(LocationSuggestionProvider.class, "yo.app.locationSuggestions");
    }

    /**
     * Polls up to 500 rounds of a 10 ms sleep plus a main looper idle, then asserts the count, so
     * a timeout reports the expected and actual sizes.
     */
    private static void await(ListView list, int count) throws Exception {
        for (int i = 0; i < 500 && list.getCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getCount());
    }

    @Test
    public void providerAnswersAnErrorRowWhenTheServerIsDown() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // provider's request fails to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        myProvider.setServerUrl("http://127.0.0.1:" + socket.getLocalPort());
        // The last path segment is the search text. The query answers synchronously with a single
        // error row: column 1 holds the message and column 3 the kind.
        Cursor c = myProvider.query(Uri.parse("content://yo.app.locationSuggestions/search_suggest_query/oxford"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Network error", c.getString(1));
        assertEquals("error", c.getString(3));
    }

    @Test
    public void organizerAddsSetsHomeRemovesAndSelects() throws Exception {
        // Two locations: the first is home and the second is selected.
        Intent intent = new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("2640729", "2643743")))
                .putExtra("homeId", "2640729").putExtra("selectedId", "2643743");
        Activity activity = Robolectric.buildActivity(LocationOrganizerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The add button starts the search screen. receiveResult hands that intent back with an OK
        // code and the picked id, and the list then grows from 2 to 3 rows once that location's
        // info has loaded.
        activity.findViewById(R.id.add_location).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("extraLocationId", "2988507"));
        await(list, 3);
        assertEquals("Paris", LocationInfoCollection.geti().get("2988507").getName());

        // Row 2 is the added location. The assertions below show what these two dialogs do: it
        // becomes home, and the selected 2643743 leaves the list, so the selection falls back to
        // Location.ID_HOME.
        longClick(list, 2, 0);
        longClick(list, 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Location.ID_HOME, result.getStringExtra("selectedId"));
        // Clicking row 0 selects 2640729, sets the final result and finishes the organizer.
        shadowOf(list).performItemClick(0);
        result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("2640729", "2988507"), result.getStringArrayListExtra("ids"));
        assertEquals("2988507", result.getStringExtra("homeId"));
        assertEquals("2640729", result.getStringExtra("selectedId"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Calls the long-click listener directly with a null view and the position as id. It then
     * clicks an item in the dialog the listener opened, so that dialog must exist as soon as the
     * listener returns.
     */
    private static void longClick(ListView list, int position, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void propertiesRename() throws Exception {
        // Seeding the collection lets the properties screen find the name without the server.
        LocationInfoCollection.geti().add(new LocationInfo(new JSONObject("{id: '524901', name: 'Moscow'}")));
        Intent intent = new Intent().putExtra("id", "524901");
        Activity activity = Robolectric.buildActivity(LocationPropertiesActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("Dacha");
        // The rename is saved on finish, since the assertions run right after it with no looper
        // idle.
        activity.finish();
        assertEquals("Dacha", LocationInfoCollection.geti().get("524901").getName());
        assertEquals("524901", shadowOf(activity).getResultIntent().getStringExtra("id"));
    }
}
