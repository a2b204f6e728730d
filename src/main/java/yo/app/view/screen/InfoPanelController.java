/*
 * Builds a vertical info panel that holds a weather state panel and, when the stage's landscape
 * reports an error, a text line describing that error. Listeners track landscape swaps, landscape
 * content errors, weather-panel visibility and size, and horizontal swipes on the top HUD; dispose
 * removes them and disposes the weather panel. Every change that alters the contents calls
 * invalidate, which relays out the panel and its host and recomputes visibility. The panel is
 * visible only when it has children and the device is a TV or the tutorial is complete.
 */
package yo.app.view.screen;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.UiManager;
import rs.lib.controls.layout.VerticalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;

import yo.app.activity.MobileFragment;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.weather.WeatherStatePanel;

public class InfoPanelController {
	private AppScreen myHost;
	public RsControl view;
	private WeatherStatePanel myWeatherStatePanel;
	private TextField myLandscapeErrorTxt;
	/**
	 * The landscape whose content-error signal is subscribed, kept so the subscription can be
	 * moved when the stage swaps landscapes.
	 */
	private Landscape myTrackedLandscape;
	
	/**
	 * On a swap, the error listener moves from the old landscape to the new one; the error text is
	 * refreshed even when the landscape object is unchanged.
	 */
	private EventListener onLandscapeChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Landscape landscape = myHost.yostage.getLandscape();
			if (myTrackedLandscape != landscape) {
				if (myTrackedLandscape != null) {
					myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
				}
				myTrackedLandscape = landscape;
				myTrackedLandscape.onContentErrorChange.add(onLandscapeContentErrorChange);
			}
			updateLandscapeErrorTxt();
		}
	};

	private EventListener onLandscapeContentErrorChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateLandscapeErrorTxt();
		}
	};
	
	private EventListener onWeatherStateAction = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Location location = myHost.getApp().getModel().getLocation();
			// A geo-location that has no resolved location id has no properties to open, so the
			// tap is ignored.
			if (location.isGeoLocation() && location.getGeoLocationInfo().getLocationId() == null) {
				return;
			}
			// The work runs on the main thread's queue. The MobileFragment cast matches the
			// constructor, which adds this listener only when the fragment is a MobileFragment.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				public void run() {
					Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("locationProperties").setLabel("tap weather state").build());
					((MobileFragment)myHost.getApp().getFragment()).openLocationProperties();
				}
			});
		}
	};
	
	private EventListener onWeatherStatePanelVisibleChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Nests the weather panel in view only while it is visible, so a hidden panel does not
			// count toward the child check in validateVisibility.
			DisplayUtil.nest(view, myWeatherStatePanel, myWeatherStatePanel.isVisible());
			invalidate();
		}
	};
	
	private EventListener onWeatherStatePanelResizeChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			invalidate();
		}
	};
	
	private EventListener onTopHudSwipeScroll = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A horizontal swipe on the top HUD cancels any press on the weather panel, so the
			// swipe is not also taken as a tap.
			myWeatherStatePanel.cancelPress();
		}
	};
	
	public InfoPanelController(AppScreen host) {
		myHost = host;
		AppModel model = myHost.getApp().getModel();
		UiManager uiManager = host.stage.getUiManager();
		float s = uiManager.dpiScale;
		
		VerticalLayout layout = new VerticalLayout();
		layout.setHorizontalAlign(5);
		// With a dpiScale of 2, the side padding is 32 and the top and bottom padding is 16.
		float p = 16 * s;
		float pv = 8 * s;
		layout.setPaddingLeft(p);
		layout.setPaddingRight(p);
		layout.setPaddingTop(pv);
		layout.setPaddingBottom(pv);
		
		RsFlowContainer c = new RsFlowContainer(layout);
		c.name = "info-panel";
		view = c;
		
		MomentModel momentModel = model.getMomentModel();
		myWeatherStatePanel = new WeatherStatePanel(momentModel);
		myWeatherStatePanel.update();
		myWeatherStatePanel.showWeatherExpiredWarning = true;
		myWeatherStatePanel.setHudReadConflict(myHost.getHudReadConflict());
		boolean isMobile = myHost.getApp().getFragment() instanceof MobileFragment;
		myWeatherStatePanel.setEditable(isMobile);
		if (isMobile) myWeatherStatePanel.onAction.add(onWeatherStateAction);
		myWeatherStatePanel.onVisibleChange.add(onWeatherStatePanelVisibleChange);
		myWeatherStatePanel.onResize.add(onWeatherStatePanelResizeChange);
		DisplayUtil.nest(c, myWeatherStatePanel, myWeatherStatePanel.isVisible());
		
		YoStage stage = myHost.yostage;
		stage.onLandscapeChange.add(onLandscapeChange);
		// The current landscape is subscribed here; later swaps are handled by onLandscapeChange.
		myTrackedLandscape = stage.getLandscape();
		myTrackedLandscape.onContentErrorChange.add(onLandscapeContentErrorChange);
		
		myHost.getTopHud().getSwipeController().onScrollX.add(onTopHudSwipeScroll);
		
		updateLandscapeErrorTxt();
		
		validateVisibility();
	}

	public void dispose() {
		myHost.yostage.onLandscapeChange.remove(onLandscapeChange);
		if (myTrackedLandscape != null) {
			myTrackedLandscape.onContentErrorChange.remove(onLandscapeContentErrorChange);
		}

		myWeatherStatePanel.onVisibleChange.remove(onWeatherStatePanelVisibleChange);
		myWeatherStatePanel.onResize.remove(onWeatherStatePanelResizeChange);
		myWeatherStatePanel.dispose();
		myWeatherStatePanel = null;

		myHost.getTopHud().getSwipeController().onScrollX.remove(onTopHudSwipeScroll);
	}
	
	private void updateLandscapeErrorTxt() {
		YoStage stage = myHost.yostage;
		// An error on the stage's landscape takes precedence; the landscape's own content error is
		// checked only when the stage has none.
		Exception e = stage.getLandscapeError();
		if (e == null) {
			e = stage.getLandscape().getContentError();
		}
		boolean hasError = e != null;
		// The text counts as shown only while it has a parent; the field is created once and then
		// reused.
		boolean hasErrorTxt = myLandscapeErrorTxt != null && myLandscapeErrorTxt.parent != null;
		// Acts only when an error appears or clears, that is, when the shown state differs from
		// the error state.
		if (hasErrorTxt != hasError) {
			if (hasError) {
				if (myLandscapeErrorTxt == null) {
					myLandscapeErrorTxt = new TextField(myHost.stage.getUiManager().theme.getMediumFontStyle());
				}
				view.addChild(myLandscapeErrorTxt);
				// Both parts go through RsLocale, so the exception message is used as a
				// localization key.
				myLandscapeErrorTxt.setText(RsLocale.get("Landscape") + ": " + RsLocale.get(e.getMessage()));
			}
			else {
				if (myLandscapeErrorTxt != null) {
					view.removeChild(myLandscapeErrorTxt);
				}
			}
			invalidate();
		}
	}

	private void validateVisibility() {
		boolean hasContent = view.children.size() != 0;
		// For example, on a phone before the tutorial is complete, the panel stays hidden even
		// when it has content.
		boolean visible = hasContent && (DeviceProfile.isTv || OptionsGeneral.isTutorialComplete());
		view.setVisible(visible);
	}

	/**
	 * Each relayout also re-evaluates visibility, because children may have just been added or
	 * removed.
	 */
	private void invalidate() {
		view.invalidate();
		myHost.invalidate();
		validateVisibility();
	}

}
