package rs.lib.controls;

import java.util.HashMap;

import rs.lib.DeviceProfile;
import rs.lib.event.Signal;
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
    private final FocusManager myFocusManager = new FocusManager();

    public UiManager(Stage stage) {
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
     * Gives key events to the focused control. No control takes the focus yet, so keys are
     * not consumed and pass on.
     */
    public static class FocusManager {
        public boolean onKeyEvent(RsKeyEvent e) {
            return false;
        }
    }
}
