package yo.app.activity.guide;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;
import yo.app.activity.MobileFragment;
import yo.host.model.options.OptionsGeneral;

/**
 * Runs the guides one after another on the main thread: the time swipe tutorial, then the
 * inspector tutorial, then the HUD swipe tutorial, then the landscape button hint, each only
 * until the user has done it.
 */
public class GuideController {
    private MobileFragment myFragment;
    private Guide myGuide;

    private EventListener onPause = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myGuide != null) myGuide.pause();
        }
    };

    private EventListener onResume = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myGuide != null) myGuide.resume();
        }
    };

    /** The inspector and HUD swipe tutorials end on the GL thread; the next guide starts here. */
    private EventListener onTutorialFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                    if (!myFragment.isDestroyRequested() && myGuide == null) next();
                }
            });
        }
    };

    public GuideController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void afterAppStart() {
        App app = myFragment.getApp();
        app.onPauseSignal.add(onPause);
        app.onResumeSignal.add(onResume);
        next();
    }

    private void next() {
        if (DeviceProfile.isTv) return;
        App app = myFragment.getApp();
        if (!OptionsGeneral.isTutorialComplete()) {
            if (app.tutorialAtlasTask != null) startGuide(new TimeSwipeGuide(this));
        } else if (!OptionsGeneral.isTutorialInspectorComplete()) {
            if (app.tutorialAtlasTask == null) return;
            app.getController().requestTutorialInspectorController().onFinish.add(onTutorialFinish);
            myFragment.startInspectorTutorial();
        } else if (!OptionsGeneral.wasHudSwipedUp() || !OptionsGeneral.wasHudSwipedDown()) {
            if (app.tutorialAtlasTask == null) return;
            app.getController().requestTutorialHudSwipeController().onFinish.add(onTutorialFinish);
            myFragment.startHudSwipeTutorial();
        } else if (!OptionsGeneral.wasLandscapeButtonTapped()) {
            startGuide(new SelectLandscapeGuide(this));
        }
    }

    private void startGuide(Guide guide) {
        myGuide = guide;
        guide.start();
    }

    /** Called by a guide that has finished; the next guide starts. */
    void onGuideFinish(Guide guide) {
        if (guide != myGuide) return;
        myGuide = null;
        guide.dispose();
        next();
    }

    public MobileFragment getFragment() {
        return myFragment;
    }

    public void dispose() {
        App app = myFragment.getApp();
        app.onPauseSignal.remove(onPause);
        app.onResumeSignal.remove(onResume);
        if (myGuide != null) {
            myGuide.dispose();
            myGuide = null;
        }
    }
}
