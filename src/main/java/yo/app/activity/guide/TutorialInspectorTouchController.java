/*
 * Prompts the user to tap the temperature inspector: a finger image is placed just below the
 * temperature indicator, a hint label is centred on the stage, and the inspector folder's alpha
 * pulses. start() subscribes to the moment, the folder, the stage, the screen, the HUD, the
 * indicator and the wait screen, and it runs a 16 ms timer for the pulse. updateVisible() shows
 * the hint only while the indicator is expandable, the folder is closed, the HUD is visible and
 * attached, the moment is live and the wait screen is hidden. A tap on the folder marks the
 * tutorial complete, and finish() undoes every subscription, removes the images and dispatches
 * onFinish.
 */
package yo.app.activity.guide;

import rs.lib.D;
import rs.lib.controls.RsButton;
import rs.lib.controls.UiManager;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.view.AppView;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.OptionsGeneral;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.screen.wait.WaitScreen;

public class TutorialInspectorTouchController {
	private InspectorFolder myInspectorFolder;
	private App myApp;
	private RsButton myDescriptionLabel;
	private TemperatureIndicator myIndicator;
	private float mySpriteScale;
	private DisplayObjectContainer myFingerImage;
	public Signal onFinish = new Signal();
	private Timer myTimer;

	public TutorialInspectorTouchController(App app) {
		myApp = app;
	}

	/**
	 * Because finish() guards on myTimer, dispose() does nothing after a finish or a failed start,
	 * and otherwise it still dispatches onFinish.
	 */
	public void dispose() {
		finish();
	}
	
	public void start() {
		AppScreen screen = myApp.getView().screen;
		myIndicator = screen.getInspectorFolderController().getTemperatureIndicator();
		// The method returns before creating the timer, so myTimer stays null and finish() becomes
		// a no-op.
		if (myIndicator == null) return;
		myApp.getModel().getMomentModel().moment.onChange.add(onMomentChange);
		myInspectorFolder = screen.getInspectorFolderController().getView();
		myInspectorFolder.onAction.add(onInspectorAction);
		myTimer = new Timer(16);
		myTimer.onTick.add(tick);
		myTimer.start();
		show();
	}

	private void show() {
		AppView appView = myApp.getView();
		AppScreen screen = appView.screen;
		Stage stage = appView.getStage();
		UiManager uiManager = stage.getUiManager();
		float dpiScale = uiManager.dpiScale;
		
		mySpriteScale = Finger.getDefaultScale();
		
		if (myIndicator == null) {
			D.severe("Temperature indicator not found, \"Touch Inspector\" tutorial skipped");
			return;
		}
			
		myFingerImage = myApp.tutorialAtlasTask.getAtlas().createImage("finger");
		// A pivot of (72, 0) puts the point 72 px along the image's top edge at the position that
		// layout() sets.
		myFingerImage.setPivotX(72);
		myFingerImage.setPivotY(0);
		// Example: a default scale of 0.5 and a dpiScale of 2 draw the finger at scale 1.
		myFingerImage.setScaleX(mySpriteScale * dpiScale);
		myFingerImage.setScaleY(mySpriteScale * dpiScale);
		stage.addChild(myFingerImage);
		
		RsButton label = new RsButton();
		label.setAlphaSchemeId("alpha");
		label.setColorSchemeId("color");
		label.setEnabled(false);
		label.fontStyle = uiManager.theme.getMediumFontStyle();
		label.setHudReadConflict(screen.getHudReadConflict());
		myDescriptionLabel = label;
		screen.addChild(label);
		
		myDescriptionLabel.setText(RsLocale.get("Tap the temperature to reveal weather information"));

		
		stage.onResize.add(onStageResize);
		layout();
		screen.getOnAfterLayout().add(onScreenAfterLayout);
		screen.getHud().onVisibleChange.add(onHudVisibleChange);
		
		myIndicator.onResize.add(onIndicatorResize);
		myIndicator.onExpandableChange.add(onIndicatorExpandableChange);
		
		appView.waitScreen.onVisibleChange.add(onWaitScreenVisibleChange);
		
		// Brings the initial visibility, the timer's play state and the folder alpha into line
		// with the current state.
		updateVisible();
	}
	
	private EventListener onScreenAfterLayout = new EventListener() {

		@Override
		public void onEvent(Event event) {
			layout();
		}
		
	};

