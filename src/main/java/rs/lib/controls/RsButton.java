/*
 * Turns touch events into a pressed look and an onAction signal, and lays out an optional text
 * label inside padding over the skin. Setters and the scheme, conflict and theme signals only call
 * invalidate(). doLayout then reads the scheme values, the shadow state and the text direction
 * into the label, and sizes the skin and the control from the label plus padding. Call init() once
 * the UI manager is reachable to set the font style and the padding.
 */
package rs.lib.controls;

import rs.lib.display.RsShadow;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Stage;

/**
 * A button with a text label over its skin. It looks pressed while a touch that began on
 * it stays on it, and fires onAction when that touch ends on it. The label takes its colour
 * and alpha from the scheme values named by setColorSchemeId and setAlphaSchemeId.
 */
public class RsButton extends RsSkinnedContainer {
    public Signal onAction = new Signal();
    /** The label's font style; the theme's medium style when not set. */
    public FontStyle fontStyle;
    private TextField myLabel;
    private float myPadding;
    private String myColorSchemeId;
    private String myAlphaSchemeId;
    private HudReadConflict myHudReadConflict;

    /**
     * Any event that is neither down nor move, such as up or cancel, ends the press.
     */
    private EventListener onMotionEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsMotionEvent e = (RsMotionEvent) event;
            if (e.isDown()) {
                setPressed(true);
            } else if (e.isMove()) {
                setPressed(isHit());
            } else {
                setPressed(false);
                // A touch dragged off the button and released outside it does not fire onAction.
                if (e.isUp() && isHit()) onAction.dispatch(null);
            }
        }
    };

    /**
     * Only invalidates, so that doLayout re-reads the scheme colour, the alpha and the shadow.
     */
    private EventListener onLookChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            invalidate();
        }
    };

    public RsButton() {
        // The label is added to this plain container when requestLabel() creates it.
        super(new DisplayObjectContainer());
        setInteractive(true);
        onMotion.add(onMotionEvent);
    }

    /** Takes the theme's font style unless one is set, and a padding by the dpi scale. */
    public void init() {
        UiManager uiManager = getUiManager();
        if (fontStyle == null) fontStyle = uiManager.theme.getMediumFontStyle();
        // For example, an xhdpi scale of 2 gives 16 px of padding.
        myPadding = 8 * uiManager.dpiScale;
        invalidate();
    }

    public TextField requestLabel() {
        if (myLabel == null) {
            // The label may be requested before init(), so the theme style is used here without
            // storing it in fontStyle.
            FontStyle style = fontStyle != null ? fontStyle : getUiManager().theme.getMediumFontStyle();
            myLabel = new TextField(style);
            ((DisplayObjectContainer) getContent()).addChild(myLabel);
            invalidate();
        }
        return myLabel;
    }

    /** Null until the label is requested. */
    public TextField getLabel() {
        return myLabel;
    }

    public void setText(String text) {
        requestLabel().setText(text);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button stops taking touches, and FocusManager skips controls that are not
        // interactive.
        setInteractive(enabled);
    }

    public void setColorSchemeId(String id) {
        myColorSchemeId = id;
        invalidate();
    }

    public void setAlphaSchemeId(String id) {
        myAlphaSchemeId = id;
        invalidate();
    }

    public void setHudReadConflict(HudReadConflict conflict) {
        // Detaching from the old signal first keeps a replaced conflict from still invalidating
        // this button.
        if (myHudReadConflict != null) myHudReadConflict.onChange.remove(onLookChange);
        myHudReadConflict = conflict;
        if (conflict != null) conflict.onChange.add(onLookChange);
        invalidate();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Subscribes only while on a stage, because the stage field is what reaches the UiManager.
        stage.getUiManager().onSchemeChange.add(onLookChange);
    }

    @Override
    protected void doStageRemoved() {
        stage.getUiManager().onSchemeChange.remove(onLookChange);
        super.doStageRemoved();
    }

    @Override
    protected void doLayout() {
        float w = 0;
        float h = 0;
        TextField label = myLabel;
        if (label != null) {
            UiManager uiManager = getUiManager();
            if (myColorSchemeId != null) label.setColor(uiManager.getSchemeInt(myColorSchemeId));
            if (myAlphaSchemeId != null) label.setAlpha(uiManager.getSchemeFloat(myAlphaSchemeId));
            label.setShadow(myHudReadConflict != null && myHudReadConflict.isConflict() ? createShadow(uiManager) : null);
            label.setTextDirection(supportsRtl && RsLocale.rtl ? TextField.DIRECTION_RTL : TextField.DIRECTION_DEFAULT);
            // For a label 100 wide with padding 8, a centred label gets x 58 and a right-aligned
            // one x 108. Both, like a left-aligned one at x 8, span 8 to 108.
            w = label.getWidth();
            h = label.getHeight();
            // Centred and right-aligned glyphs lie left of the label's x.
            int align = label.align == -1 ? label.style.align : label.align;
            label.setX(myPadding + (align == TextField.CENTER ? w / 2 : align == TextField.RIGHT ? w : 0));
            label.setY(myPadding);
        }
        // For a 100×20 label with padding 8, this gives 116×36; with no label it is just the
        // padding, 16×16.
        layoutSkin(w + 2 * myPadding, h + 2 * myPadding);
    }

    private RsShadow createShadow(UiManager uiManager) {
        RsShadow shadow = new RsShadow();
        shadow.x = uiManager.dpiScale;
        shadow.y = uiManager.dpiScale;
        shadow.alpha = 0.5f;
        return shadow;
    }

    private UiManager getUiManager() {
        // Before the button is on a stage, the stage of the current thread supplies the UiManager.
        return (stage != null ? stage : Stage.getThreadInstance()).getUiManager();
    }

    @Override
    protected void doDispose() {
        // Leaves the conflict's onChange signal so that it no longer holds this button.
        setHudReadConflict(null);
        super.doDispose();
    }
}
