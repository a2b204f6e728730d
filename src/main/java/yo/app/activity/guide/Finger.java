package yo.app.activity.guide;

import rs.lib.DeviceProfile;
import rs.lib.controls.RsButton;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.view.screen.AppScreen;

/**
 * The size of the tutorial finger image, and the finger and hint that the swipe tutorials show.
 */
public class Finger {
    /** The finger's scale before the dpi scale; the atlas image is drawn large. */
    public static float getDefaultScale() {
        return DeviceProfile.isTablet ? 0.6f : 0.5f;
    }

    /** Adds the finger image to the stage, at the scale of the screen. */
    public static DisplayObject addTo(App app) {
        Stage stage = app.getView().getStage();
        float dpiScale = stage.getUiManager().dpiScale;
        DisplayObject finger = app.tutorialAtlasTask.getAtlas().createImage("finger");
        finger.setPivotX(72);
        finger.setScaleX(getDefaultScale() * dpiScale);
        finger.setScaleY(getDefaultScale() * dpiScale);
        stage.addChild(finger);
        return finger;
    }

    /** Takes the finger or the hint off the screen and lets it go. */
    public static void remove(DisplayObject dob) {
        dob.parent.removeChild(dob);
        dob.dispose();
    }

    /** Adds a hint to the screen: a label that casts a shadow over a bright sky. */
    public static RsButton addHint(AppScreen screen, String text) {
        RsButton label = new RsButton();
        label.init();
        label.setEnabled(false);
        label.setColorSchemeId("color");
        label.setHudReadConflict(screen.getHudReadConflict());
        label.setText(text);
        screen.addChild(label);
        return label;
    }
}
