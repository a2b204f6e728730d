package yo.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's GL thread: under Robolectric GLSurfaceView never calls its renderer.
 * This shadow runs the renderer on its own thread, like the platform's GLThread: onSurfaceCreated,
 * onSurfaceChanged with the view's size, onDrawFrame about 30 times a second while resumed, and
 * the queued events. GLES20 calls are answered by Robolectric, so nothing is drawn. A view that
 * no window holds, as a live wallpaper's, takes its size from surfaceChanged.
 */
@Implements(value = GLSurfaceView.class)
public class GLSurfaceViewShadow extends ShadowGLSurfaceView {

    private static final long FRAME_MS = 33;

    @RealObject
    private GLSurfaceView myView;
    private GLSurfaceView.Renderer myRenderer;
    private Thread myThread;
    private final ArrayList<Runnable> myEvents = new ArrayList<>();
    private boolean myPaused;
    private boolean myBusy;
    private int mySurfaceWidth;
    private int mySurfaceHeight;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        myRenderer = renderer;
        start();
    }

    /** The renderer given to setRenderer, for the start class. */
    public GLSurfaceView.Renderer getRenderer() {
        return myRenderer;
    }

    @Implementation
    protected synchronized void queueEvent(Runnable r) {
        myEvents.add(r);
        notifyAll();
    }

    /** Like the platform, waits until the GL thread is out of the renderer. */
    @Override
    @Implementation
    protected synchronized void onPause() {
        myPaused = true;
        while (myBusy && Thread.currentThread() != myThread) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    @Implementation
    protected synchronized void onResume() {
        myPaused = false;
        notifyAll();
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mySurfaceWidth = width;
        mySurfaceHeight = height;
        notifyAll();
    }

    @Implementation
    protected synchronized void surfaceDestroyed(SurfaceHolder holder) {
        mySurfaceWidth = 0;
        mySurfaceHeight = 0;
    }

    private int width() {
        return myView.getWidth() > 0 ? myView.getWidth() : mySurfaceWidth;
    }

    private int height() {
        return myView.getHeight() > 0 ? myView.getHeight() : mySurfaceHeight;
    }

    /** Also stands for SurfaceView's, as the parent shadow does. */
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (myRenderer != null && myThread == null) start();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        Thread thread;
        synchronized (this) {
            thread = myThread;
            myThread = null;
            notifyAll();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reflector(GLSurfaceViewReflector.class, myView).onDetachedFromWindow();
    }

    private synchronized void start() {
        Application app = RuntimeEnvironment.application;
        myThread = new Thread(() -> run(app), "GLThread stand-in");
        myThread.setDaemon(true);
        myThread.start();
    }

    /**
     * Runs until the view is detached or the test that made it has ended. A pause loses the
     * surface, and the context too unless the view preserves it.
     */
    private void run(Application app) {
        boolean created = false;
        int width = 0;
        int height = 0;
        long nextFrame = 0;
        while (true) {
            Runnable event = null;
            boolean create = false;
            boolean change = false;
            synchronized (this) {
                myBusy = false;
                notifyAll();
                if (myThread != Thread.currentThread() || RuntimeEnvironment.application != app) return;
                long now = System.nanoTime() / 1000000;
                boolean ready = !myPaused && width() > 0 && height() > 0;
                if (!myEvents.isEmpty()) {
                    event = myEvents.remove(0);
                } else if (!ready) {
                    if (myPaused && !myView.getPreserveEGLContextOnPause()) created = false;
                    width = 0;
                    waitMs(FRAME_MS);
                    continue;
                } else if (now < nextFrame) {
                    waitMs(Math.max(1, nextFrame - now));
                    continue;
                } else {
                    create = !created;
                    change = width != width() || height != height();
                    width = width();
                    height = height();
                    nextFrame = now + FRAME_MS;
                }
                myBusy = true;
            }
            if (event != null) {
                event.run();
                continue;
            }
            if (create) myRenderer.onSurfaceCreated(null, null);
            created = true;
            if (create || change) myRenderer.onSurfaceChanged(null, width, height);
            myRenderer.onDrawFrame(null);
        }
    }

    private void waitMs(long ms) {
        try {
            wait(ms);
        } catch (InterruptedException e) {
            // Only the view ends this thread.
        }
    }

    /** The platform's own method. */
    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {

        @Direct
        void onDetachedFromWindow();
    }
}
