package yo.lib.landscape.airport.runaway;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.actor.Actor2d;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.model.YoStageModel;
import yo.GlTestThread;

/** The airport loads by its id: its terminal shows the location's name, and a "q" makes a plane take off and climb. */
@RunWith(RobolectricTestRunner.class)
public class PlanesPartTest {
    private final GlTestThread myController = new GlTestThread();
    private final LocationManager myLocationManager = new LocationManager();

    @After
    public void tearDown() {
        PlanesPart.DEBUG_BAN_SPAWN = false;
        myLocationManager.dispose();
    }

    @Test
    public void planeTakesOff() throws Exception {
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        LocationInfoCollection.geti().add(new LocationInfo(new JSONObject("{id: 'airportTest', name: 'Lyon'}")));
        PlanesPart.DEBUG_BAN_SPAWN = true;
        DisplayObjectContainer picture = myController.run(() -> {
            Location location = new Location(myLocationManager);
            location.setLocationId("airportTest");
            YoStage stage = new YoStage(new YoStageModel(new MomentModel(location), new Ticker()), renderer);
            stage.mediumFontStyle = new FontStyle("medium", 36);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            stage.setPlay(true);
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(stage, NativeLandscapes.IDS[3]);
            task.start();
            Landscape landscape = task.landscape;
            stage.selectLandscape(landscape);
            landscape.specialEvent("q");
            DisplayObjectContainer book = (DisplayObjectContainer) landscape.getLand().getContentDob().getChildByName("landSeasonBook");
            return (DisplayObjectContainer) book.getChildAt(0);
        });
        assertEquals("Lyon", ((TextField) picture.getChildByName("label_mc")).getText());
        DisplayObjectContainer takeOff = (DisplayObjectContainer) ((DisplayObjectContainer) picture.getChildByName("planes")).getChildByName("take_off");
        Actor2d plane = (Actor2d) takeOff.getChildAt(0);
        float x0 = plane.getX();
        float y0 = plane.getY();
        for (int i = 0; i < 100 && plane.getY() >= y0 && plane.parent != null; i++) Thread.sleep(100);
        assertNotEquals(x0, plane.getX(), 1);
        assertTrue(plane.getY() < y0);
        assertNotEquals(0, plane.getRotation(), 0);
    }
}
