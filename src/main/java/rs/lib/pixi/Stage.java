/*
 * Holds the root of a display tree tied to the thread that built it, and a static map lets code on
 * that thread reach it through getThreadInstance. The constructor registers the stage and creates
 * its interaction, font, ticker, UI and box managers. doDispose releases them and removes the map
 * entry. Touch input goes to the interaction manager. Key input goes first to onKey listeners and
 * then to the focus manager. Children added or removed through the stage get their stage reference
 * set or cleared, and setSize fires onResize only when the size really changes.
 */
package rs.lib.pixi;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentHashMap;

import rs.lib.color.CtvUtil;
import rs.lib.controls.UiManager;
import rs.lib.display.DisplayUtil;
import rs.lib.display.FontManager;
import rs.lib.display.RsBoxManager;
import rs.lib.event.Signal;
import rs.lib.font.FontAtlas;
import rs.lib.thread.IThreadController;
import rs.lib.time.Ticker;

public class Stage extends DisplayObjectContainer {

    /**
     * One stage per thread. A second stage built on the same thread replaces the first in this
     * map.
     */
    private static ConcurrentHashMap<Thread, Stage> ourThreadToInstance = new ConcurrentHashMap<Thread, Stage>();
    public IThreadController threadController;
    public PixiRenderer renderer;
    public Signal onResize = new Signal();
    public Signal onKey = new Signal();
    protected final float[] myBackgroundColor = new float[]{1f, 1f, 1f};
    private InteractionManager myInteractionManager;
    private FontManager myFontManager;
    private FontAtlas myFontAtlas;
    private Ticker myTicker;
    private UiManager myUiManager;
    private RsBoxManager myBoxManager;
    private Point myTempPoint = new Point();
    private int myWidth;
    private int myHeight;
    private boolean myIsPortraitOrientation;
    public float[] v = CtvUtil.createVector();
    public float[] v1 = CtvUtil.createVector();
    public float[] v2 = CtvUtil.createVector();

    public Stage(PixiRenderer renderer) {
        this.renderer = renderer;
        this.thread = Thread.currentThread();
        // Registered under the constructing thread, so getThreadInstance finds this stage only
        // when called from that same thread.
        ourThreadToInstance.put(Thread.currentThread(), this);
        myInteractive = true;
        myInteractionManager = new InteractionManager(this);

        myTicker = new Ticker();
        myFontManager = new FontManager();
        myFontAtlas = new FontAtlas();
        myUiManager = new UiManager(this);
        myBoxManager = new RsBoxManager();
    }

    protected void doDispose() {
        // Remove this stage's own entry before clearing thread, because thread is the map key.
        ourThreadToInstance.remove(thread, this);
        thread = null;

        renderer = null;

        myFontManager.dispose();
        myFontManager = null;

        myTicker.dispose();
        myTicker = null;

        myUiManager.dispose();
        myUiManager = null;

        myBoxManager.dispose();
        myBoxManager = null;
        myInteractionManager = null;
    }

    /**
     * Touches go only to the interaction manager; onKey plays no part here.
     */
    public void onTouchEvent(MotionEvent me, long time) {
        myInteractionManager.onTouchEvent(me, time);
    }

    /**
     * onKey listeners see the event first. If one marks it consumed, the result is true and the
     * focus manager never sees it; otherwise the focus manager's answer is returned.
     */
    public boolean onKeyEvent(KeyEvent ke, long time) {
        RsKeyEvent e = new RsKeyEvent(ke, time);
        onKey.dispatch(e);
        return e.consumed ? true : myUiManager.getFocusManager().onKeyEvent(e);
    }

    /**
     * Reads the low 24 bits as 0xRRGGBB and scales each channel to 0..1. For example, 0xFF8000
     * gives 1.0, 128/255 (about 0.502) and 0.0. Any bits above 24 are ignored.
     */
    public void setBackgroundColor(int input) {
        myBackgroundColor[0] = ((input >> 16) & 0xFF) / 255f;
        myBackgroundColor[1] = ((input >> 8) & 0xFF) / 255f;
        myBackgroundColor[2] = ((input) & 0xFF) / 255f;
    }

    /**
     * Only the children are updated here; the stage itself applies no transform of its own.
     */
    protected void updateTransform() {
        int count = children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = children.get(i);
            child.updateTransform();
        }
    }

    /**
     * A repeated call with the same size does nothing. Portrait means strictly taller than wide,
     * so a 500x500 square counts as landscape.
     */
    public void setSize(int w, int h) {
        if (myWidth != w || myHeight != h) {
            myWidth = w;
            myHeight = h;
            myIsPortraitOrientation = w < h;
            onResize.dispatch(null);
        }
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    /**
     * Sets the stage reference on the direct child only, after the container has added it.
     */
    public void addChild(DisplayObject object) {
        super.addChild(object);
        object.setStage(this);

    }

    public void addChildAt(DisplayObject object, int index) {
        super.addChildAt(object, index);
        object.setStage(this);
    }

    public void removeChild(DisplayObject object) {
        super.removeChild(object);
        object.setStage(null);
    }

    /**
     * Walks the whole subtree under container and calls callback for every textured sprite whose
     * hit test passes at the global point (x, y). It can call back more than once for one point.
     */
    public void traverseHitImages(DisplayObjectContainer container, float x, float y, ImageHitCallback callback) {
        deepTraverseHitImages(container, x, y, callback);
    }

    /**
     * A hidden container skips its whole subtree. A Sprite that is also a container is hit-tested
     * first and then searched. The global point is turned into each sprite's local space in the
     * shared myTempPoint, and the callback gets those local coordinates cut to int. Because of
     * that shared scratch point, this walk must not run at the same time from more than one
     * thread.
     */
    private void deepTraverseHitImages(DisplayObjectContainer container, float x, float y, ImageHitCallback callback) {
        if (!container.isVisible()) return;

        int count = container.children.size();
        for (int i = 0; i < count; i++) {
            DisplayObject child = container.getChildAt(i);
            if (child instanceof Sprite) {
                Sprite sprite = (Sprite) child;
                if (sprite.getTexture() != null) {
                    myTempPoint.x = x;
                    myTempPoint.y = y;
                    DisplayUtil.globalToLocal(sprite, myTempPoint, myTempPoint);
                    if (sprite.hitTest(myTempPoint.x, myTempPoint.y)) {
                        callback.process(sprite, (int) myTempPoint.x, (int) myTempPoint.y);
                    }
                }
            }
            if (child instanceof DisplayObjectContainer) {
                deepTraverseHitImages((DisplayObjectContainer) child, x, y, callback);
            }
        }
    }

    public UiManager getUiManager() {
        return myUiManager;
    }

    public RsBoxManager getBoxManager() {
        return myBoxManager;
    }

    public Boolean isPortraitOrientation() {
        return myIsPortraitOrientation;
    }

    public FontManager getFontManager() {
        return myFontManager;
    }

    public FontAtlas getFontAtlas() {
        return myFontAtlas;
    }

    public Ticker getTicker() {
        return myTicker;
    }

    /**
     * Returns null when no stage was built on the calling thread or when it has been disposed.
     */
    public static synchronized Stage getThreadInstance() {
        return ourThreadToInstance.get(Thread.currentThread());
    }

    public static abstract class ImageHitCallback {
        public abstract void process(Sprite sprite, int x, int y);
    }
}
