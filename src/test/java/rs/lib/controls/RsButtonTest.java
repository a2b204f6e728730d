/*
 * Lays out two buttons in a horizontal flow with a gap, then drives touches through the stage. A
 * tap should dim the pressed skin and fire the action once. A press dragged off the button should
 * release it without firing.
 */
package rs.lib.controls;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.FontStyle;
import rs.lib.font.TextFieldTest;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.thread.AbstractGLThreadController;

@RunWith(RobolectricTestRunner.class)
public class RsButtonTest {
    /**
     * Every button made by createButton adds to this one shared counter; an array lets the
     * anonymous listener change it.
     */
    private final int[] myActions = new int[1];

    private RsButton createButton(String text) {
        RsButton button = new RsButton();
        // Font "t" is the one TextFieldTest sets up, whose glyphs are each 10 wide.
        button.fontStyle = new FontStyle("t", 20);
        button.setText(text);
        button.onAction.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                myActions[0]++;
            }
        });
        return button;
    }

    private void touch(Stage stage, int action, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state.
        stage.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0);
    }

    @Test
    public void tapFiresActionAndPressShowsOnSkin() throws Exception {
        Stage stage = new Stage(new PixiRenderer(new AbstractGLThreadController() {}));
        TextFieldTest.setupFont(stage.getFontAtlas(), stage.renderer);
        HorizontalLayout layout = new HorizontalLayout();
        layout.setGap(5);
        RsFlowContainer flow = new RsFlowContainer(layout);
        RsButton a = createButton("ab");
        RsButton b = createButton("a");
        flow.addChild(a);
        flow.addChild(b);
        stage.addChild(flow);
        // "ab" is 20 wide, plus the 5 gap, plus 10 for "a", which gives 35; b starts at 20 + 5 =
        // 25.
        assertEquals(35, flow.getWidth(), 0);
        assertEquals(25, b.getX(), 0);
        DisplayObject skin = b.getDefaultSkin();

        // x = 30 falls inside b, which spans 25 to 35.
        touch(stage, MotionEvent.ACTION_DOWN, 30, 5);
        assertEquals(0.25f, skin.getAlpha(), 0);
        touch(stage, MotionEvent.ACTION_UP, 30, 5);
        assertEquals(0, skin.getAlpha(), 0);
        assertEquals(1, myActions[0]);

        // Dragged off the button, it is released and fires nothing.
        touch(stage, MotionEvent.ACTION_DOWN, 30, 5);
        // x = 100 is past the flow's right edge at 35.
        touch(stage, MotionEvent.ACTION_MOVE, 100, 5);
        assertEquals(0, skin.getAlpha(), 0);
        touch(stage, MotionEvent.ACTION_UP, 100, 5);
        assertEquals(1, myActions[0]);
        stage.dispose();
    }
}