	private EventListener onMomentChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			updateVisible();
		}};
	
	private EventListener onIndicatorResize = new EventListener() {

		@Override
		public void onEvent(Event event) {
			layout();
		}
		
	};
	
	private EventListener onIndicatorExpandableChange = new EventListener() {
	
		@Override
		public void onEvent(Event event) {
			updateVisible();
		}};
		
	private EventListener onHudVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			updateVisible();
		}};
		
	private void updateVisible() {
		// Events that arrive before show() has created the image are ignored.
		if (myFingerImage != null ) {
			Moment moment = myApp.getModel().getMomentModel().moment;
			AppView appView = myApp.getView();
			AppScreen screen = appView.screen;
			WaitScreen waitScreen = appView.waitScreen;
			InspectorFolder inspectorFolder = screen.getInspectorFolderController().getView();

			boolean show = myIndicator.isExpandable() && !inspectorFolder.isOpen() &&
				screen.getHud().isVisible() && moment.isLive() && screen.getHud().parent != null && !waitScreen.isVisible();
			// The method acts only on a change, so layout and the timer's play state are not
			// redone on every event.
			if (myFingerImage.isVisible() != show) {
				myFingerImage.setVisible(show);
				myDescriptionLabel.setVisible(show);
				layout();
				myTimer.setPlay(show);
				if (!show) {
					// A pause can stop the pulse at any alpha, so the folder is restored to fully
					// opaque while the hint is hidden.
					myInspectorFolder.setAlpha(1);
				}
			}
		}
	}

	private EventListener onInspectorAction = new EventListener() {

		@Override
		public void onEvent(Event event) {
			done();
		}};
	
	private void done() {
		// Completion is stored before the teardown, so the tutorial is recorded as done even when
		// a listener of onFinish disposes something.
		OptionsGeneral.setTutorialInspectorComplete(true);
		finish();
	}

	private EventListener onStageResize = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			layout();
		}
	};

	private EventListener onWaitScreenVisibleChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			updateVisible();
		}
	};

	private void finish() {
		// A null timer means start() bailed out before subscribing anything, or finish() has
		// already run.
		if (myTimer == null) return;
		myTimer.stop();
		myTimer.onTick.remove(tick);
		myTimer = null;
		myInspectorFolder.setAlpha(1);
		Moment moment = myApp.getModel().getMomentModel().moment;
		myInspectorFolder.onAction.remove(onInspectorAction);
		moment.onChange.remove(onMomentChange);
		AppView appView = myApp.getView();
		AppScreen screen = appView.screen;
		Stage stage = appView.getStage();
		screen.getOnAfterLayout().remove(onScreenAfterLayout);
		screen.getHud().onVisibleChange.remove(onHudVisibleChange);
		myIndicator.onResize.remove(onIndicatorResize);
		myIndicator.onExpandableChange.remove(onIndicatorExpandableChange);
		stage.onResize.remove(onStageResize);
		appView.waitScreen.onVisibleChange.remove(onWaitScreenVisibleChange);
		if (myFingerImage != null) {
			stage.removeChild(myFingerImage);
			myFingerImage = null;
		}
		if (myDescriptionLabel != null) {
			// The label is detached from its current parent, which show() set to the screen.
			myDescriptionLabel.parent.removeChild(myDescriptionLabel);
			myDescriptionLabel = null;
		}
		// onFinish is dispatched last, so its listeners see the hint already removed and every
		// subscription already undone.
		onFinish.dispatch(null);
	}

	private void layout() {
		// Layout is skipped while the hint is hidden, and also when the indicator has no parent to
		// convert coordinates from.
		if (!myFingerImage.isVisible() || myIndicator.parent == null) return;

		AppView appView = myApp.getView();
		Stage stage = appView.getStage();
		AppScreen appScreen = appView.screen;
		float dpiScale = stage.getUiManager().dpiScale;
		
		myIndicator.validate();
		// Aims at the bottom centre of the indicator plus a 4 dp gap. Example: x 100, width 40, y
		// 10, height 30 and dpiScale 2 give the point (120, 48).
		Point p = new Point(myIndicator.getX() + myIndicator.getWidth() /2, myIndicator.getY() + myIndicator.getHeight() + 4*dpiScale);
		// The point goes from the indicator's parent space to global space and then into the
		// finger's parent space, reusing the same Point.
		DisplayUtil.localToGlobal(myIndicator.parent, p, p);
		DisplayUtil.globalToLocal(myFingerImage.parent, p, p);
		myFingerImage.setX(p.x);
		myFingerImage.setY(p.y);
		
		// Apply, set the wrap width, invalidate and apply again, so that getWidth() reflects the
		// wrapped text before centring. Example: a stage 1000 wide with dpiScale 2 gives a wrap
		// width of min(960, 1200) = 960.
		myDescriptionLabel.apply();
		myDescriptionLabel.getLabel().setMaxWidth(Math.min(stage.getWidth() - 20 * dpiScale, 600 * dpiScale));
		myDescriptionLabel.invalidate();
		myDescriptionLabel.apply();
		int x = (int) (stage.getWidth() / 2 - myDescriptionLabel.getWidth() /2);
		// The label sits 150 dp below the HUD. Example: a HUD height of 200 with dpiScale 2 gives
		// y = 200 + 100 + 200 = 500.
		int y = (int) (appScreen.getHud().getHeight() + 50 * dpiScale);
		y += 100 * dpiScale;
		myDescriptionLabel.setX(x);
		myDescriptionLabel.setY(y);
	}
	// Pulses the inspector alpha between 0.2 and 1 once per second.
	private EventListener tick = new EventListener() {

		@Override
		public void onEvent(Event event) {
			long t = System.currentTimeMillis() % 1000;
			// Example values: t=0 gives 1.0, t=250 gives 0.25*1.6+0.2 = 0.6, and t=500 gives 0.2.
			// The pulse is a triangle wave driven by the wall clock, not by a tick count.
			float alpha = Math.abs(t / (float)1000 - 0.5f) * 0.8f * 2 + 0.2f;
			myInspectorFolder.setAlpha(alpha);
		}};
	
}
