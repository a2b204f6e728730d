/*
 * Builds a weather panel and an inspector folder over one moment model. The panel stays hidden
 * until the location has an id and weather, then shows the name and a temperature once the model
 * applies. Two taps on the temperature indicator open and then close the folder. The
 * LocationManager is created inside the test and disposed after it.
 */
package yo.lib.ui;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.font.TextField;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.time.TimeUtil;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.inspector.InspectorFolderController;
import yo.lib.ui.weather.WeatherStatePanel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherHudTest {
    private LocationManager myLocationManager;

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    @Test
    public void panelShowsLoadedWeatherAndInspectorToggles() throws Exception {
        // The library's system context gets the Robolectric application before any stage, renderer
        // or model is built.
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        Stage stage = new Stage(new PixiRenderer(new AbstractGLThreadController() {}));
        // Registers the info that setLocationId("9999901") below resolves to, which is where the
        // panel's "London" text comes from.
        LocationInfoCollection.geti().add(new LocationInfo(new JSONObject(
                "{id: '9999901', name: 'London', latitude: 51.5, longitude: -0.1, timeZoneId: 'Europe/London'}")));
        myLocationManager = new LocationManager();
        Location location = new Location(myLocationManager);
        MomentModel model = new MomentModel(location);
        WeatherStatePanel panel = new WeatherStatePanel(model);
        panel.update();
        // No id is set yet, so update() leaves the panel hidden.
        assertFalse(panel.isVisible());

        location.setLocationId("9999901");
        JSONObject json = JsonUtil.loadFromAssets("weather/currentWinter.js");
        DebugWeatherUtil.adjustCurrentDomStartTime(json, TimeUtil.createGmt());
        location.weather.current.metar.setDebugJson(json);
        // Marks the whole model dirty so that apply() reaches the panel with the new id and
        // weather; the panel gets no update() call of its own after this.
        model.invalidateAll();
        model.apply();
        assertTrue(panel.isVisible());
        assertEquals("London", ((TextField) panel.getChildAt(0)).getText());
        assertTrue(((TextField) panel.getChildAt(1)).getText().startsWith("-7"));

        InspectorFolderController inspector = new InspectorFolderController(model);
        InspectorFolder folder = inspector.getView();
        // The folder is added to the stage so that the touches sent to the stage in tap() can
        // reach it.
        stage.addChild(folder);
        assertTrue(inspector.getTemperatureIndicator().isExpandable());
        assertFalse(folder.isOpen());
        tap(stage, inspector.getTemperatureIndicator());
        assertTrue(folder.isOpen());
        tap(stage, inspector.getTemperatureIndicator());
        assertFalse(folder.isOpen());
    }

    /** Taps the stage at the middle of the control. */
    private void tap(Stage stage, RsControl c) {
        float[] t = c.getWorldTransform();
        // t holds the world matrix in rows: t[0] scales x and t[2] shifts it, t[4] scales y and
        // t[5] shifts it; a control at (100, 40) with scale 1 and size 60x20 gives (130, 50).
        float x = t[2] + t[0] * c.getWidth() / 2;
        float y = t[5] + t[4] * c.getHeight() / 2;
        stage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 0);
        stage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0), 0);
    }
}
