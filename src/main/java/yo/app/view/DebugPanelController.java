/*
 * Builds and drives an on-screen debug panel. afterPreload subscribes to Options changes and runs
 * reflectOptions; each later change reruns it on the GL thread. dispose removes that subscription
 * and releases the sound pool. reflectOptions syncs the virtual-reality mode, which swaps in a
 * fixed debug clock, a summer season and bundled weather JSON. It also creates the button row
 * lazily the first time the panel is shown. The button listeners act on the landscape, the time
 * bar, the garbage collector, the tutorial or a precipitation picker dialog opened on the main
 * thread.
 */
package yo.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundPool;
import rs.lib.time.TimeUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

import yo.app.App;
import yo.app.R;
import yo.app.alarm.VillageAlarmProgram;
import yo.app.debug.DummyAdapter;
import yo.app.model.AppModel;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentWeatherController;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.timeBar.WeatherLayer;

public class DebugPanelController {

	private App myApp;

	private RsFlowContainer myView;

	private RsSoundPool mySoundPool;

	private RsMediaPlayer myMediaPlayer;

    /**
     * Bundled current-weather JSON, loaded and time-adjusted once by updateVirtualReality and
     * reused on later activations; myForecastForPromoJson follows the same rule.
     */
    private JSONObject myCurrentWeatherForPromoJson;

    private JSONObject myForecastForPromoJson;

    private String myTestSoundPath;

    /**
     * Last applied virtual-reality state; updateVirtualReality compares against it, so repeated
     * option events cause no rework.
     */
    private boolean myIsVirtualReality = false;
	
	public DebugPanelController(App app) {
		myApp = app;

        myTestSoundPath = "seagull1";
    }
	
	/**
	 * The listener added here is the one dispose removes, so dispose is expected after this call.
	 */
	public void afterPreload() {
		
		Options options = Options.geti();
		options.onChange.add(onOptionsChange);

        reflectOptions();
	}
	
	public void dispose() {
		Options options = Options.geti();
		options.onChange.remove(onOptionsChange);

		// The pool is created only when the panel is first shown, so it can still be null here.
		if (mySoundPool != null) {
            mySoundPool.dispose();
            mySoundPool = null;
        }
	}
	
