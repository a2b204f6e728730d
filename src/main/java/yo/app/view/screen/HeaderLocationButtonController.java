/*
 * Shows the selected location's name as a tappable header button, with a geo-location arrow before
 * the name and, when the app's role is 1, a search icon after it, all in one horizontal flow
 * container wrapped by a LocationButton. The constructor subscribes to location-manager changes,
 * button motion and UI scheme changes, and dispose removes those three listeners. Location changes
 * are queued onto the header's thread, where update refreshes the arrow's visibility, the text and
 * the colors, then invalidates the layout. A completed tap leaves the initial-search highlight if
 * it is active and then dispatches onAction.
 */
package yo.app.view.screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.UiManager;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;

import yo.app.App;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class HeaderLocationButtonController {
	private App myApp;
	private RsFlowContainer myContainer;
	private LocationButton myView;
	private TextField myTxt;
	private Sprite myGeoLocationIcon;
	private Sprite mySearchIcon;
	/**
	 * The pressed look follows the finger: down presses, move keeps it only while isHit reports
	 * true, and up releases and calls action only on a hit. Events are ignored while the view is
	 * not interactive.
	 */
	private EventListener onMotionSignal = new EventListener() {
		@Override
		public void onEvent(Event event) {
			RsMotionEvent e = (RsMotionEvent)event;
			if (!myView.isInteractive()) return;
			
			if (e.isDown()) {
				onTouchBegan(e);
			} else if (e.isMove()) {
				onTouchMove(e);
			} else if (e.isUp()) {
				onTouchEnd(e);
			}
			
		}
	};
	
	
	private EventListener onSchemeChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateColor();
		}
	};
	
	private EventListener onLocationManagerChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// run the update on the header's thread
			myHeader.getThreadController().queueEvent(new Runnable() {

				@Override
				public void run() {
					update();
				}
				
			});
		}
	};
	
	private Header myHeader;
	
	public Signal onAction = new Signal();
	/**
	 * Set by enterInitialLocationSearchState and cleared when the next action exits it; while it
	 * is true, the default skin's highlight is running.
	 */
	private boolean myInitialLocationSearchState = false;

	public HeaderLocationButtonController(App app, Header header) {
		UiManager uiManager = app.getView().getStage().getUiManager();
		float s = uiManager.dpiScale;
		myApp = app;
		myHeader = header;
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		
		
		HorizontalLayout layout = new HorizontalLayout();
		layout.supportsRtl = true;
		layout.setVerticalAlign(2);
		// The gap scales with dpiScale, so a dpiScale of 2 gives a gap of 32 between the arrow,
		// the text and the search icon.
		layout.setGap(16 * s);
		layout.setPaddingRight(0 * s);
		layout.setPaddingLeft(0);
		
		myContainer = new RsFlowContainer(layout);
		myView = new LocationButton(myContainer);
		myView.name = "location-button";
		myView.setInteractive(true);
		myView.supportsRtl = true;
		
		// This replaces the zero left padding set above; with a dpiScale of 2, a tablet gets 208
		// and a phone gets 144.
		layout.setPaddingLeft(DeviceProfile.isTablet? (int) (104 * s) : (int) (72 * s));
		
		myGeoLocationIcon = new Sprite(atlas.createTexture ("geo-location-arrow"));
		myContainer.addChild(myGeoLocationIcon);
		
		myTxt = new TextField(myHeader.fontStyle);
		// Placeholder only; update, called later in the constructor, sets the real name.
		myTxt.setText("?");
		myView.txt = myTxt;
		
		// Caps the name's width; with a dpiScale of 2 the cap is 2000 on a tablet and 760 on a
		// phone.
		myTxt.setMaxWidth(DeviceProfile.isTablet ? (int) (1000 * s) : (int) (380 * s));
		
		myContainer.addChild(myTxt);
		
		if (myApp.getRole() == 1) {
			mySearchIcon = new Sprite(atlas.createTexture ("search"));
			myContainer.addChild(mySearchIcon);
			myView.searchIcon = mySearchIcon;
		}

		Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);
		update();
		myView.onMotion.add(onMotionSignal);
		
		uiManager.onSchemeChange.add(onSchemeChange);
	}
	
	public void dispose() {
		Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
		myView.onMotion.remove(onMotionSignal);
		UiManager uiManager = myApp.getView().getStage().getUiManager();
		uiManager.onSchemeChange.remove(onSchemeChange);
	}
	
	private void onTouchBegan(RsMotionEvent e) {
		myView.setPressed(true);
	}

	private void onTouchMove(RsMotionEvent e) {
		myView.setPressed(myView.isHit());
	}

	private void onTouchEnd(RsMotionEvent e) {
		myView.setPressed(false);
		if (myView.isHit()) action();
	}

	/**
	 * The annotation covers the checkSelfPermission call, which runs only behind the SDK_INT check
	 * below.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void update() {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		String selectedId = locationManager.getSelectedId();
		// The lookup uses the resolved id, while the raw selectedId is still used below to test
		// whether home is selected.
		String id = locationManager.resolveId(selectedId);
		LocationInfo info = LocationInfoCollection.geti().get(id);
		// The options dump is added to the message to help trace which location id had no info.
		// Without a home location there is no info to show yet.
		if (info == null && locationManager.getHomeId() != null) {
			throw new RuntimeException("info missing for locationId=" + id + ", options...\n" + Options.geti().toString());
		}

		// Before Android M there is no runtime permission check, so the permission counts as
		// granted.
		boolean canAccessLocationService = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canAccessLocationService = myApp.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		boolean isGeoLocation = Location.ID_HOME.equals(selectedId);
		// The arrow shows only when all four conditions hold: home is selected, the manager's
		// geo-location is enabled, Android geo-location is enabled and fine-location permission is
		// granted. Any false value hides it.
		myGeoLocationIcon.setVisible(!isGeoLocation ? false : !locationManager.isGeoLocationEnabled()? false : !locationManager.isAndroidGeoLocationEnabled()? false : canAccessLocationService);

		String name = info != null ? info.getName() : null;
		// Without a home id, the search prompt replaces any name, even one taken from info.
		if (locationManager.getHomeId() == null) {
			name = RsLocale.get("Tap to search for a location");
		}
		myTxt.setText(name);
		
		updateColor();
		
		myContainer.invalidate();
		myView.invalidate();
		myHeader.invalidate();
	}
	
	private void updateColor() {
		UiManager uiManager = myApp.getView().getStage().getUiManager();
		int color = uiManager.getSchemeInt("color");
		float alpha = uiManager.getSchemeFloat("alpha");
		myTxt.setColor(color);
		myTxt.setAlpha(alpha);
		// Icons stay white and fade to 70% of the scheme alpha, so an alpha of 1.0 gives 1.0 for
		// the text and 0.7 for the icons.
		myGeoLocationIcon.setColor(0xffffff);
		myGeoLocationIcon.setAlpha(alpha * 0.7f);
		if (mySearchIcon != null) {
			mySearchIcon.setColor(0xffffff);
			mySearchIcon.setAlpha(alpha * 0.7f);
		}
	}

	
	/**
	 * Logs a select_content analytics event, sets the flag and starts the highlight. The default
	 * skin is cast to AlphaSkin, so it must be one.
	 */
	public void enterInitialLocationSearchState() {
		Bundle b = new Bundle();
		b.putString("content_type", "step");
		b.putString("item_id", "enter_initial_location_search_state");
		Host.geti().firebaseAnalytics.logEvent("select_content", b);

		myInitialLocationSearchState = true;
		AlphaSkin skin = (AlphaSkin)myView.getDefaultSkin();
		skin.startHighlight();
		update();
	}
	
	/**
	 * Logs the exit event first, then returns early with a severe log if the highlight state was
	 * never entered.
	 */
	private void exitInitialLocationSearchState() {
		Bundle b = new Bundle();
		b.putString("content_type", "step");
		b.putString("item_id", "exit_initial_location_search_state");
		Host.geti().firebaseAnalytics.logEvent("select_content", b);

		if (!myInitialLocationSearchState) {
			D.severe("Not in highlight state");
			return;
		}

		myInitialLocationSearchState = false;
		AlphaSkin skin = (AlphaSkin)myView.getDefaultSkin();
		skin.stopHighlight();
		update();
	}

	/**
	 * The highlight is left before dispatching, so onAction listeners see the button already out
	 * of the initial search state.
	 */
	private void action() {
		if (myInitialLocationSearchState) {
			exitInitialLocationSearchState();
		}

		onAction.dispatch(null);
	}
	
	public LocationButton getView() {
		return myView;
	}
}
