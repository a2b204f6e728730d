/*
 * Highlights the header's landscape button until the user presses it, then ends the guide.
 * launch() queues glStart() on the GL thread, skipping it if destruction was already requested;
 * glStart() subscribes the press listener and starts the highlight. On a press, the listener
 * unsubscribes and stops the highlight, and glFinish() hands finish() back to the main thread.
 */
package yo.app.activity.guide;

import rs.lib.RsSystemContext;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

public class SelectLandscapeGuide extends IdleGuide {
    private EventListener onLandscapeButtonAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsButton button = getApp().getView().screen.getHeaderController().getView().landscapeButton;
            // The listener removes itself first, so the finishing steps run at most once per
            // subscription.
            button.onAction.remove(onLandscapeButtonAction);
            ((AlphaSkin)button.getDefaultSkin()).stopHighlight();
            glFinish();
        }
    };

    public SelectLandscapeGuide(GuideController c) {
        super(c);
    }

    @Override
    protected void launch() {
        getApp().glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!SelectLandscapeGuide.this.isDestroyRequested()) {
                    glStart();
                }
            }
        });
    }

    private void glStart() {
        RsButton button = getApp().getView().screen.getHeaderController().getView().landscapeButton;
        button.onAction.add(onLandscapeButtonAction);
        ((AlphaSkin)button.getDefaultSkin()).startHighlight();
    }

    private void glFinish() {
        // finish() goes through the main-thread queue because the press handler runs on the GL
        // thread.
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