	private EventListener onOptionsChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
            // The event only queues work; reflectOptions runs later on the GL thread, so panel and
            // model changes appear once that queue drains.
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    reflectOptions();
                }});
		}
	};
	
	private void reflectOptions() {
		AppScreen screen = myApp.getView().screen;
		
		// Checked on every call, whether or not the panel is visible.
		updateVirtualReality(OptionsDebug.isVirtualReality());

        if (OptionsDebug.isPanelVisible()) {
            // The first display creates the view and the sound pool together and attaches the view
            // to the top HUD. Later toggles only flip visibility, so the view is never added
            // twice.
            if (myView == null) {
                myView = createView();
                mySoundPool = new RsSoundPool(myApp.getSoundManager());
                screen.getTopHud().addChild(myView);
            }
            myView.setVisible(true);
        }
        else if (myView != null ) {
            myView.setVisible(false);
            // Hiding keeps the view and the sound pool alive for the next time the panel is shown.
            screen.invalidate();
        }
	}


	private void testAlarmProgram() {
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				new VillageAlarmProgram(myApp.getSoundManager()).start();
			}});
	}
	
	private void testSound() {
		// Builds a rooster clip name from the number RandomUtil.rangeInt(1, 3) returns,
		// zero-padded, and picks a random pan between -1 and 1. mySoundPool must already exist,
		// which holds only after the panel has been shown.
		int versionNo = RandomUtil.rangeInt(1, 3);
		String soundName = "rooster-" + StringUtil.zeroPad(versionNo);
		
		String path = "yolib/" + soundName;
		float pan = RandomUtil.rangeFloat(-1, 1);
		
		RsSoundPool.Sound sound = mySoundPool.requestSound(path);
		sound.loop = 0;
		sound.pan = pan;
		sound.volume = 1;
		
		sound.start();
	}

	private void testPoolSound(String path, float volume) {
		// Pooled paths are resolved under the yolib/ prefix, as in testSound.
		path = "yolib/" + path;
		
		RsSoundPool.Sound sound = mySoundPool.requestSound(path);
		sound.loop = 0;
		sound.pan = 0;
		sound.volume = volume;
		
		sound.start();
	}
	
	private void testStreamedSound(float volume) {
		String path = "yolib/rain_universal.ogg";
		// Plays the bundled rain stream, centred, at the given volume; the new player replaces
		// whatever myMediaPlayer held.
		myMediaPlayer = new RsMediaPlayer(myApp.getSoundManager(), path);
		myMediaPlayer.setVolume(volume);
		myMediaPlayer.setPan(0);
		myMediaPlayer.setPlay(true);
		myMediaPlayer.run(true);
	}
	
	private EventListener onTutorialAction = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// The tutorial swipe starts only once the tutorial atlas task exists; otherwise the
			// tap does nothing.
			if (myApp.tutorialAtlasTask != null) {
				myApp.getController().requestTutorialTimeSwipeController().start();
			}
		}
	};


    private EventListener onGarbageCollectorAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            D.p("Before System.gc()");
            System.gc();
        }
    };

    private EventListener onPrecipitationAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The dialog builds Android views, so it is opened from the main thread queue rather
            // than from the button's event callback.
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable(){
                @Override
                public void run() {
                    openPrecipitationDialog();
                }
            });
        }
    };

	private RsFlowContainer createView() {
		// The gap is multiplied by dpiScale, so button spacing keeps its physical size across
		// screen densities.
		float dpiScale = myApp.getView().getStage().getUiManager().dpiScale;
		HorizontalLayout layout = new HorizontalLayout();
		layout.setGap(10 * dpiScale);
		RsFlowContainer container = new RsFlowContainer(layout);
		container.name = "Debug Panel";
		RsButton button;
		
		// Every button repeats the same steps: init, label text, label align 1, listener, then add
		// to the row. Buttons enter the row in the order added.
		button = new RsButton();
		button.init();
		button.requestLabel().setText("Tu");
		button.requestLabel().align = 1;
		button.onAction.add(onTutorialAction);
		container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("GC");
        button.requestLabel().align = 1;
        button.onAction.add(onGarbageCollectorAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("pr");
        button.requestLabel().align = 1;
        button.onAction.add(onPrecipitationAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("a");
        button.requestLabel().align = 1;
        button.onAction.add(onSpawnAirplaneAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("b");
        button.requestLabel().align = 1;
        button.onAction.add(onToggleWeatherIconsAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("q");
        button.requestLabel().align = 1;
        button.onAction.add(onQAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("w");
        button.requestLabel().align = 1;
        button.onAction.add(onWAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("e");
        button.requestLabel().align = 1;
        button.onAction.add(onEAction);
        container.addChild(button);

        button = new RsButton();
        button.init();
        button.requestLabel().setText("r");
        button.requestLabel().align = 1;
        button.onAction.add(onRAction);
        container.addChild(button);

        return container;
	}

    private EventListener onSpawnAirplaneAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Forwards a fixed event name to the landscape, which decides what it means; the q, w,
            // e and r listeners below do the same with their own names.
            myApp.getView().screen.yostage.getLandscape().specialEvent("spawnAirplane");
        }
    };

    private EventListener onToggleWeatherIconsAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            WeatherLayer weatherLayer = myApp.getView().screen.getTimeBarController().getView().getWeatherLayer();
            // Flips the time bar's show-all-icons debug flag, so each tap undoes the previous one.
            weatherLayer.setDebugShowAllIcons(!weatherLayer.isDebugShowAllIcons());
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable(){
                @Override
                public void run() {

                }
            });
        }
    };

    private EventListener onQAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myApp.getView().screen.yostage.getLandscape().specialEvent("q");
        }
    };

    private EventListener onWAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myApp.getView().screen.yostage.getLandscape().specialEvent("w");
        }
    };

    private EventListener onEAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myApp.getView().screen.yostage.getLandscape().specialEvent("e");
        }
    };

    private EventListener onRAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myApp.getView().screen.yostage.getLandscape().specialEvent("r");
        }
    };

    public RsFlowContainer getView() {
		return myView;
	}

    public void openPrecipitationDialog() {
        Context context = myApp.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.debug_list_layout, null);
        final ListView list = content.findViewById(R.id.debug_list);
        // Each item's id becomes the precipitation intensity string. The exception is default,
        // which marks precipitation as not provided instead.
        DummyAdapter.Item[] items = {
                new DummyAdapter.Item("default", "default"),
                new DummyAdapter.Item("light", "light"),
                new DummyAdapter.Item("regular", "regular"),
                new DummyAdapter.Item("heavy", "heavy"),
        };
        DummyAdapter adapter = new DummyAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DummyAdapter.Item item = (DummyAdapter.Item)list.getAdapter().getItem(position);
                String type = item.id;
                AppModel model = myApp.getModel();
                MomentModel momentModel = model.getMomentModel();
                MomentWeatherController weatherController = momentModel.weatherController;
                // A debug Weather is created on the first pick and kept, so later picks edit the
                // same object.
                if (weatherController.getDebugWeather() == null) weatherController.setDebugWeather(new Weather());
                Precipitation p = weatherController.getDebugWeather().sky.precipitation;
                boolean isDefault = RsUtil.equal(type, "default");
                // default sets the error and leaves mode and intensity as they were. Any other
                // pick clears the error, forces snow and sets the intensity; for example, heavy
                // gives mode snow with intensity heavy.
                p.error = isDefault ? "notProvided" : null;
                if (!isDefault) {
                    p.mode = "snow";
                    p.intensity = type;
                }
                weatherController.invalidate();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateVirtualReality(boolean isVirtualReality) {
		// An unchanged state returns at once, so the clock, season and weather overrides are only
		// set or cleared on a real switch.
		if (myIsVirtualReality == isVirtualReality) return;
		myIsVirtualReality = isVirtualReality;
		
		AppModel model = myApp.getModel();
		Location location = model.getLocation();
		MomentModel momentModel = model.getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();
		
		if (!isVirtualReality) {
			// Switching off clears the four overrides the on path sets: debug GMT, season, current
			// weather and forecast. It then returns the moment to live time and reapplies the
			// model.
			TimeUtil.setDebugGmt(null);
			momentModel.moment.goLive();
			momentModel.moment.invalidateAll();
			momentModel.day.setDebugSeasonId(null);
			location.weather.current.metar.setDebugJson(null);
			location.weather.forecast.setDebugJson(null);
			momentModel.invalidateAll();
			momentModel.apply();
			return;
		}

		
		Date date = TimeUtil.clone(new Date(114, 3, 15, 7, 20, 0));
		// Converts the fixed local time to GMT by subtracting the whole-hour part of the zone; for
		// example, hour 7 in zone 3.5 gives 7 - 3 = 4.
		date.setHours(date.getHours() - (int)timeZone);
		TimeUtil.setDebugGmt(date);
		D.p("TimeUtil.debugGmt=" + date + ", timeZone=" + timeZone);

		momentModel.day.setDebugSeasonId(SeasonMap.SEASON_SUMMER);
		momentModel.moment.invalidateAll();
		momentModel.moment.apply();
		
		Date gmtNow = TimeUtil.createGmt();
		// Loaded from assets once. The start-time adjustment against gmtNow runs only on that
		// first load, and later activations reuse the adjusted object.
		if (myCurrentWeatherForPromoJson == null) {
			try {
                myCurrentWeatherForPromoJson = JsonUtil.loadFromAssets("weather/currentForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a load failure, the method returns with the clock and season overrides already
			// applied and myIsVirtualReality already true. Asking for true again then does nothing
			// until the mode is switched off.
			if (myCurrentWeatherForPromoJson == null) return;
			DebugWeatherUtil.adjustCurrentDomStartTime(myCurrentWeatherForPromoJson, gmtNow);
		}
		location.weather.current.metar.setDebugJson(myCurrentWeatherForPromoJson);

		
		if (myForecastForPromoJson == null) {
			try {
                myForecastForPromoJson = JsonUtil.loadFromAssets("weather/forecastForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (myForecastForPromoJson == null) return;
			DebugWeatherUtil.adjustForecastDomStartTime(myForecastForPromoJson, timeZone);
		}
		location.weather.forecast.setDebugJson(myForecastForPromoJson);
		// The moment model is invalidated and applied once, after both weather sources are set.
		momentModel.invalidateAll();
		momentModel.apply();
	}
	
}
