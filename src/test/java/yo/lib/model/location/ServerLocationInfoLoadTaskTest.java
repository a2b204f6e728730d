/*
 * Loads location info through ServerLocationInfoRequest against StandInServer by id, by
 * coordinates and by "auto", and expects an unknown id to end in an error. setUp gives
 * RsSystemContext the application and points YoServer at the server.
 */
package yo.lib.model.location;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;

import rs.lib.RsSystemContext;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerLocationInfoLoadTaskTest {
    @Before
    public void setUp() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        YoServer.geti().setServerUrl(StandInServer.start());
    }

    private ServerLocationInfoLoadTask load(ServerLocationInfoRequest request) throws Exception {
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(request);
        task.start();
        // Waits up to 500 rounds of 10 ms plus a main looper idle. It returns the task even if
        // unfinished, leaving the caller's checks to fail.
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return task;
    }

    @Test
    public void findsLocationsByIdCoordinatesAndAddress() throws Exception {
        LocationInfo oxford = load(new ServerLocationInfoRequest("2640729")).getInfo();
        assertEquals("Oxford", oxford.getName());
        assertEquals(51.75, oxford.getEarthPosition().getLatitude(), 0.01);
        // The loaded info is the same instance the collection holds under that id.
        assertSame(oxford, LocationInfoCollection.geti().get("2640729"));

        // The coordinates 48.8, 2.4 resolve to id 2988507.
        assertEquals("2988507", load(new ServerLocationInfoRequest(48.8, 2.4)).getInfo().getId());
        assertNotNull(load(new ServerLocationInfoRequest("auto")).getInfo());
        // For id "1", only the error is checked.
        assertNotNull(load(new ServerLocationInfoRequest("1")).getError());
    }
}
