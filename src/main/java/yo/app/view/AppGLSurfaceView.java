package yo.app.view;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.thread.AbstractGLThreadController;
import yo.app.App;

/**
 * The GL view of the main screen. Its renderer draws the app's stage on the view's GL thread;
 * touches go to the stage on that thread.
 */
@SuppressLint("ViewConstructor")
public class AppGLSurfaceView extends GLSurfaceView {
    /** Dispatched on the GL thread when the surface and the stage exist. */
    public Signal onSurfaceCreated = new Signal();
    /** Dispatched on the main thread on each touch. */
    public Signal onTouch = new Signal();
    public PixiRenderer renderer;
    private ThreadController myThreadController;

    private EventListener onRendererSurfaceCreated = new EventListener() {
        public void onEvent(Event e) {
            onSurfaceCreated.dispatch(e);
        }
    };

    public AppGLSurfaceView(App app) {
        super(app.getContext());
        setEGLContextClientVersion(2);
        // A stencil buffer for the masks.
        setEGLConfigChooser(8, 8, 8, 8, 0, 8);
        myThreadController = new ThreadController();
        renderer = new PixiRenderer(myThreadController);
        renderer.onSurfaceCreated.add(onRendererSurfaceCreated);
        setRenderer(renderer);
    }

    public AbstractGLThreadController getThreadController() {
        return myThreadController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouch.dispatch(null);
        final MotionEvent me = MotionEvent.obtain(event);
        final long time = System.currentTimeMillis();
        myThreadController.queueEvent(new Runnable() {
            public void run() {
                Stage stage = renderer.stage;
                if (stage != null) stage.onTouchEvent(me, time);
                me.recycle();
            }
        });
        return true;
    }

    /** The controller of this view's GL thread; PixiRenderer ticks it on each frame. */
    private class ThreadController extends AbstractGLThreadController {
    }
}
