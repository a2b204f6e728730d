package yo.lib.model.location.geo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import rs.lib.RsSystemContext;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoLocationRequestTaskTest {
    private LocationManager myLocationManager;

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    @Test
    public void fixBecomesGeoLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RsSystemContext.geti().setContext(app);
        YoServer.geti().setServerUrl(StandInServer.start());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        myLocationManager = new LocationManager();
        LocationManager lm = myLocationManager;
        GeoLocationRequestTask task = new GeoLocationRequestTask(new GeoLocationMonitor(lm));
        task.start();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7);
        fix.setLongitude(37.5);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Moscow", task.locationInfo.getName());
        assertEquals(55.7, lm.getGeoLocationInfo().getLatitude(), 0);
        lm.addFirstAutoDetectedLocation(task.locationInfo);
        assertTrue(lm.isGeoLocationEnabled());
        assertEquals("524901", lm.getSafeHomeId());
    }
}
