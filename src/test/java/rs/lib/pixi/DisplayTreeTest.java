/*
 * Exercises the display tree without a GL thread: a container at (100, 50) scaled 2 holds a 10x10
 * sprite. One test follows coordinates, stage links, hit testing, colour fill and removal through
 * it; the other routes Android touch events from the stage to the container's onMotion listeners.
 * Each test calls build() first, because the fields only create the objects.
 */
package rs.lib.pixi;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.color.CtvUtil;
import rs.lib.display.DisplayTrace;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.AbstractGLThreadController;

/** The display tree on the main thread, which RsThreadManager knows. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTreeTest {
    /**
     * The anonymous controller has no thread of its own, so the renderer is only used to make
     * textures here.
     */
    private final PixiRenderer myRenderer = new PixiRenderer(new AbstractGLThreadController() {});
    private final Stage myStage = new Stage(myRenderer);
    private final DisplayObjectContainer myBox = new DisplayObjectContainer();
    /**
     * The texture comes from a 10x10 bitmap, which gives the sprite its width and height of 10.
     */
    private final Sprite mySprite = new Sprite(new Texture(myRenderer.createTexture(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))));

    /** The box at (100, 50) scaled 2, the 10x10 sprite at x 5 in it: stage (110..130, 50..70). */
    private void build() {
        myBox.setX(100);
        myBox.setY(50);
        myBox.setScaleX(2);
        myBox.setScaleY(2);
        mySprite.setX(5);
        myBox.addChild(mySprite);
        myStage.addChild(myBox);
    }

    @Test
    public void transformsStageLinksAndHits() {
        build();
        assertSame(myStage, mySprite.stage);
        // Sprite point (1, 1) plus its x of 5 is (6, 1) in the box, times the scale 2 is (12, 2),
        // plus the box position is (112, 52).
        Point p = DisplayUtil.localToGlobal(mySprite, new Point(1, 1));
        assertEquals(112, p.x, 1e-4);
        assertEquals(52, p.y, 1e-4);
        // Moving the box moves the cached world transform of the sprite.
        myBox.setX(0);
        // With the box back at x 0, stage (12, 52) minus (0, 50) is (12, 2), halved is (6, 1),
        // minus the sprite's x of 5 is (1, 1).
        p = DisplayUtil.globalToLocal(mySprite, new Point(12, 52));
        assertEquals(1, p.x, 1e-4);
        assertEquals(1, p.y, 1e-4);
        // The sprite's line appears indented below the box in the trace, with its local position
        // and size.
        assertTrue(DisplayTrace.format(myStage).contains("\n    rs.lib.pixi.Sprite, x=5, y=0, width=10.0, height=10.0\n"));

        final ArrayList<String> hits = new ArrayList<>();
        // The callback receives the pixel inside the hit sprite, here (1, 1) by the same trace as
        // above.
        myStage.traverseHitImages(myStage, 12, 52, new Stage.ImageHitCallback() {
            public void process(Sprite sprite, int x, int y) {
                hits.add(x + "," + y);
            }
        });
        assertEquals("[1,1]", hits.toString());

        // The box's colour reaches the sprite's vertices.
        float[] ctv = CtvUtil.createVector();
        // 0x804020 splits into red 0x80, green 0x40 and blue 0x20; filling the box passes them
        // down to its child.
        CtvUtil.colorLightTransform(ctv, 0x804020);
        CtvUtil.fill(myBox, ctv);
        assertEquals(0x80 / 255f, mySprite.debugGetLights()[0], 1e-4);
        assertEquals(0x20 / 255f, mySprite.debugGetLights()[14], 1e-4);

        // Removing the box clears the stage link of the whole subtree, yet the sprite stays inside
        // the box.
        myStage.removeChild(myBox);
        assertNull(mySprite.stage);
        assertSame(myBox, mySprite.parent);
    }

    @Test
    public void touchesRouteToOnMotion() {
        build();
        final ArrayList<String> got = new ArrayList<>();
        // Without this the box is not offered touches and its listener never runs.
        myBox.setInteractive(true);
        myBox.onMotion.add(new EventListener() {
            public void onEvent(Event e) {
                RsMotionEvent me = (RsMotionEvent) e;
                got.add("box" + me.getMotionEvent().getActionMasked() + myBox.myHit);
                // Setting transparent only on the down lets that one event go on to the stage as
                // well; the move and up stop at the box.
                me.transparent = me.isDown();
            }
        });
        myStage.onMotion.add(new EventListener() {
            public void onEvent(Event e) {
                got.add("stage" + ((RsMotionEvent) e).getMotionEvent().getActionMasked());
            }
        });
        // (115, 55) falls inside the sprite's stage area (110..130, 50..70), so the box reports a
        // hit.
        myStage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 115, 55, 0), 0);
        // The box keeps the touch until it ends, also off its sprite.
        myStage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0), 0);
        myStage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0), 0);
        // A fresh down at (5, 5) misses the box, so only the stage hears it; in the expected list
        // 0 is down, 2 is move and 1 is up.
        myStage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0), 0);
        assertEquals("[box0true, stage0, box2false, box1false, stage0]", got.toString());
    }
}
