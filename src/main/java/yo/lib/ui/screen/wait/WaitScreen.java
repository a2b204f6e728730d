package yo.lib.ui.screen.wait;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Stage;

/**
 * A screen over the whole stage that hides the scene while it loads. It shows one page, such as
 * the progress page, on a plain background, and fades out when the scene is ready. Use it on the
 * GL thread.
 */
public class WaitScreen extends DisplayObjectContainer {
    private static final float FADE_MS = 500;

    public Signal onVisibleChange = new Signal();
    public FontStyle mediumFontStyle;
    public FontStyle smallFontStyle;
    public FontStyle temperatureFontStyle;
    private Quad myBackground;
    private DisplayObjectContainer myPage;
    private ProgressWaitPage myProgressPage;
    private FinishCallback myFadeCallback;
    private float myWidth;
    private float myHeight;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            float alpha = getAlpha() - stage.getTicker().lastDeltaMs / FADE_MS;
            if (alpha > 0) {
                setAlpha(alpha);
                return;
            }
            FinishCallback callback = myFadeCallback;
            stopFade();
            setVisible(false);
            if (callback != null) callback.onFinish(false);
        }
    };

    public WaitScreen() {
        name = "WaitScreen";
        myBackground = new Quad(1, 1);
        myBackground.setColor(0x117EB1);
        addChild(myBackground);
        setInteractive(true);
    }

    public void setSize(float width, float height) {
        myWidth = width;
        myHeight = height;
        myBackground.setSize(width, height);
        if (myProgressPage != null) myProgressPage.layout();
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible == isVisible()) return;
        super.setVisible(visible);
        onVisibleChange.dispatch(null);
    }

    /** Shows the screen at full opacity, ending a fade. */
    public void show() {
        FinishCallback callback = myFadeCallback;
        stopFade();
        setAlpha(1);
        setVisible(true);
        if (callback != null) callback.onFinish(true);
    }

    /** Fades the screen out, then hides it and calls the callback, which may be null. */
    public void fadeOut(FinishCallback callback) {
        stopFade();
        myFadeCallback = callback;
        stage.getTicker().onTick.add(onTick);
    }

    private void stopFade() {
        myFadeCallback = null;
        Stage stage = this.stage;
        if (stage != null) stage.getTicker().onTick.remove(onTick);
    }

    /** Shows the page in place of the former one. */
    public void setPage(DisplayObjectContainer page) {
        if (myPage == page) return;
        if (myPage != null) removeChild(myPage);
        myPage = page;
        if (page != null) addChild(page);
    }

    /** The progress page, created on the first call; the font styles must be set by then. */
    public ProgressWaitPage requestProgressPage() {
        if (myProgressPage == null) {
            myProgressPage = new ProgressWaitPage(this);
        }
        return myProgressPage;
    }

    /** Null until requestProgressPage() is called. */
    public ProgressWaitPage getProgressPage() {
        return myProgressPage;
    }

    @Override
    public void dispose() {
        stopFade();
        super.dispose();
    }

    /** Called when a fade ends; isCancelled is true when the screen was shown again. */
    public interface FinishCallback {
        void onFinish(boolean isCancelled);
    }
}
