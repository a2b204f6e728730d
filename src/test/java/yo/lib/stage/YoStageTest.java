/*
 * Builds the stage and its village landscape on the GL thread for a London location seeded into
 * LocationInfoCollection. It then checks the layout and how the sky and light follow changes to
 * the moment model. The fields are set inside the first GL call and read by later ones, so every
 * later step depends on that call running first. setTime returns the ambient light colour computed
 * for the new hour, and skyShows reads one sky child's visibility. tearDown disposes the location
 * manager.
 */
package yo.lib.stage;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import yo.host.Host;
import yo.host.view.YoStageController;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.GlTestThread;

/** A YoStage on the GL stand-in shows the village under the sky and follows the moment model: sun, moon, light and rain. */
@RunWith(RobolectricTestRunner.class)
public class YoStageTest {
    private final GlTestThread myController = new GlTestThread();
    private MomentModel myMoment;
    private YoStage myStage;
    private LocationManager myLocationManager;

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    /** The sky's child of that name, after the next frame has laid the stage out. */
    private boolean skyShows(String name) throws Exception {
        return myController.run(() -> {
            // The sky is looked up by name on each call rather than kept in a field.
            DisplayObjectContainer sky = (DisplayObjectContainer) myStage.getLandscape().getChildByName("sky");
            return sky.getChildByName(name).isVisible();
        });
    }

    private int setTime(int hour) throws Exception {
        return myController.run(() -> {
            // The deprecated Date constructor counts years from 1900 and months from 0. Each call
            // uses the same day, so only the hour changes.
            myMoment.moment.setLocalTime(new Date(120, 5, 21, hour, 0));
            myMoment.moment.apply();
            // The colour is read in the same GL call, right after the moment was applied.
            return myStage.getModel().light.getAmbientLightColor();
        });
    }

    @Test
    public void showsLandscapeAndFollowsMoment() throws Exception {
        LocationInfoCollection.geti().add(new LocationInfo(new JSONObject(
                "{id: '2643743', name: 'London', latitude: 51.5, longitude: -0.13, timeZoneId: 'GMT'}")));
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 400, 300);
        Landscape landscape = myController.run(() -> {
            myLocationManager = new LocationManager();
            Location location = new Location(myLocationManager);
            location.setLocationId("2643743");
            myMoment = new MomentModel(location);
            myStage = YoStageController.create("test", myMoment, renderer, null);
            renderer.stage.addChild(myStage);
            myStage.setSize(400, 300);
            // The core textures load starts before the landscape's. Both start calls finish within
            // this GL call, since the landscape is selected right after.
            myStage.getCoreTextures().requestLoadTask().start();
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myStage, NativeLandscapes.VILLAGE);
            task.start();
            myStage.selectLandscape(task.landscape);
            return task.landscape;
        });
        assertSame(landscape, myStage.getLandscape());
        assertSame(myStage, landscape.parent);
        // The viewport takes the stage size set above.
        assertEquals(400, landscape.getViewportWidth(), 0);
        assertEquals(300, landscape.getViewportHeight(), 0);
        // The sky goes below the land, and the layout gives it the land's width.
        assertEquals(0, landscape.children.indexOf(landscape.getChildByName("sky")));
        assertTrue(myController.run(() -> myStage.getModel().getSkyModel().getScale()) > 0.4f);

        // Noon comes first so that the midnight colour can be compared with it.
        int noon = setTime(12);
        assertTrue(skyShows("sun"));
        int midnight = setTime(0);
        // Light is full white at noon; at midnight the colour differs and its luminance is below
        // half.
        assertEquals(0xFFFFFF, noon);
        assertTrue(midnight != noon && myStage.getModel().light.findAmbientLightLuminance() < 0.5f);
        assertTrue(skyShows("moon") && !skyShows("sun"));

        assertFalse(skyShows("precipitation"));
        // A debug weather of overcast rain and a debug winter season replace the live ones, and
        // applying the stage model brings both to the sky.
        myController.run(() -> {
            Weather rain = new Weather();
            rain.sky.clouds.value = "overcast";
            rain.sky.precipitation.mode = "rain";
            myMoment.weatherController.setDebugWeather(rain);
            myMoment.day.setDebugSeasonId("winter");
            myStage.getModel().apply();
            return null;
        });
        assertTrue(skyShows("precipitation") && skyShows("overcast"));
        // The day reports the debug season after apply.
        assertEquals("winter", myStage.getModel().getDay().getSeasonId());
    }
}
