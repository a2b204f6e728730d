/*
 * Keeps a white quad's alpha in step with a control's state. Each of setPressed, startHighlight
 * and stopHighlight changes the state and then calls update(), which picks the alpha: the pressed
 * alpha when pressed, otherwise a pulse read from the wall clock while the highlight timer exists,
 * otherwise zero. The timer's ticks call update() again so that the pulse keeps moving.
 */
package rs.lib.controls;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Quad;
import rs.lib.util.Timer;

/**
 * A white quad behind a control that shows the control's state by its alpha: clear at
 * rest, light while pressed, and pulsing while highlighted.
 */
public class AlphaSkin extends Quad {
    private static final float PRESSED_ALPHA = 0.25f;
    private static final float HIGHLIGHT_ALPHA = 0.3f;

    private boolean myIsPressed;
    private Timer myHighlightTimer;

    private EventListener onHighlightTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };

    public AlphaSkin() {
        super(0, 0);
        setColor(0xffffff);
        update();
    }

    public void setPressed(boolean pressed) {
        myIsPressed = pressed;
        update();
    }

    /** Pulses the skin once a second until stopHighlight(). */
    public void startHighlight() {
        // The early return keeps a second start from adding a second listener to a second timer.
        if (myHighlightTimer != null) return;
        myHighlightTimer = new Timer(40);
        myHighlightTimer.onTick.add(onHighlightTick);
        myHighlightTimer.start();
        update();
    }

    public void stopHighlight() {
        if (myHighlightTimer == null) return;
        myHighlightTimer.stop();
        myHighlightTimer.onTick.remove(onHighlightTick);
        myHighlightTimer = null;
        update();
    }

    private void update() {
        float alpha = 0;
        if (myHighlightTimer != null) {
            // With t in milliseconds, |sin(t·π/1000)| repeats every 1000 ms. At t = 500 it is 1,
            // which gives 0.3; at whole seconds it is 0.
            alpha = HIGHLIGHT_ALPHA * (float) Math.abs(Math.sin(System.currentTimeMillis() * Math.PI / 1000));
        }
        setAlpha(myIsPressed ? PRESSED_ALPHA : alpha);
    }

    @Override
    protected void doDispose() {
        // Stopping here drops the tick listener so that a disposed skin is no longer updated.
        stopHighlight();
        super.doDispose();
    }
}
