package yo.skyeraser.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.TaskEvent;
import rs.lib.thread.AbstractGLThreadController;

import yo.host.Host;
import yo.host.view.YoStageController;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * An activity that shows the live scene of the selected location (else home), its sky and
 * landscape on a GL view, behind its own layout. A subclass places the scene and picks its hour of the day.
 */
public class YoWindowBasedActivity extends AppCompatActivity {

    /**
     * Receives the scene's ambient light colour, on the GL thread.
     */
    public interface LightCallback {
        void onAmbientColorReceived(int color);
    }

    private final int myLayoutId;
    private final AbstractGLThreadController myGlController = new AbstractGLThreadController() {};
    private GLSurfaceView myGlView;
    private PixiRenderer myRenderer;
    private MomentModel myMomentModel;
    private YoStage myStage;
    private volatile float myHour;

    private EventListener onSurfaceCreated = new EventListener() {
        public void onEvent(Event event) {
            myRenderer.onSurfaceCreated.remove(this);
            LocationManager manager = Host.geti().getModel().getLocationManager();
            String id = manager.getSelectedId() != null ? manager.getSelectedId() : Location.ID_HOME;
            Location location = new Location(manager);
            location.setLocationId(id);
            myMomentModel = new MomentModel(location);
            myStage = YoStageController.create("YoStage preview", myMomentModel, myRenderer, null);
            myRenderer.stage.addChild(myStage);
            myStage.setSize(myRenderer.getWidth(), myRenderer.getHeight());
            Date time = myMomentModel.moment.createLocalTime();
            myHour = time.getHours() + time.getMinutes() / 60f;
            myStage.getCoreTextures().requestLoadTask().start();
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myStage,
                    Host.geti().getLandscapeStringForLocationId(id));
            task.onFinishSignal.add(onLandscapeLoadFinish);
            task.start();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onYoWindowCreated();
                }
            });
        }
    };

    private EventListener onLandscapeLoadFinish = new EventListener() {
        public void onEvent(Event event) {
            LandscapeLoadTask task = (LandscapeLoadTask) ((TaskEvent) event).getTask();
            if (task.isSuccess()) {
                myStage.selectLandscape(task.landscape);
                myStage.setPlay(true);
            }
        }
    };

    public YoWindowBasedActivity(int layoutId) {
        myLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(myLayoutId);
        myRenderer = new PixiRenderer(myGlController);
        myRenderer.onSurfaceCreated.add(onSurfaceCreated);
        myGlView = new GLSurfaceView(this);
        myGlView.setEGLContextClientVersion(2);
        myGlView.setRenderer(myRenderer);
        // Behind the activity's own layout.
        ((ViewGroup) findViewById(android.R.id.content)).addView(myGlView, 0);
    }

    /**
     * Called on the main thread once the scene exists; the landscape may still be loading.
     */
    protected void onYoWindowCreated() {
    }

    /**
     * Places the scene view at (x, y) with the given size; the subclass covers the bottom
     * marginBottom pixels of it, which the landscape keeps clear of.
     */
    protected void updateYoWindowLayout(float x, float y, final int width, final int height, final int marginBottom) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        myGlView.setLayoutParams(lp);
        myGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                myStage.setHudDisclosureY(marginBottom);
                myStage.setSize(width, height);
            }
        });
    }

    /**
     * Shows the scene at the hour of today at the location, then passes its ambient light to the
     * callback.
     */
    protected void setYoWindowHour(final float hour, final LightCallback callback) {
        myHour = hour;
        myGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Before the scene exists there is nothing to set; the caller sets the hour again
                // from onYoWindowCreated() on.
                if (myMomentModel == null) return;
                Date time = myMomentModel.moment.createLocalTime();
                time.setHours((int) hour);
                time.setMinutes((int) (hour % 1 * 60));
                myMomentModel.moment.setLocalTime(time);
                myMomentModel.moment.apply();
                myStage.getModel().apply();
                callback.onAmbientColorReceived(myStage.getModel().light.getAmbientLightColor());
            }
        });
    }

    /**
     * The hour of the day shown, at the location.
     */
    protected float getHour() {
        return myHour;
    }

    @Override
    protected void onResume() {
        super.onResume();
        myGlView.onResume();
    }

    @Override
    protected void onPause() {
        myGlView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        myGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (myStage != null) myStage.dispose();
                if (myMomentModel != null) myMomentModel.dispose();
                myRenderer.dispose();
            }
        });
        super.onDestroy();
    }
}
