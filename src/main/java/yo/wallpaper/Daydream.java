/*
 * Shows a HomeScene in the dream's window. The scene is built when the window attaches, runs while
 * dreaming, pauses when dreaming stops and is disposed on detach.
 */
package yo.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;

/**
 * The daydream: the home location's live scene over the whole screen while the device dreams.
 */
public class Daydream extends DreamService {
    private HomeScene myScene;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because the dream is not interactive, a touch ends it.
        setInteractive(false);
        setFullscreen(true);
        myScene = new HomeScene(new GLSurfaceView(this));
        setContentView(myScene.view);
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        myScene.setVisible(true);
    }

    @Override
    public void onDreamingStopped() {
        // The scene is paused before the platform's stop handling runs.
        myScene.setVisible(false);
        super.onDreamingStopped();
    }

    @Override
    public void onDetachedFromWindow() {
        myScene.dispose();
        super.onDetachedFromWindow();
    }
}
