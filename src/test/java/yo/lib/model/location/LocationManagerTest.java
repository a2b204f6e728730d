/*
 * Round-trips the location manager's state through Options. A manager is applied with two ids, a
 * home, ID_HOME selected and geolocation on. A Location bound to it resolves ID_HOME first to the
 * geo id and, once geolocation is off, to the home id, and a renamed info reaches that Location.
 * After Options apply and load, a fresh manager must read back the selection, the list in order,
 * the last geo id and the off flag, and the JSON under locationManager.infos must hold the new
 * name. tearDown disposes both managers.
 */
package yo.lib.model.location;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;

import rs.lib.RsSystemContext;
import yo.host.model.options.Options;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagerTest {
    private LocationManager myLocationManager;
    private LocationManager myRestored;

    @After
    public void tearDown() {
        myLocationManager.dispose();
        myRestored.dispose();
    }

    @Test
    public void keepsSelectionHomeAndListInOptions() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        // Starts from this app's empty options, not those that an earlier test left in memory.
        Options.geti().load();
        LocationInfo oxford = LocationInfoCollection.geti().add(new LocationInfo(new JSONObject("{id: '2640729', name: 'Oxford'}")));
        myLocationManager = new LocationManager();
        LocationManager lm = myLocationManager;
        lm.add("2640729");
        // 524901 has no info in the collection, yet it stays in the list and is read back in
        // order.
        lm.add("524901");
        lm.setHomeId("2640729");
        lm.setSelectedId(Location.ID_HOME);
        lm.setGeoLocationEnabled(true);
        lm.getGeoLocationInfo().setLocationId("2988507");
        lm.apply();
        Location location = new Location(lm);
        location.setLocationId(Location.ID_HOME);
        // While geolocation is on, ID_HOME resolves to the detected location, not to the home.
        assertEquals("2988507", location.getResolvedId());

        lm.setGeoLocationEnabled(false);
        oxford.setName("My town");
        lm.apply();
        // Runs whatever apply posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("2640729", location.getResolvedId());
        assertEquals("My town", location.getInfo().getName());

        // apply writes the options and load reads them back. The restored manager is built
        // afterwards, so it reads what was stored.
        Options.geti().apply();
        Options.geti().load();
        myRestored = new LocationManager();
        LocationManager restored = myRestored;
        assertEquals(Location.ID_HOME, restored.getSelectedId());
        assertEquals("2640729", restored.resolveId(Location.ID_HOME));
        assertEquals(Arrays.asList("2640729", "524901"), restored.getIds());
        // The last geo id is kept even though geolocation is off.
        assertEquals("2988507", restored.getLastGeoLocationId());
        assertFalse(restored.isGeoLocationEnabled());
        JSONObject infos = Options.geti().getJson().getJSONObject("locationManager").getJSONObject("infos");
        assertEquals("My town", new LocationInfo(infos.getJSONObject("2640729")).getName());
    }
}
