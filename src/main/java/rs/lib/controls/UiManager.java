package rs.lib.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

import rs.lib.DeviceProfile;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsKeyEvent;
import rs.lib.pixi.Stage;

/**
 * The UI state of one stage: the dpi scale of the controls, the theme and the colour
 * scheme, named values such as "color" (int) and "alpha" (float) that controls read.
 */
public class UiManager {
    public float dpiScale = 1;
    public Theme theme;
    public Signal onSchemeChange = new Signal();
    private final HashMap<String, Number> myScheme = new HashMap<>();
    private final FocusManager myFocusManager;

    public UiManager(Stage stage) {
        myFocusManager = new FocusManager(stage);
        myScheme.put("color", 0xffffff);
        myScheme.put("alpha", 1f);
    }

    public void setDpi(int dpiId) {
        dpiScale = DeviceProfile.getScaleForDpiId(dpiId);
    }

    /** 0 for a value the scheme lacks. */
    public int getSchemeInt(String id) {
        Number n = myScheme.get(id);
        return n == null ? 0 : n.intValue();
    }

    /** 0 for a value the scheme lacks. */
    public float getSchemeFloat(String id) {
        Number n = myScheme.get(id);
        return n == null ? 0 : n.floatValue();
    }

    public FocusManager getFocusManager() {
        return myFocusManager;
    }

    public void dispose() {
        theme = null;
    }

    /**
     * Moves the focus among the stage's shown interactive skinned controls with the D-pad, to the
     * nearest one that way, and presses the focused one with centre or enter, as a tap at its
     * middle would. The focused control's skin pulses. Other keys are not consumed and pass on.
     */
    public static class FocusManager {
        private Stage myStage;
        private RsSkinnedContainer myFocused;

        public FocusManager(Stage stage) {
            myStage = stage;
        }

        public boolean onKeyEvent(RsKeyEvent e) {
            KeyEvent ke = e.getKeyEvent();
            int code = ke.getKeyCode();
            boolean press = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
            int dx = code == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : code == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
            int dy = code == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 0;
            if (!press && dx == 0 && dy == 0) return false;
            if (ke.getAction() != KeyEvent.ACTION_DOWN) return true;
            ArrayList<RsSkinnedContainer> controls = new ArrayList<>();
            collect(myStage, controls);
            if (!controls.contains(myFocused)) setFocused(null);
            if (press) {
                if (myFocused != null) tap(bounds(myFocused));
            } else if (myFocused == null) {
                if (!controls.isEmpty()) setFocused(controls.get(0));
            } else {
                // The nearest control wholly that way; one off to the side counts as farther.
                float[] f = bounds(myFocused);
                RsSkinnedContainer best = null;
                float bestScore = Float.MAX_VALUE;
                for (RsSkinnedContainer c : controls) {
                    float[] b = bounds(c);
                    float gap = dx > 0 ? b[0] - f[2] : dx < 0 ? f[0] - b[2] : dy > 0 ? b[1] - f[3] : f[1] - b[3];
                    float side = dx != 0 ? Math.abs(b[1] + b[3] - f[1] - f[3]) / 2 : Math.abs(b[0] + b[2] - f[0] - f[2]) / 2;
                    if (gap >= 0 && gap + side < bestScore) {
                        best = c;
                        bestScore = gap + side;
                    }
                }
                if (best != null) setFocused(best);
            }
            return true;
        }

        private void collect(DisplayObjectContainer container, ArrayList<RsSkinnedContainer> out) {
            for (DisplayObject child : container.children) {
                if (!child.isVisible()) continue;
                if (child instanceof RsSkinnedContainer && child.isInteractive()) out.add((RsSkinnedContainer) child);
                if (child instanceof DisplayObjectContainer) collect((DisplayObjectContainer) child, out);
            }
        }

        private void setFocused(RsSkinnedContainer c) {
            if (myFocused != null) ((AlphaSkin) myFocused.getDefaultSkin()).stopHighlight();
            myFocused = c;
            if (c != null) ((AlphaSkin) c.getDefaultSkin()).startHighlight();
        }

        /** Left, top, right and bottom of the control in stage pixels. */
        private float[] bounds(RsControl c) {
            float[] t = c.getWorldTransform();
            return new float[] {t[2], t[5], t[2] + t[0] * c.getWidth(), t[5] + t[4] * c.getHeight()};
        }

        /** Taps the middle of the bounds. */
        private void tap(float[] b) {
            float x = (b[0] + b[2]) / 2;
            float y = (b[1] + b[3]) / 2;
            long time = System.currentTimeMillis();
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
            myStage.onTouchEvent(down, time);
            myStage.onTouchEvent(up, time);
            down.recycle();
            up.recycle();
        }
    }
}
