/*
 * Shows a debug overlay of rendering and memory statistics in a TextView while the FPS-counter
 * debug option is on. reflectOptions sets onDrawFrame as the renderer's per-frame callback, or
 * clears it, and posts the view's visibility change to the system handler. onOptionsChange re-runs
 * reflectOptions on the current thread controller whenever options change, unless dispose has
 * begun. Each frame, onDrawFrame copies the renderer's FPS, draw count and quad count into fields
 * and posts updateFpsView, which builds the text from those fields plus heap, native and GPU
 * memory figures. start must run after the fragment's view exists, since it looks up the TextView
 * there.
 */
package yo.app.view;

import android.view.View;
import android.widget.TextView;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.IntBufferUtil;

import yo.app.R;
import yo.app.activity.MobileFragment;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

/**
 * Controlls debug items
 */
public class FpsViewController {
    private TextView myTextView;
    private MobileFragment myFragment;
    /**
     * Set by dispose so that an option change queued before it ran does not set the frame callback
     * again afterward.
     */
    private boolean myIsDisposing;
    private EventListener onOptionsChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            RsThreadManager.getCurrentThreadController().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!myIsDisposing) {
                        reflectOptions();
                    }
                }
            });
        }
    };

    private Runnable onDrawFrame = new Runnable() {

        public void run() {
            // Only fields are written here; the TextView is touched solely from the posted
            // updateFpsView, so view work runs on the handler's thread.
            AppGLSurfaceView glView = myFragment.getApp().getView().glView;
            myLastFps = glView.renderer.getMeasuredFps();
            myLastDrawCount = glView.renderer.getDrawCount();
            myLastTotalQuadCount = glView.renderer.getTotalQuadCount();

            if (myTextView != null) {
                RsSystemContext.geti().getHandler().post(updateFpsView);
            }
        }
    };

    Runnable updateFpsView = new Runnable() {

        public void run() {
            // A posted run may arrive after the app or its view is gone, so each link is checked
            // before reading the renderer.
            if (myFragment == null || myFragment.getApp() == null || myFragment.getApp().getView() == null) return;
            AppGLSurfaceView glView = myFragment.getApp().getView().glView;
            if (glView.renderer == null) return;

            // The builder and char array are reused on every update, and setText takes the array
            // directly, so no new String is built per frame.
            myStringBuilder.setLength(0);

            myStringBuilder.append("FPS: ");
            myStringBuilder.append(myLastFps);
            myStringBuilder.append("\n");

            myStringBuilder.append("Draw count: ");
            myStringBuilder.append(myLastDrawCount);
            myStringBuilder.append("\n");

            myStringBuilder.append("Quad count: ");
            myStringBuilder.append(myLastTotalQuadCount);
            myStringBuilder.append("\n");

            // Division happens on longs before widening, so each figure is whole megabytes:
            // 200,000,000 bytes gives 190, and the floor to hundredths below leaves it unchanged.
            double total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
            double free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
            double max = Runtime.getRuntime().maxMemory() / 1024 / 1024;


            double used = total - free;
            myStringBuilder.append("Memory: ");
            myStringBuilder.append(Math.floor(used  * 100) / 100);
            myStringBuilder.append("/");
            myStringBuilder.append(Math.floor(max * 100) / 100);
            myStringBuilder.append(" MB");
            myStringBuilder.append("\n");

            myStringBuilder.append("Native: ");
            myStringBuilder.append(IntBufferUtil.getUsedMemory() / 1024 / 1024);
            myStringBuilder.append(" MB");
            myStringBuilder.append("\n");

            myStringBuilder.append("App Texture Manager: ");
            myStringBuilder.append("" + glView.renderer.getConsumedGpuMb());
            myStringBuilder.append(" MB");
            myStringBuilder.append("\n");

            myStringBuilder.append("Total: ");
            // Adds GPU MB, native MB and the heap total rather than the used part, e.g. 12 + 5 +
            // 64 gives 81.
            myStringBuilder.append(Math.floor(glView.renderer.getConsumedGpuMb() + IntBufferUtil.getUsedMemory() / 1024 / 1024 + Math.floor(Runtime.getRuntime().totalMemory() / 1024 / 1024)) * 100 / 100);
            myStringBuilder.append(" MB");

            // The assembled text, about 140 chars, must fit in myCharArray (256 chars), or getChars
            // throws.
            myStringBuilder.getChars(0, myStringBuilder.length(), myCharArray, 0);

            if (myTextView != null) {
                myTextView.setText(myCharArray, 0, myStringBuilder.length());
            }
        }
    };
    private int myLastFps = 0;
    private int myLastDrawCount = 0;
    private int myLastTotalQuadCount = 0;
    private StringBuilder myStringBuilder = new StringBuilder();

    private char[] myCharArray = new char[256];

    public FpsViewController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void start() {

        // Must come before reflectOptions, whose posted runnable sets the visibility of this view.
        myTextView = myFragment.getView().findViewById(R.id.fpsTextView);
        Options.geti().onChange.add(onOptionsChange);
        reflectOptions();
    }

    public void dispose() {
        myIsDisposing = true;
        Options.geti().onChange.remove(onOptionsChange);
        AppGLSurfaceView glView = myFragment.getApp().getView().glView;
        // Clearing the callback stops further frames from posting updates; with a null renderer
        // there is nothing to clear.
        if (glView.renderer != null) glView.renderer.onDrawFrameCallback = null;
    }

    private void reflectOptions() {
        AppGLSurfaceView glView = myFragment.getApp().getView().glView;
        final boolean fpsVisible = OptionsDebug.isFpsCounterVisible();
        if (glView.renderer != null) {
            // With the option off, onDrawFrame no longer runs, so the hidden text keeps its last
            // value.
            glView.renderer.onDrawFrameCallback = fpsVisible? onDrawFrame : null;
        }
        RsSystemContext.geti().getHandler().post(new Runnable() {
            @Override
            public void run() {
                myTextView.setVisibility(fpsVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}
