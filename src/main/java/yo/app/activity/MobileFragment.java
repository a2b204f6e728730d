/*
 * Hosts the phone main screen as a fragment. onCreateView builds the MobileApp and its GL surface,
 * the lifecycle callbacks are forwarded to it, and the fragment opens the native settings,
 * location, landscape, radar and sky eraser screens, then applies their results to the shared
 * location manager and options. Scene work is queued to the GL thread through
 * myApp.glThreadController, while dialogs, window flags and intents stay on the main thread, so
 * queued runnables check myIsDestroyRequested before touching the scene. Activity results, storage
 * permission results, alarm intents and launch requests that arrive before the app reports it has
 * started are kept in pending fields and replayed by afterAppStart. The fragment also rings,
 * snoozes and dismisses alarm clock instances, sends analytics events and builds support emails.
 */
package yo.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.alarms.AlarmKlaxon;
import com.android.deskclock.alarms.AlarmService;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;
import com.b.a.b_2;
import com.b.a.e;
import com.b.a.f;
import com.b.a.g;
import com.b.a.j;
import com.b.a.m;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.FileUtil;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.R;
import yo.app.activity.guide.GuideController;
import yo.app.activity.guide.TutorialTimeSwipeController;
import yo.app.alarm.AlarmProgram;
import yo.app.alarm.VillageAlarmProgram;
import yo.app.model.AppModel;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.FpsViewController;
import yo.app.view.screen.AlarmPromptController;
import yo.app.view.screen.TopHud;
import yo.host.Host;
import yo.host.model.GoogleGeoLocationMonitor;
import yo.host.model.HostModel;
import yo.host.model.LicenseManager;
import yo.host.model.Version;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsAlarmClock;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsNotification;
import yo.host.model.options.OptionsSound;
import yo.host.model.options.OptionsWeather;
import yo.host.ui.FiveStarDialogController;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.ui.YoActivityUtil;
import yo.host.ui.alarm.AlarmListActivity;
import yo.host.ui.alarm.RingtonePickerActivity;
import yo.host.ui.location.LocationGlobalContext;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.YoLibrary;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.GeoLocationMonitor;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.radar.RadarActivity;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.skyeraser.activity.SkyEraserActivity;

public class MobileFragment extends MainFragment {
	public static final String ACTION_PREVIEW = "preview";
	/**
	 * Request codes for startActivityForResult, dispatched by the switch in handleActivityResult;
	 * RC_CONNECTION_FAILURE_RESOLUTION is used only by the connection error handler.
	 */
	public static final int RC_LOCATION_ORGANIZER = 1;
	public static final int RC_LOCATION_SEARCH = 2;
	public static final int RC_LANDSCAPE_ORGANIZER = 3;
	public static final int RC_OPTIONS = 4;
	public static final int RC_LIVE_WALLPAPER_PICKER = 7;
	public static final int RC_SKY_ERASER = 8;
	public static final int RC_LOCATION_PROPERTIES = 9;
	public static final int RC_RADAR = 10;
	public static final int RC_CONNECTION_FAILURE_RESOLUTION = 6;
	/**
	 * Permission request codes, routed by onRequestPermissionsResult; they are a separate space
	 * from the RC_ codes, so PRC_ATOMIC_LOCATION_PERMISSION sharing the value 1 with
	 * RC_LOCATION_ORGANIZER does not clash.
	 */
	public static final int PRC_ATOMIC_LOCATION_PERMISSION = 1;
	public static final int PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION = 2;
	public static final int PRC_GET_ACCOUNTS = 3;

	/**
	 * Delay after the last touch on the GL view before onSystemUiAutoHideTick reapplies the
	 * immersive mode flags and hides the system bars again.
	 */
	private static final long SYSTEM_UI_AUTO_HIDE_MS = 5000;

	/**
	 * Matches an http URL whose path begins with /weather on any host; group 1 is the host and
	 * group 2 the rest. Only a full match lets handleIntent take the location_id query parameter.
	 */
	private static final Pattern WEATHER_PAGE_REGEXP = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE);

	private RelativeLayout myMainContentLayout;
	protected MobileApp myApp;

        /**
         * Created lazily in acquireAlarmWakeLock and dropped in releaseAlarmWakeLock, so a ringing
         * alarm keeps the screen on until it is snoozed or dismissed.
         */
        private PowerManager.WakeLock myAlarmWakeLock;

        /**
         * Alarm that is ringing now: set by handleAlarmIntentAfterAppStart and cleared by
         * snoozeAlarm or dismissAlarm; onPause snoozes the alarm while this is set.
         */
        private AlarmInstance myAlarmInstance;
        /**
         * Alarm intent kept while the app is still starting, replayed by afterAppStart when
         * myIsAlarmIntentPending is set.
         */
        private Intent myAlarmIntent;
        /**
         * Non-null only while the scene's own alarm program rings; stopAlarmSound uses it to
         * choose between stopping that program and stopping AlarmKlaxon.
         */
        private AlarmProgram myAlarmProgram;

	private FpsViewController myFpsViewController;
	private GuideController myGuideController;
	private OverflowMenuController myOverflowMenuController;
	private ShareController myShareController;
	private RedeemController myRedeemController;
	private RestorePrivilegesController myRestorePrivilegesController;
	private FiveStarDialogController myFiveStarDialogController;
	private PermissionCallback myLocationPermissionCallback;
	private PermissionCallback myStoragePermissionCallback;

	private GoogleApiClient myGoogleApiClient;
	private com.google.android.gms.appindexing.Action myAppIndexAction;
	/**
	 * Location id of the page now registered with App Indexing; updateAppIndexPage compares
	 * against it to avoid restarting the same page.
	 */
	private String myAppIndexPageLocationId;

	private Timer myHideSystemUiTimer;
	private MyBatchListener myBatchListener = new MyBatchListener();
	private MyConnectionErrorHandler connectionErrorHandler = new MyConnectionErrorHandler();
	/**
	 * Set near the end of the normal onCreateView path; the lifecycle callbacks test it and skip
	 * their work when the launch was aborted.
	 */
	private boolean myIsLaunched = false;
	private boolean myWindowHasFocus = false;
	/**
	 * Set once the app reports it has started; before that, alarm intents and asked requests are
	 * stored rather than handled.
	 */
	private boolean myAppStarted = false;
	private boolean myIsSharePending;
	/**
	 * Pending request to show a location, day or time. handleIntent fills these four fields, and
	 * processAskedRequest consumes them once on the GL thread.
	 */
	private boolean myIsAskPending = false;
	private String myAskedLocationId = null;
	private Date myAskedDate = null;
	private Date myAskedTime = null;
	/**
	 * True when an alarm intent arrived before start; afterAppStart then handles myAlarmIntent.
	 */
	private boolean myIsAlarmIntentPending = false;
	/**
	 * Separate start flags for each thread. Results that arrive before myIsStartedInMainThread are
	 * deferred, and onDestroy unregisters the GL-side listeners only if myIsStartedInGlThread is
	 * set.
	 */
	private boolean myIsStartedInMainThread = false;
	private boolean myIsStartedInGlThread = false;
	/**
	 * True between onPostResume and onPause; options results that arrive outside that window wait
	 * in myPendingOptionsResultCode.
	 */
	private boolean myIsActivityStateOk = false;
	/**
	 * -1 means no options result is waiting.
	 */
	private int myPendingOptionsResultCode = -1;
	/**
	 * -2 means no storage result is waiting; it lies outside the two grant values
	 * PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1).
	 */
	private int myPendingStorageResult = -2;
	/**
	 * Holds only the latest result that arrived before start; a second early result overwrites the
	 * first.
	 */
	private ActivityResult myPendingActivityResult;
	/**
	 * -1 means no Play services error code is waiting to be shown.
	 */
	private int myPendingConnectionErrorCode = -1;
	/**
	 * Number of native screens opened through onBeforeNativeUiOpen whose pause has not yet been
	 * consumed in onPause.
	 */
	private int myChildActivityCount = 0;
	private int myOnCreateViewCounter = 0;
	private boolean myIsAlarmRinging = false;
	/**
	 * Info of the scene's location, refreshed on the GL thread by onLocationChange;
	 * openRadarActivity reads it for the map position, and getLastLocationInfo exposes it.
	 */
	private LocationInfo myLastLocationInfo;

	private EventListener onAfterLaunchWaitScreenShown = new EventListener() {
		@Override
		public void onEvent(Event event) {
			afterLaunchWaitScreenShown();
		}
    	
    };
	
	/**
	 * Sets myAppStarted before afterAppStart runs, so intents arriving from then on are handled
	 * directly.
	 */
	private EventListener onAfterAppStart = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myAppStarted = true;
			afterAppStart();
		}
		
	};

	private EventListener onAfterFadeIn = new EventListener() {
		@Override
		public void onEvent(Event event) {
		}
	};

	private EventListener onConfigurationChanged = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myApp.onConfigurationChanged();
		}
	};

	/**
	 * Each touch on the GL view restarts the countdown, so the bars hide again
	 * SYSTEM_UI_AUTO_HIDE_MS after the last touch rather than the first.
	 */
	private EventListener onViewTouch = new EventListener() {
	    	
	    	@Override
	    	public void onEvent(Event e)
	    	{
	    		myHideSystemUiTimer.reset();
	    		myHideSystemUiTimer.start();
	    	}
	};


	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			reflectOptions();
		}
	};

	/**
	 * A change in the location manager moves the indexed page to the new selection and turns
	 * following of the device position on or off.
	 */
	private EventListener onLocationManagerChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			updateAppIndexPage();
			updateGeoLocationFollowing();
		}

	};

	/**
	 * Removes itself first, so the next prompt run adds one fresh listener. The result is read on
	 * the calling thread, then the work switches to the UI thread because snoozing and dismissing
	 * change window flags and send broadcasts.
	 */
	private EventListener onAlarmPromptFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			AlarmPromptController pc = myApp.getView().screen.getAlarmPromptController();
			pc.onFinish.remove(onAlarmPromptFinish);
			final int result = pc.result;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (myIsDestroyRequested) return;
					// 1 - snooze, 2 - dismiss
					if (result == 1) {
						snoozeAlarm();
						// Snoozing also closes the activity, while dismissing leaves the main
						// screen open.
						getActivity().finish();
					} else if (result == 2) {
						dismissAlarm();
					}
				}
			});
			
		}

	};
	
	/**
	 * When the weather cache runs out of memory, asks for storage permission so the cache file can
	 * be copied out and mailed; a refusal only shows a toast.
	 */
	private EventListener onWeatherCacheOutOfMemory = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			requestExternalStoragePermission(new PermissionCallback() {
				
				@Override
				public void onResult(boolean result) {
					if (!result) {
						Toast.makeText(getActivity(),
							"Please give the permission to help us find the problem.",
							Toast.LENGTH_SHORT).show();
					} else {
						sendWeatherCache();
					}
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		D.p("MainActivity.onCreate(), action=" + getActivity().getIntent().getAction());
		
		// Inflated first so that the early return for a broken platform still has a fragment to
		// attach the dialog to.
		myView = inflater.inflate(R.layout.mobile_root_fragment, container, false);

		DeviceProfile.isTv = false;

		// Runs before myApp exists and while myAppStarted is still false, so an alarm intent is
		// stored for afterAppStart and the asked location, date and time stay pending.
		handleIntent(getActivity().getIntent());

		// Built here, connected only in onStart and disconnected in onStop.
		myGoogleApiClient = new GoogleApiClient.Builder(getActivity())
			.addApi(com.google.android.gms.appindexing.AppIndex.API).build();
            
		getActivity().getWindow().setBackgroundDrawable(null);
		
		// Paired with the removal at the start of onDestroy, which runs even when the launch was
		// aborted.
		WeatherManager.geti().getCache().onOutOfMemoryError.add(onWeatherCacheOutOfMemory);

		analyticsOnCreate();

		// On this path no view is returned and myIsLaunched stays false, so onStart(), onStop(),
		// onPause(), onResume() and onWindowFocusChanged() return early and onDestroy() skips the
		// teardown.
		if (Host.geti().poorAndroidException != null) {
			openPoorAndroidDialog(Host.geti().poorAndroidException);
			return null;
		}
		
		// Counts creations to log a repeated one; creation continues either way.
		myOnCreateViewCounter++;
		if (myOnCreateViewCounter > 1) {
			D.severe("MainActivity.onCreate() called more than 1 time, count=" + myOnCreateViewCounter);
		}

		// Beta store builds register for in-app update checks.
		if (Version.STORE == HostModel.Store.BETA) {
            if (!"beta".equals("development")) {
                hockeyCheckForUpdates();
            }
		}

		// These three controllers are created for every normal launch, and onDestroy disposes them
		// without null checks.
		myOverflowMenuController = new OverflowMenuController(this);
		myShareController = new ShareController(this);
		myFiveStarDialogController = new FiveStarDialogController(this);

		myMainContentLayout = myView.findViewById(R.id.main_content);

		if (D.debug) {
		}

		myApp = new MobileApp(this);
		myApp.onCreate();

		((MainActivity) myApp.getFragment().getActivity()).onConfigurationChanged.add(onConfigurationChanged);
		
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
	        
		// myApp must already exist here, because updateSound sets the volume on its sound manager.
		updateSound();

		// Hardware volume keys adjust the music stream while this activity is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// The cast assumes that the monitor, when present, is the Google implementation; onDestroy
		// clears the handler again.
		GoogleGeoLocationMonitor glm = (GoogleGeoLocationMonitor)locationManager.getGeoLocationMonitor();
		if (glm != null) {
			glm.setConnectionErrorHandler(connectionErrorHandler);
		}
		
		// An explicit locationId extra selects that location. Otherwise, if the app was last
		// destroyed longer ago than RESET_TO_HOME_TIMEOUT_MS, the selection returns to home; with
		// no stored timestamp nothing changes.
		String locationId = getActivity().getIntent().getStringExtra("locationId");
		if (locationId != null) {
			locationManager.setSelectedId(locationId);
			locationManager.apply();
			Options.geti().invalidate();
		}
		else {
			Date appDestroyTimestamp = OptionsGeneral.getAppDestroyTimestamp();
			if (appDestroyTimestamp != null) {
				// For example, a destroy at 10:00 and a relaunch at 12:00 give an age of 7,200,000
				// ms, which is then compared with the timeout.
				long ageMillis = new Date().getTime() - appDestroyTimestamp.getTime();
				if (ageMillis > App.RESET_TO_HOME_TIMEOUT_MS) {
					locationManager.setSelectedId(Location.ID_HOME);
					locationManager.apply();
					Options.geti().invalidate();
				}
			}
		}

		// One timer drives the auto-hide; onViewTouch restarts it, and it is first started in
		// afterAppStart.
		myHideSystemUiTimer = new Timer(SYSTEM_UI_AUTO_HIDE_MS, 1);
		myHideSystemUiTimer.onTick.add(onSystemUiAutoHideTick);

		// Set only after every object used by the lifecycle callbacks has been created.
		myIsLaunched = true;

		// Read by analyticsOnCreate before this increment, so the analytics count excludes the
		// current launch.
		int launchCount = OptionsGeneral.getLaunchCount();
		OptionsGeneral.setLaunchCount(launchCount + 1);

		// Applies the current options once now; later changes arrive through onOptionsChange.
		reflectOptions();
		Options.geti().onChange.add(onOptionsChange);

		// Launch listeners are added before preload starts, so no launch event is missed.
		myApp.onAfterLaunchWaitScreenShown.add(onAfterLaunchWaitScreenShown);
		myApp.onAfterFadeIn.add(onAfterFadeIn);
		myApp.onAfterStart.add(onAfterAppStart);
		myApp.preload(myMainContentLayout);
		
		return myView;
	}
	
	@Override
	public void onDestroy() {
		// Set first so that runnables already queued on the GL thread and pending UI callbacks see
		// it and return.
		myIsDestroyRequested = true;
		D.p("MainActivity.onDestroy()");
		WeatherManager.geti().getCache().onOutOfMemoryError.remove(onWeatherCacheOutOfMemory);
		if (HostModel.isFree()) {
			b_2.c(getActivity());
		}
		
		// The teardown runs only when onCreateView completed the launch.
		if (myIsLaunched) {
			myApp.onAfterLaunchWaitScreenShown.remove(onAfterLaunchWaitScreenShown);
			myApp.onAfterStart.remove(onAfterAppStart);
			GoogleGeoLocationMonitor glm = (GoogleGeoLocationMonitor)Host.geti().getModel().getLocationManager().getGeoLocationMonitor();
			if (glm != null) {
				glm.setConnectionErrorHandler(null);
			}
	
			Options.geti().onChange.remove(onOptionsChange);
	
			// Deletes cached picture landscapes that no location uses any more, before the
			// timestamp and options are saved.
			purgePictureLandscapes();

			// The next onCreateView reads this timestamp to decide whether to return to home.
			OptionsGeneral.setAppDestroyTimestamp(new Date());
			Options.geti().apply();
	
			if (myGuideController != null) {
				myGuideController.dispose();
				myGuideController = null;
			}
	
			myHideSystemUiTimer.onTick.remove(onSystemUiAutoHideTick);
			myHideSystemUiTimer = null;
	
			myOverflowMenuController.dispose();
			myOverflowMenuController = null;
	
			myShareController.dispose();
			myShareController = null;
			
			myFiveStarDialogController.dispose();
			myFiveStarDialogController = null;
	
			if (myFpsViewController != null) {
				myFpsViewController.dispose();
				myFpsViewController = null;
			}
			
			// The GL view loses the touch listener and leaves the layout before myApp is disposed.
			AppGLSurfaceView surfaceView = myApp.getView().glView;
			surfaceView.onTouch.remove(onViewTouch);
			
			myMainContentLayout.removeView(surfaceView);
			
			// The GL-side listeners exist only if glAfterAppStart ran; the location info is
			// captured once more before unregistering.
			if (myIsStartedInGlThread) {
				Location location = myApp.getModel().getLocation();
				myLastLocationInfo = location.getInfo();
				location.onChange.remove(onLocationChange);
				myApp.getView().screen.getHeaderController().getLocationButtonController().onAction.remove(onLocationButtonAction);
			}
			((MainActivity) myApp.getFragment().getActivity()).onConfigurationChanged.remove(onConfigurationChanged);
	
			myApp.dispose();
			myApp = null;
		}
		super.onDestroy();
	}


	@Override
	public void onNewIntent(Intent intent) {
		D.p("MainActivity.onNewIntent(), action=" + intent.getAction());
		if (HostModel.EDITION == HostModel.Edition.FREE) {
			b_2.a(getActivity(), intent);
		}
		// Replaces the activity intent, so afterAppStart and later getIntent calls see the new
		// one.
		getActivity().setIntent(intent);
		handleIntent(intent);
		// Before start, afterAppStart handles the asked request and the notification origin itself
		// from the stored intent.
		if (myAppStarted) {
			processAskedRequest();
			String action = intent.getAction();
			if(Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
				String origin = intent.getStringExtra("origin");
				if (RsUtil.equal(origin, "firebase-notification")) {
					processFirebaseNotification(intent);
				}
			}
		}
	}
	
	private void handleIntent(Intent intent) {
		D.p("MainActivity.handleIntent(), intent: " + intent);

        // A null intent only re-arms the alarms.
        if (intent == null) {
            AlarmInitReceiver.armAlarms(getActivity());
            return;
        }

        // Alarm clock ringing
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equalsIgnoreCase(intent.getAction())) {
	        acquireAlarmWakeLock();
	        if (!myAppStarted) {
	        	myIsAlarmIntentPending = true;
	        	myAlarmIntent = intent;
	        }
	        else {
	        	handleAlarmIntentAfterAppStart(intent);
	        }
			return;
        }
		// Every other intent re-arms the alarms and starts a new asked request; when both date and
		// time come out null, processAskedRequest returns the scene to live time.
		AlarmInitReceiver.armAlarms(getActivity());
		myIsAskPending = true;
		myAskedLocationId = intent.getStringExtra("locationId");
		String dateString = intent.getStringExtra("date");
		myAskedDate = TimeUtil.parseIsoDate(dateString);
		String timeString = intent.getStringExtra("time");
		myAskedTime = TimeUtil.parseIsoDateAndTime(timeString);

		String action = intent.getAction();
		String url = intent.getDataString();
		// A view intent for an http weather page replaces the locationId extra with its
		// location_id query parameter; other links keep the extra.
		if (Intent.ACTION_VIEW.equals(action) && url != null && url.indexOf("http://") == 0) {
			Uri uri = Uri.parse(url);
			Matcher m = WEATHER_PAGE_REGEXP.matcher(url);
			if (m.matches()) {
				String locationId = uri.getQueryParameter("location_id");
				if (locationId != null) {
					myAskedLocationId = locationId;
				}
			}
		}

		// Referrer tracking: web referrers and one search app package each send an analytics
		// event; other packages send nothing.
		Uri referrer = getReferrerCompatible(intent);
		if (referrer != null && referrer.getScheme() != null) {
			Tracker tracker = Host.geti().getTracker();
			if (referrer.getScheme().equals("http") || referrer.getScheme().equals("https")) {
			    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
			                .setCategory("External links")
			                .setAction("web")
			                .build()
			        );
			} else if (referrer.getScheme().equals("android-app")) {
			    // An Android package name.
				String referrerPackage = com.google.android.gms.appindexing.AndroidAppUri.newAndroidAppUri(referrer).getPackageName();
				if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
				    // Referrer is Google Search.
				    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				                .setCategory("External links")
				                .setAction("Google app")
				                .build()
				        );
				} else if ("com.google.appcrawler".equals(referrerPackage)) {
				    // Referrer is Apps Indexing Crawler.
				}
			}
		}
  }

	private void afterLaunchWaitScreenShown() {
		// Hides the splash view once the wait screen is up.
		myView.findViewById(R.id.splash_view).setVisibility(View.GONE);
		// The status bar stays visible only if its option is on and either the device runs KitKat
		// or newer or immersive mode is off; otherwise the window goes fullscreen.
		// updateImmersiveMode then sets the view flags on top.
		if (OptionsGeneral.isStatusBarVisible() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || !OptionsGeneral.isImmersiveModeEnabled())) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// setFlags keeps only the bits of its first argument that fall inside the mask, and
			// FLAG_FULLSCREEN is outside FLAG_FORCE_NOT_FULLSCREEN, so this call clears the force
			// flag.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
		}
		else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		updateImmersiveMode();
	}
	
	public void afterAppStart()
	{
		if (myIsDestroyRequested) {
			return;
		}
		
		myFpsViewController = new FpsViewController(this);
		myFpsViewController.start();
		
		myAppStarted = true;
		// From here on, activity results and storage permission results are handled directly
		// instead of being stored.
		myIsStartedInMainThread = true;
		myHideSystemUiTimer.start();
		// Replays the stored activity result with isNativeUiClosed false, so afterNativeUi is not
		// called for it.
		if (myPendingActivityResult != null) {
			handleActivityResult(myPendingActivityResult.getRequestCode(), myPendingActivityResult.getResultCode(), myPendingActivityResult.getIntent(), false);
		}
		// Replays a stored storage result by comparing the raw grant value with
		// PERMISSION_GRANTED.
		if (myPendingStorageResult != -2) {
			onAtomicStoragePermission(myPendingStorageResult == PackageManager.PERMISSION_GRANTED);
		}
		
		AppGLSurfaceView surfaceView = myApp.getView().glView;
		surfaceView.onTouch.add(onViewTouch);

		// Handles the launching intent's request now that the scene exists.
		processAskedRequest();

		// A launch from a Firebase notification carries the origin extra, and its offer is shown
		// once the app has started.
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		if(Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
			String origin = intent.getStringExtra("origin");
			if (RsUtil.equal(origin, "firebase-notification")) {
				processFirebaseNotification(intent);
			}
		}

		myGuideController = new GuideController(this);
		myGuideController.afterAppStart();

		// The GL-side registration runs in glAfterAppStart on the GL thread.
		myApp.glThreadController.queueEvent(new Runnable() {

			@Override
			public void run() {
				glAfterAppStart();
			}
			
		});

		// A pending alarm takes the place of the edition conflict alert, so at most one of them
		// happens at launch.
		if (myIsAlarmIntentPending) {
			handleAlarmIntentAfterAppStart(myAlarmIntent);
		}
		else if (HostModel.EDITION == HostModel.Edition.UNLIMITED && !D.debug && RsAndroidUtil.isPackageInstalled(getActivity(), "yo.app.free")) {
			YoActivityUtil.openUnlimitedVsFreeConflictAlert(getActivity());
		}
	}
	
	private void glAfterAppStart() {
		
		if (myIsDestroyRequested) {
			return;
		}

		// Marks the GL side as started, so onDestroy knows to unregister these listeners.
		myIsStartedInGlThread = true;
		Location location = myApp.getModel().getLocation();
		myLastLocationInfo = myApp.getModel().getLocation().getInfo();
		location.onChange.add(onLocationChange);
		myApp.getView().screen.getHeaderController().getLocationButtonController().onAction.add(onLocationButtonAction);
		
		// In clean-screen screenshot mode, a tap on the stage reveals the HUD when it is
		// collapsed.
		myApp.getController().onSingleStageTap = new Runnable() {
			
			@Override
			public void run() {
				TopHud hud = myApp.getView().screen.getTopHud();
				if (D.SCREEN_SHOOTING_CLEAN_SCREEN && !hud.isExpanded()) {
					hud.revealSwipe();
				}
			}
		};
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		D.p("MainActivity.onStart()");
		if (!myIsLaunched) return;

		myApp.onStart();
		if (HostModel.isFree()) {
			b_2.a_2.a((f)myBatchListener);
			b_2.a_2.a((e)myBatchListener);
			b_2.a(getActivity());
		}

		// The index client connects before updateAppIndexPage starts a page with it.
		myGoogleApiClient.connect();

		updateAppIndexPage();

		// The listener registration and the geo following are undone in onStop.
		Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);
		updateGeoLocationFollowing();

	}

	@Override
	public void onStop()
	{
		D.p("MainActivity.onStop()");
		// An aborted launch still needs the superclass call.
		if (!myIsLaunched) {
			super.onStop();
			return;
		}
		myApp.onStop();

		if (HostModel.isFree()) {
			b_2.b(getActivity());
		}

		Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
		GeoLocationMonitor monitor = Host.geti().getModel().getLocationManager().getGeoLocationMonitor();
		// Stops following the device position while the screen is not visible.
		if (monitor != null) monitor.setFollowing(false);

		// Ends the indexed page before the client disconnects; endCurrentAppIndexAction also
		// clears the stored location id, so onStart registers the page again.
		if (myAppIndexAction != null) {
			endCurrentAppIndexAction();
		}

		myGoogleApiClient.disconnect();

		super.onStop();
	}

	@Override
	public void onPause()
	{
		D.p("MainActivity.onPause()");
	
		super.onPause();

		if (!myIsLaunched || myIsDestroyRequested) {
			return;
		}
		
		// Options results that arrive from here until onPostResume are stored instead of handled.
		myIsActivityStateOk = false;

		Tracking.stopUsage(getActivity());

		// Set before updateSound so the volume is forced to zero.
		myIsPaused = true;

		updateSound();

		myApp.onPause();

		// skipped while the app is preloading
		if (!myApp.isPreloading()) {
			myAskedLocationId = null;
			myAskedDate = null;
			myAskedTime = null;

			// Leaving the screen while an alarm rings snoozes it and cancels the prompt on the GL
			// thread.
			if (myAlarmInstance != null) {
				releaseAlarmWakeLock();
				snoozeAlarm();

				myApp.glThreadController.queueEvent(new Runnable() {

					@Override
					public void run() {
						if (myIsDestroyRequested) return;
						AlarmPromptController pc = myApp.getView().screen.getAlarmPromptController();
						if (pc.isRunning()) {
							pc.cancel();
						}
					}
				});
			}
			// Each native screen opened through onBeforeNativeUiOpen absorbs one pause. For
			// example, opening settings raises the count to 1, and the next onPause lowers it to 0
			// without starting the reset timers; a later pause at 0 counts as the application
			// pausing.
			if (myChildActivityCount == 0) {
				onApplicationPause();
			} else {
				myChildActivityCount--;
			}

			// Writes the platform HTTP response cache to disk while the app goes to the
			// background.
			flushHttpCache();
		}
	}

	private void onApplicationPause() {
		D.p("onApplicationPause()");
		
		// Starts the timers that later return the scene to live time and to the home location.
		myApp.startResetToLiveTimer();

		myApp.startResetToHomeTimer();
	}

	@Override
	public void onResume()
	{
		D.p("MainActivity.onResume()");

		super.onResume();

		if (!myIsLaunched || myIsDestroyRequested) {
			return;
		}

		Tracking.startUsage(getActivity());
		// Release builds register the crash report check on each resume.
		if (Version.RELEASE) {
			hockeyCheckForCrashes();
		}

		// Only a resume that follows a pause handled in onPause restores the sound, the asked
		// request, a waiting share and the immersive flags.
		if (myIsPaused) {

			myIsPaused = false;
	
			myApp.onResume();
			updateSound();
			if (myAppStarted) {
				processAskedRequest();
			}
			if (myIsSharePending) {
				myIsSharePending = false;
				getShareController().share();
			}

			updateImmersiveMode();
		}
	}

	private void reflectOptions() {
		// Reapplies the state that depends on options: the sound volume and the system UI flags.
		updateSound();
		updateImmersiveMode();
	}

    private void acquireAlarmWakeLock() {
		D.p("acquireAlarmWakeLock()");
		// Window flags turn the screen on, keep it on and show the activity over the keyguard.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        PowerManager powerManager = (PowerManager) getActivity().getApplicationContext().getSystemService(
                Context.POWER_SERVICE);

        // Reuses an existing lock and acquires it only when it is not held, so repeated alarm
        // intents do not stack acquisitions.
        if (myAlarmWakeLock == null) {
            D.p("acquireWakeLock(): creating wake lock ...");
            myAlarmWakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, 
                    getActivity().getClass().getSimpleName());
        }

        if (!myAlarmWakeLock.isHeld()) {
            myAlarmWakeLock.acquire();
        }
    }

    private void releaseAlarmWakeLock() {
        D.p("releaseAlarmWakeLock()");
		// Clears the same window flags that acquireAlarmWakeLock added; the lock is released and
		// dropped only if it is held.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if (myAlarmWakeLock != null && myAlarmWakeLock.isHeld()) {
            myAlarmWakeLock.release();
        	myAlarmWakeLock = null;
        }
    }

	private void processAskedRequest() {
		// Consumes the pending request once. The fields are copied to finals first, because
		// onPause may clear them before the GL thread runs.
		if (myIsAskPending) {
			myIsAskPending = false;
			final String locationId = myAskedLocationId;
			final Date date = myAskedDate;
			final Date time = myAskedTime;

			myApp.glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					if (myIsDestroyRequested) return;
					Moment t = myApp.getModel().getMomentModel().moment;
				// A date wins over a time; with neither, the moment returns to live time.
				if (date != null) {
					t.setLocalDay(date);
				}
				else if (time != null) {
					t.setLocalTime(time);
				}
				else {
					t.goLive();
				}
				t.apply();
					// Switches location only when it differs from the resolved current one, so the
					// same location is not loaded again.
					if (locationId != null && !RsUtil.equal(myApp.getModel().getLocation().getResolvedId(), locationId)) {
						myApp.atomicSelectLocation(locationId, false);
					}
				}
			});
		}
	}

	public void updateSound() {
		// The option volume applies while resumed; while paused the volume is 0 whatever the
		// option says.
		float volume = OptionsSound.getVolume();
		if (myIsPaused) volume = 0;
		myApp.getSoundManager().setVolume(volume);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		D.p("onWindowFocusChanged(), hasFocus=" + hasFocus);
		// Focus is recorded before the launch check, so it is known even for an aborted launch.
		myWindowHasFocus = hasFocus;
		if (!myIsLaunched) return;
		updateSound();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results before start are kept in myPendingActivityResult and handled by afterAppStart.
		if (myIsStartedInMainThread) {
			handleActivityResult(requestCode, resultCode, intent, true);
		}
		else {
			if (myPendingActivityResult != null) {
				D.severe("onActivityResult(), myPendingActivityResult is not null, overwritten");
			}
			myPendingActivityResult = new ActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public void onPostResume() {
		// Handles an options result stored while the state was not OK, then shows a connection
		// error kept while paused.
		myIsActivityStateOk = true;
		if (myPendingOptionsResultCode != -1) {
			processOptionsResult(myPendingOptionsResultCode);
			myPendingOptionsResultCode = -1;
		}
		connectionErrorHandler.showPendingConnectionErrorFragment();
	}
	
	private void handleActivityResult(int requestCode, int resultCode, Intent intent, boolean isNativeUiClosed) {
		// Without a GL thread controller the result is dropped and logged.
		if (myApp.glThreadController == null) {
			D.severe("glThreadController is null, skipped");
			return;
		}

		// For the organizer, search, landscape and options results the data is applied first, then
		// the closing of the native UI is signalled, then any stored exception is thrown. Sky
		// eraser and location properties signal the closing before applying their data.
		switch (requestCode) {
		case RC_LOCATION_ORGANIZER:
			onLocationOrganizerFinish(resultCode, intent);
			if (isNativeUiClosed) afterNativeUi();
			throwDelayedException();
			break;
		case RC_LOCATION_SEARCH:
			onLocationSearchFinish(resultCode, intent);
			if (isNativeUiClosed) afterNativeUi();
			throwDelayedException();
			break;
		case RC_LANDSCAPE_ORGANIZER:
			onLandscapeOrganizerFinish(resultCode, intent);
			if (isNativeUiClosed) afterNativeUi();
			throwDelayedException();
			break;
		case RC_RADAR:
			if (isNativeUiClosed) afterNativeUi();
			break;
		case RC_OPTIONS:
			onOptionsFinish(resultCode, intent);
			if (isNativeUiClosed) afterNativeUi();
			throwDelayedException();
			break;
		case RC_LIVE_WALLPAPER_PICKER: 
			D.p("onLiveWallpaperPickerFinish(), resultCode=" + resultCode);
			break;
		case RC_SKY_ERASER:
			if (isNativeUiClosed) afterNativeUi();
			onSkyEraserFinish(intent);
			break;
		case RC_LOCATION_PROPERTIES:
			if (isNativeUiClosed) afterNativeUi();
			onLocationPropertiesFinish(intent);
			break;
		}
	}

	private void throwDelayedException() {
		// Rethrows an exception recorded earlier, either at launch or while parsing the timezone
		// offset, on the main thread after a native screen returns; the launch exception is
		// checked first.
		if (Host.geti().launchException != null) {
			throw new RuntimeException(Host.geti().launchException);
		}
		if (TimeUtil.parsedTimezoneOffsetException != null) {
			throw TimeUtil.parsedTimezoneOffsetException;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, is ignored, and any stored
		// callback stays set.
		if(grantResults.length == 0) return;
		switch (requestCode) {
		case PRC_ATOMIC_LOCATION_PERMISSION:
			if (myLocationPermissionCallback != null) {
				// Cleared before the call, so the callback can start a new location request.
				PermissionCallback cb = myLocationPermissionCallback;
				myLocationPermissionCallback = null;
				cb.onResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
			}
			break;
		case PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION:
			boolean res = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			// Before start, the raw grant value is stored and replayed by afterAppStart.
			if (myIsStartedInMainThread) {
				onAtomicStoragePermission(res);
			}
			else {
				myPendingStorageResult = grantResults[0];
			}
			break;
		case PRC_GET_ACCOUNTS:
			// A grant calls restorePrivileges again, which now passes its permission check.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) restorePrivileges();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only in screenshot or video capture modes, where it advances the
		// capture script; returning false lets normal back handling run.
		if (D.SCREEN_SHOOTING) {
			myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					myApp.requestScreenshotController().takeNextStoreShot();
				}
			});
			return true;
		}
		if (D.VIDEO_CAPTURE) {
			myApp.glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					myApp.requestVideoCaptureController().startNextScript();
				}
			});
			return true;
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public void atomicRequestLocationPermission(PermissionCallback callback) {
		// Only one location request can be in flight, so a second caller gets false at once. A
		// permission already granted answers synchronously with true.
		if (myLocationPermissionCallback != null) {
			D.severeStackTrace("atomicRequestLocationPermission() is already running, skipped");
			callback.onResult(false);
		}
		else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			callback.onResult(true);
		}
		else {
			myLocationPermissionCallback = callback;
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					PRC_ATOMIC_LOCATION_PERMISSION);
		}
	}

	private void onOptionsFinish(int resultCode, Intent data) {
		// Options results wait until onPostResume when the fragment state is not OK.
		if (!myIsActivityStateOk) {
			myPendingOptionsResultCode = resultCode;
			return;
		}
		processOptionsResult(resultCode);
	}
	
	private void processOptionsResult(int resultCode) {
		// Maps the settings result code to an action: 1 opens the store page, 3 redeems a code, 4
		// restores privileges, 5 mails a report, 6 opens the daydream settings if that screen
		// exists; other codes do nothing.
		if (resultCode == 1) {
			myApp.openYoWindowUnlimitedStorePage();
		} else if (resultCode == 3) {
			redeemCode();
		} else if (resultCode == 4) {
			restorePrivileges();
		} else if (resultCode == 5) {
			sendReport();
		} else if (resultCode == 6) {
			Intent intent = new Intent("android.settings.DREAM_SETTINGS");
			boolean isSettingsActivityAvailable = RsAndroidUtil.isCallable(getActivity(), intent);
			if (isSettingsActivityAvailable) {
				openDaydreamPicker();
			}
		}
	}

	private void afterNativeUi() {
		onAfterNativeUiClosed();
	}

	private void flushHttpCache() {
        try {
            // The cache class is looked up by reflection; any failure, including a missing class
            // or no installed cache, is swallowed.
            Object cache = Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("getInstalled").invoke(null);
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("flush").invoke(cache);
            }
        } catch (Exception httpResponseCacheNotAvailable) {
        }
	}

	private void openPoorAndroidDialog(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Pressing OK finishes the activity, because the launch was aborted and no view exists.
		builder.setMessage(e.getMessage() + "\n" + "Probably your Android software was modified");
		builder.setTitle("YoWindow cannot be launched");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
	        }
	    });
		builder.create().show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void openDaydreamPicker() {
		Intent intent = new Intent("android.settings.DREAM_SETTINGS");
		RsAndroidUtil.isCallable(getActivity(), intent);
		startActivity(intent);
	}

	public void openAlarmClockActivity() {
		Intent intent = new Intent(getActivity(), AlarmListActivity.class);
		// CLEAR_TOP brings back an existing alarm list in the task instead of stacking a second
		// one.
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void hockeyCheckForUpdates() {
		UpdateManager.register(getActivity(), HostModel.getHockeyAppId());
	}

	private void hockeyCheckForCrashes() {
		CrashManager.register(getActivity(), HostModel.getHockeyAppId());
	}

	public void onBeforeNativeUiOpen() {
		// Must run before each native screen is started for a result; it raises
		// myChildActivityCount so the following onPause is not treated as the app pausing.
		myChildActivityCount++;
		myApp.beforeNativeUiOpen();
	}
	
	public void onAfterNativeUiClosed() {
		// Throws when the GL thread controller is missing instead of letting the app continue.
		if (myApp.glThreadController == null) throw new RuntimeException("glThreadController is null");
		myApp.afterNativeUiClosed();
	}

	public boolean isLaunched() {
		return myIsLaunched;
	}

	public LocationInfo getLastLocationInfo() {
		return myLastLocationInfo;
	}
	
	private void processFirebaseNotification(Intent intent) {
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("message");
		String id = intent.getStringExtra("id");

		Tracker tracker = Host.geti().getTracker();
	    // Each notification opening is tracked with its id.
	    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
	                .setCategory("notifications")
	                .setAction("id=" + id)
	                .build()
	        );

		int versionCode = -1;
		// A missing or non-numeric versionCode extra makes parseInt throw, leaving -1, which skips
		// the version check.
		try {
			versionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
		}
		catch(NumberFormatException e) {
			D.severe(e);
		}
		boolean isUpdateRequired = false;
		if (versionCode != -1) {
			try {
			    PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			    // For example, installed code 120 and a sent code of 125 show the update alert
			    // instead of any landscape offer.
			    if (info.versionCode < versionCode) {
			    	isUpdateRequired = true;
			    }
			} catch (NameNotFoundException e) {
				D.severe(e);
			}
		}

		if (isUpdateRequired) {
			openUpdateAppAlert(title);
			return; 
		}

		String landscapeId = intent.getStringExtra("landscape");
		if (landscapeId != null) {
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
	                .setCategory("notifications")
	                .setAction("openLandscapeOffer, landscape=" + landscapeId)
	                .build()
			);
			// The landscape id of AMERICANA_ALERT_INFO gets the rich dialog with a screenshot; any
			// other id gets the plain text offer.
			if (RsUtil.equal(landscapeId, "com.yowindow.americana")) {
				alertNewLandscape(AMERICANA_ALERT_INFO, null);
				return;
			}
			openLandscapeOffer(title, text, landscapeId);
		}
	}

	/**
	 * Alerts about new landscape with the screenshot view of the landscape.
	 * <p>
	 * The callback, if not null, runs when the dialog is dismissed.
	 *
	 * @param info
	 * @param callback
	 */
	public void alertNewLandscape(final NewLandscapeAlertInfo info, final Runnable callback) {
		// Tracks the offer, then builds the title from localized strings and shows the rich
		// dialog.
		Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("offers")
                .setAction("new landscape id=" + info.landscapeId)
                .build()
        );
		String title = RsLocale.get("New landscape") + " - " + RsLocale.get("Americana");
		openRichLandscapeOffer(title, info.landscapeId, info.screenshotDrawable, callback);
	}
    
	private Dialog openRichLandscapeOffer(String title, final String landscapeId, int imageDrawableResId, final Runnable callback) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.new_landscape_dialog_layout, null);
		builder.setView(view).setTitle(title)
		.setCancelable(true)
		.setPositiveButton(RsLocale.get("Open"), new OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				// The selection runs on the GL thread; the positive button dismisses the dialog by
				// itself.
				myApp.glThreadController.queueEvent(new Runnable() {

					@Override
					public void run() {
						myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
					}
				});
	        }
	    });
		final Dialog dialog = builder.create();
		ImageView imageView = view.findViewById(R.id.image);
		imageView.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), imageDrawableResId, null));
		// Tapping the image also selects the landscape, and it must dismiss explicitly because the
		// image is not a dialog button.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myApp.glThreadController.queueEvent(new Runnable() {

					@Override
					public void run() {
						myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
					}
				});
				dialog.dismiss();
			}
		});
		// Runs the callback on every dismissal, whether by button, image tap or cancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callback != null) callback.run();
			}
		});
		dialog.show();
		return dialog;
	}

	private void openLandscapeOffer(String title, String text, final String landscapeId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
			   .setMessage(text)
		       .setCancelable(true)
		       .setIcon(R.drawable.ic_launcher)
		       .setPositiveButton(RsLocale.get("Open"), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Open applies the offered landscape to the current location on the GL thread.
					myApp.glThreadController.queueEvent(new Runnable() {
				
						@Override
						public void run() {
							myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
						}
					});
				}

		    	   
		       });
	    builder.create().show();
    }
	
	private void openUpdateAppAlert(String title) {
		String text = RsLocale.get("You need to update YoWindow");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(text)
		       .setCancelable(true)
		       .setIcon(R.drawable.ic_launcher)
		       .setTitle(title)
		       .setPositiveButton(RsLocale.get("Update"), new OnClickListener() {
		    	   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Update leads to openStoreRatePage.
						openStoreRatePage();
					}
				});
	    builder.create().show();
	}
    
    private void handleAlarmIntentAfterAppStart(Intent intent) {
        // The alarm instance is loaded by the _id extra; without the extra, or when the lookup
        // returns null, nothing rings.
        if (!intent.hasExtra("_id")) {
            D.p("handleAlarmIntent(), alarm intent has NO alarm instance id!!!");
            return;
        }

        long id = intent.getLongExtra("_id", -1);
        myAlarmInstance = AlarmInstance.getInstance(getActivity().getContentResolver(), id);

        D.p("handleAlarmIntent(), alarmInstance=" + myAlarmInstance);

        if (myAlarmInstance != null) {
        	// The sound starts on the UI thread and the prompt on the GL thread; the prompt's
        	// result reaches onAlarmPromptFinish.
        	getActivity().runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				startAlarmSound(myAlarmInstance);
    			}
    		});
        	myApp.glThreadController.queueEvent(new Runnable() {
    			
    			@Override
    			public void run() {
    				if (myIsDestroyRequested) return;
		        	AlarmPromptController pc = myApp.getView().screen.getAlarmPromptController();
		        	pc.onFinish.add(onAlarmPromptFinish);
		        	pc.start();
    			}
    		});
        }
    }

    private void dismissAlarm() {
        releaseAlarmWakeLock();
        stopAlarmSound();
        // The state intent is built from myAlarmInstance before the field is cleared, and the
        // broadcast then records the dismissal.
        Intent dismissIntent = AlarmStateManager.createStateChangeIntent(
                getActivity().getApplicationContext(), "DISMISS_TAG", myAlarmInstance, AlarmStateManager.DISMISSED);
        myAlarmInstance = null;
        getActivity().sendBroadcast(dismissIntent);
    }

    private void snoozeAlarm() {
		releaseAlarmWakeLock();
		stopAlarmSound();
		// Same order as dismissAlarm, but the broadcast records a snooze.
		Intent snoozeIntent = AlarmStateManager.createStateChangeIntent(
				getActivity().getApplicationContext(), "SNOOZE_TAG",  myAlarmInstance, AlarmStateManager.SNOOZED);
		myAlarmInstance = null;
		getActivity().sendBroadcast(snoozeIntent);
    }

    private void startAlarmSound(AlarmInstance alarmInstance) {
    	Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("alarmClock")
                .setAction("ring")
                .build()
        );
        // Any call state other than idle is handed on, so the sound source can take an ongoing
        // call into account.
        boolean inTelephoneCall = AlarmService.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        String alarmRingtone = alarmInstance.ringtone;
		// The stub ringtone URL selects the scene's own alarm program, played through the app
		// sound manager after stopping any previous one; every other ringtone goes to AlarmKlaxon.
		if (RingtonePickerActivity.YO_WINDOW_STUB_URL.equals(alarmRingtone)) {
			if (myAlarmProgram != null) {
				myAlarmProgram.stop();
			}
			myAlarmProgram = new VillageAlarmProgram(myApp.getSoundManager());
			myAlarmProgram.inTelephoneCall = inTelephoneCall;
        	myAlarmProgram.vibrate = alarmInstance.vibrate;
        	myAlarmProgram.start();			
		} else {
            AlarmKlaxon.start(getActivity().getApplicationContext(), alarmInstance, inTelephoneCall);
		}
    	myIsAlarmRinging = true;
    }

    private void stopAlarmSound() {
    	// Does nothing unless a ring was started, so a second stop is harmless.
    	if (myIsAlarmRinging) {
    		myIsAlarmRinging = false;
            if (myAlarmProgram != null) {
            	myAlarmProgram.stop();
            	myAlarmProgram = null;
            }
            else {
                AlarmKlaxon.stop(getActivity().getApplicationContext());
            }
	    }
    }
	
	public void openOptionsActivity() {
    	Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("openOptionsActivity")
                .build()
        );
		// Raises the pause counter before the settings screen opens; the result returns as
		// RC_OPTIONS.
		onBeforeNativeUiOpen();
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, RC_OPTIONS);
	}

    public void openRadarActivity() {
        // NaN marks an unknown position. The coordinates go into the intent only when both are
        // known from the last location info.
        double lat = Double.NaN;
        double lon = Double.NaN;
        onBeforeNativeUiOpen();
        if (myLastLocationInfo != null) {
            EarthPosition ep = myLastLocationInfo.getEarthPosition();
            lat = ep.getLatitude();
            lon = ep.getLongitude();
        }
        Intent intent = new Intent(getActivity(), RadarActivity.class);
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            intent.putExtra("extra_lat", lat);
            intent.putExtra("extra_long", lon);
        }
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RC_RADAR);
    }

	public void openSkyEraser() {
		onBeforeNativeUiOpen();
		Intent intent = new Intent(getActivity(), SkyEraserActivity.class);
		// The action string asks the sky eraser to open any picture; the chosen landscape returns
		// as RC_SKY_ERASER.
		intent.setAction("action_open_any");
		startActivityForResult(intent, RC_SKY_ERASER);
	}
	
	public void openLocationOrganizer() {
		// The script URL is built from the server URL and is never null, so this does not throw.
		if (YoServer.geti().getServerScriptUrl() == null) throw new RuntimeException("openLocationOrganizer(), serverScriptUrl is null");
		Intent intent = new Intent();
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// Hands the organizer a snapshot of the manager state; onLocationOrganizerFinish reads the
		// same keys back.
		intent.putExtra("serverScriptUrl", YoServer.geti().getServerScriptUrl());
		intent.putExtra("globalLocationContext", createGlobalLocationContext());
		// The geo location info is read under the location manager lock, as every access to it in
		// this code is.
		synchronized (locationManager) {
			intent.putExtra("geoLocationInfo", locationManager.getGeoLocationInfo());
		}
		intent.putExtra("selectOnChoice", true);
		intent.putExtra("selectedId", locationManager.getSelectedId());
		intent.putStringArrayListExtra("ids", locationManager.getIds());
		String homeId = locationManager.getHomeId();
		if (homeId != null) {
			intent.putExtra("homeId", homeId);
		}
		intent.putExtra("geoLocationEnabled", locationManager.isGeoLocationEnabled());
		String geoLocationId = locationManager.getLastGeoLocationId();
		if (geoLocationId != null) {
			intent.putExtra("geoLocationId", geoLocationId);
		}

		intent.setClass(getActivity(), LocationOrganizerActivity.class);
		onBeforeNativeUiOpen();
		startActivityForResult(intent, RC_LOCATION_ORGANIZER);
	}

	private LocationGlobalContext createGlobalLocationContext() {
		LocationGlobalContext result = new LocationGlobalContext();
		// Carries the global weather provider choices to the location screens.
		result.currentProviderId = OptionsWeather.getCurrentProviderId();
		result.forecastProviderId = OptionsWeather.getForecastProviderId();
		result.usaForecastProviderId = OptionsWeather.getUsaForecastProviderId();
		return result;
	}

	public void onLocationOrganizerFinish(int resultCode, Intent data) {
		// Without data nothing changes; without an ids list only the geo location switch is
		// applied.
		if (data == null) return;
		String selectedId = data.getStringExtra("selectedId");
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		if (selectedId == null) selectedId = locationManager.getSelectedId();
		String homeId = data.getStringExtra("homeId");
		boolean geoLocationEnabled = data.getBooleanExtra("geoLocationEnabled", false);
		locationManager.setGeoLocationEnabled(geoLocationEnabled);
		
		ArrayList<String> ids = data.getStringArrayListExtra("ids");
		if (ids == null) return;
		
		// The manager's list is rebuilt from the returned ids in order; an id with no LocationInfo
		// throws.
		locationManager.clear();
		for (String id : ids) {
			LocationInfo info = LocationInfoCollection.geti().get(id);
			if (info == null) throw new RuntimeException("LocationInfo not found, id=" + id);
			locationManager.add(id);
		}

		// The returned selection is kept if it is home or still listed, else the first id is
		// selected. For example, ids [a, b] with selection c select a; an empty list keeps the old
		// selection and logs.
		if (Location.ID_HOME.equals(selectedId) || locationManager.have(selectedId)) {
			locationManager.setSelectedId(selectedId);
		}
		else {
			if (locationManager.getIds().size() != 0) {
				locationManager.setSelectedId(locationManager.getIds().get(0));
			}
			else {
				D.severe("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0");
			}
		}
		locationManager.setHomeId(homeId);
		GeoLocationInfo geoLocationInfo = (GeoLocationInfo)data.getSerializableExtra("geoLocationInfo");
		synchronized (locationManager) {
			locationManager.getGeoLocationInfo().read(geoLocationInfo);
		}
		// Applies and saves the changes before the scene re-resolves location and landscape on the
		// GL thread.
		locationManager.apply();
		
		Options.geti().invalidate();

		updateImmersiveMode();

		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				myApp.atomicResolveSelectedLocationAndLandscape(true);
			}
		});
	}

	/** While the screen is started and the geo location is on, the home follows the device. */
	private void updateGeoLocationFollowing() {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		GeoLocationMonitor monitor = locationManager.getGeoLocationMonitor();
		if (monitor != null) monitor.setFollowing(locationManager.isGeoLocationEnabled());
	}

	public void openLocationSearch(String query, boolean isInitialHomeSearch) {
		if (isInitialHomeSearch) {
			Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
	                .setCategory("firstLaunch")
	                .setAction("searchLocationTap")
	                .build()
	        );
		}
		Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(android.app.SearchManager.QUERY, query);
		String serverUrl = YoServer.geti().locationServerUrl;
		// Without a location server URL nothing opens; onBeforeNativeUiOpen runs only after this
		// check, so the counter is not raised for a screen that never opens.
		if (serverUrl == null) {
			D.severeStackTrace("locationServerUrl is null, skipped");
			return;
		}
		intent.putExtra("extraServerUrl", serverUrl);
		intent.putExtra("extraLanguage", RsLocale.getLocaleLang(RsLocale.getLocale()));
		intent.putExtra("initialHomeSearch", isInitialHomeSearch);
		onBeforeNativeUiOpen();
		startActivityForResult(intent, RC_LOCATION_SEARCH);
	}

	public void onLocationSearchFinish(int resultCode, Intent data) {
		String locationId = null;
		boolean isInitialHomeSearch = false;
		if (data != null) {
			locationId = data.getStringExtra("extraLocationId");
			data.getStringExtra("extraName");
			isInitialHomeSearch = data.getBooleanExtra("initialHomeSearch", false);
		}
		// Only the first home search changes the model: a found location becomes home and home is
		// selected. Other searches only re-resolve the scene.
		if (isInitialHomeSearch) {
			Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
	                .setCategory("firstLaunch")
	                .setAction("manualLocationSearchResult")
	                .setLabel((locationId != null) ? "yes" : "no")
	                .build()
	        );
			if (locationId != null) {
				LocationManager locationManager = Host.geti().getModel().getLocationManager();
				locationManager.setSelectedId(Location.ID_HOME);
				locationManager.setHomeId(locationId);
				locationManager.apply();
				Options.geti().invalidate();
			}
		}
		updateImmersiveMode();
		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				myApp.atomicResolveSelectedLocationAndLandscape(true);
			}
		});
	}

	public void openLandscapeOrganizer(String selectedId) {
		Intent intent = new Intent();
		// Passes the favorite landscape ids and the current choice; onLandscapeOrganizerFinish
		// reads selectedId back.
		intent.putStringArrayListExtra("ids", Host.geti().getModel().getFavoriteLandscapes().getIds());
		intent.putExtra("selectedId", selectedId);

		intent.setClass(getActivity(), LandscapeOrganizerActivity.class);
		onBeforeNativeUiOpen();
		startActivityForResult(intent, RC_LANDSCAPE_ORGANIZER);
	}

	public void onLandscapeOrganizerFinish(int resultCode, Intent data) {
		if (data == null) return;
		final String selectedId = data.getStringExtra("selectedId");
		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				// Passes DeviceProfile.isPhone as the second argument of the landscape selection.
				boolean favoritePresets = DeviceProfile.isPhone;
				myApp.atomicSelectLandscapeToCurrentLocation(selectedId, favoritePresets);
			}
		});
	}
	
	public void openLocationProperties() {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		Location location = myApp.getModel().getLocation();
		String id = location.getResolvedId();
		Intent intent = new Intent(getActivity(), LocationPropertiesActivity.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		intent.putExtra("isGeoLocation", location.isGeoLocation());
		synchronized (locationManager) {
			// Geo locations cannot be deleted, and home only when its id is also in the list. For
			// example, home resolved to a listed favorite can be deleted; home alone cannot.
			intent.putExtra("canDelete", !location.isGeoLocation() && (!location.isHome() || locationManager.have(id)));
			intent.putExtra("geoLocationInfo", locationManager.getGeoLocationInfo());
		}
		intent.putExtra("globalLocationContext", createGlobalLocationContext());

		onBeforeNativeUiOpen();
		startActivityForResult(intent, RC_LOCATION_PROPERTIES);
	}

	private void onLocationPropertiesFinish(Intent data) {
		if (data == null) return;
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		
		String id = data.getStringExtra("id");
		boolean isDeleted = data.getBooleanExtra("isDeleted", false);
		// A deletion removes the id, an edit takes the geo location. Both are applied, and the
		// main screen shows the selection that the location manager then holds.
		if (isDeleted) {
			locationManager.remove(id);
		}
		else {
			boolean isGeoLocation = data.getBooleanExtra("isGeoLocation", false);
			if (isGeoLocation) {
				GeoLocationInfo gi = (GeoLocationInfo)data.getSerializableExtra("geoLocationInfo");
				synchronized(locationManager){
					locationManager.getGeoLocationInfo().read(gi);
				}
			}
		}
		// Invalidates and then applies, so the manager recomputes its state after the removal or
		// the geo edit.
		locationManager.invalidate();
		locationManager.apply();
		Options.geti().invalidate();
		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				myApp.atomicResolveSelectedLocationAndLandscape(true);
			}
		});
	}

	private void onSkyEraserFinish(Intent data) {
		if (data == null) return;
		// The result's data string names the landscape to select, passed with true as the second
		// argument.
		final String url = data.getDataString();
		D.p("onSkyEraserFinish(), url=" + url);
		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				myApp.atomicSelectLandscapeToCurrentLocation(url, true);
			}
		});
	}

	private void analyticsOnCreate() {
		Tracker tracker = Host.geti().getTracker();
		
		// A screen view is sent for each creation, followed by state events for geo location,
		// weather, landscape, sound and alarms.
		tracker.setScreenName("App");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
			.build());
		
		boolean geoLocationEnabled = Host.geti().getModel().getLocationManager().isGeoLocationEnabled();
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("geoLocation")
				.setAction(geoLocationEnabled ? "on" : "off")
				.build());

		// The weather provider, station and landscape-selected events are sent only when the home
		// location info is known.
		String homeId = Host.geti().getModel().getLocationManager().getSafeHomeId();
		LocationInfo homeLocationInfo =  LocationInfoCollection.geti().get(homeId);
		if (homeLocationInfo != null) {
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("weather")
					.setAction("currentProvider")
					.setLabel(homeLocationInfo.getCurrentProviderId())
					.build());
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("weather")
					.setAction("forecastProvider")
					.setLabel(homeLocationInfo.getForecastProviderId())
					.build());
			if (homeLocationInfo.getStationInfo() != null) {
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("weather")
						.setAction("station")
						.build());
			}
			boolean isLandscapeSelected = OptionsGeneral.wasAnyLandscapeSelected();
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("state")
					.setAction("landscapeSelected")
					.setLabel(isLandscapeSelected ? "on" : "off")
					.build());
		}
		String landscapeId = Host.geti().getModel().getResolvedLandscapeStringForLocationId(Location.ID_HOME);
		if (landscapeId != null) {
			// Any id not in NativeLandscapes.IDS and not empty is reported as picture, so custom
			// landscapes share one label.
			if (Arrays.asList(NativeLandscapes.IDS).indexOf(landscapeId) == -1
					&& landscapeId != null && !RsUtil.equal(landscapeId, "")) {
				landscapeId = "picture";
			}
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Landscapes")
					.setAction(landscapeId)
					.build());
			// A second event counts landscapes for users with more than 30 launches; the count
			// does not yet include this launch.
			if (OptionsGeneral.getLaunchCount() > 30) {
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("Landscapes 30+ launches")
						.setAction(landscapeId)
						.build());
			}
		}
		boolean isSoundOn = OptionsSound.getVolume() > 0;
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("Sound")
				.setAction(isSoundOn ? "on" : "off")
				.build());

		JSONArray alarms = OptionsAlarmClock.getAlarms();
		if (alarms.length() != 0) {
			boolean alarmClockEnabled = false;
			int n = alarms.length();
			// Sends the event if any alarm has enabled equal to 1. A missing or empty alarms
			// array sends nothing.
			for (int i = 0; i < n; i++) {
				JSONObject json = alarms.optJSONObject(i);
				if (JsonUtil.getInt(json, "enabled") == 1) {
					alarmClockEnabled = true;
				}
			}

			if (alarmClockEnabled) {
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("alarmClock")
						.setAction("enabled")
						.build());
			}

		}
	}

	public void test() {
		myApp.glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}

	public void sendReport() {
		String appVersion = "?";
	    try {
	        PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
	        appVersion = pinfo.versionName;
	    } catch (NameNotFoundException e) {
	        D.severe(e);
	    }

	    String id = getApp().getModel().getLocation().getResolvedId();
        LocationInfo li = LocationInfoCollection.geti().get(id);
		// Before any location is known the report goes without the location part.
		String locationName = li != null ? li.getName() : "";
	    
        boolean isFreeEdition = Host.geti().getModel().getLicenseManager().isFree();
		// The subject holds the version, f for free or u otherwise, manufacturer and model, A with
		// the Android release, and the location id and name.
		String subject = RsLocale.get("Android detailed report") + " " + appVersion + ((isFreeEdition) ? "f" : "u") + " " + Build.MANUFACTURER + "," + Build.MODEL + " A" + Build.VERSION.RELEASE + " " + id + " " + locationName;

		if (isInstalledOnExternalStorage()) {
			subject += " SD";
		}
		
		// !t marks that notifications or the temperature notification are off.
		if (!OptionsNotification.isNotificationsEnabled() || !OptionsNotification.isTemperatureEnabled()) {
			subject += " !t";
		}

		String landscapeString = li != null ? li.getLandscape() : null;
		// The default village landscape is left out, and an unknown id shows as landscape-?.
		if (landscapeString != null && !RsUtil.equal(landscapeString, "com.yowindow.village")) {
			LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeString);
		    String landscapeName = (landscapeInfo != null) ? landscapeInfo.getName() : "landscape-?";
		    subject += " " + landscapeName;
        }
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		
		if (locationManager.isGeoLocationEnabled()) {
			GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
			// Locale.US keeps a point as the decimal separator; for example 55.755826 becomes
			// 55.7558.
			subject += " " + String.format(Locale.US, "%.4f", geoLocationInfo.getLatitude()) + "," + String.format(Locale.US, "%.4f", geoLocationInfo.getLongitude());
		}
		

        subject += " " + YoServer.geti().getServerName();
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// ZONE_OFFSET plus DST_OFFSET in ms, turned into minutes and negated to match the sign of
		// Date.getTimezoneOffset. For example, UTC+3 without DST gives 10,800,000 / 60,000 = 180,
		// reported as -180.
		long calendarTimezoneOffset = -(long)((calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000f);	
		long calendarDstOffset = -(long)(calendar.get(Calendar.DST_OFFSET) / 60000f);	
		String message = "\nstore=" + Version.STORE + "\nserverUrl=" + YoServer.geti().getServerUrl() +
				"\nTimeUtil.timezoneOffset=" + TimeUtil.timezoneOffset + "\nTimeUtil.parsedTimezoneOffset=" + TimeUtil.parsedTimezoneOffset +
				"\nDate.timeZoneOffset=" + new Date().getTimezoneOffset() + 
				"\ncalendarTimezoneOffset=" + calendarTimezoneOffset +
				"\ncalendarDstOffset=" + calendarDstOffset +
				"\ngmtCorrection=" + TimeUtil.getLocalGmtCorrectionMinutes() + 
				"\nnew Date()=" + new Date() + "\ntoGMTString()=" + new Date().toGMTString() +
				"\ntoLocalString()=" + new Date().toLocaleString();

		message += "\n\n";
		// The in-memory log is appended only when logging to a string is on; the options JSON
		// always follows.
		if (D.LOG_TO_STRING) {
			message += "\nlog...\n";
			message += D.log;
		}
		
		message += JsonUtil.formatForHuman(Options.geti().getJson());

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// Only message/rfc822 handlers are offered through the chooser; with no mail app installed
		// a toast is shown.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "android@support.example" });

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
	    try {
	        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	    } catch (android.content.ActivityNotFoundException ex) {
	        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void sendWeatherCache() {
		Toast.makeText(getActivity(), "YoWindow crashed with Out of memory! Please send the report.", Toast.LENGTH_SHORT).show();

		// Copies the cache to the root of external storage, so a mail app can attach it through a
		// file URI; a copy failure becomes a RuntimeException.
		File weatherCacheFile = new File(WeatherManager.geti().getCache().path);

	    String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "weatherCache.json";
	    File exportedCache = new File(path);
	    
		try {
	    	exportedCache.createNewFile();
	    	FileUtil.copyFile(weatherCacheFile, exportedCache);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		Uri uri = Uri.parse("file://" + path);
	    
	    String message = "We have attached internal YoWindow file (" + "weatherCache.json" + ") for the investigation of the crash.";
	    // maxMemory is the heap limit and totalMemory the heap allocated now, each divided by
	    // 1,048,576 to give MB; for example 268,435,456 bytes is 256 MB.
	    message += "\ntotal memory: " + Runtime.getRuntime().maxMemory() / 1048576L + "MB, memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB";
	    message += "\nYoWindow support team.";
	    
	    String subject = "Report: YoWindow Weather Crash";
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("message/rfc822");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"android@support.example"});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
	    startActivity(emailIntent);
	}
	
	public void redeemCode() {
		// The controller is created on first use and reused for later redeems.
		if (myRedeemController == null) {
			myRedeemController = new RedeemController(this);
		}
		myRedeemController.start();
	}

	@SuppressLint("NewApi")
	public void restorePrivileges() {
		// From Android M on, GET_ACCOUNTS must be granted first; a grant comes back through
		// onRequestPermissionsResult and calls this method again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{ Manifest.permission.GET_ACCOUNTS }, PRC_GET_ACCOUNTS);
		} else {
			if (myRestorePrivilegesController == null) {
				myRestorePrivilegesController = new RestorePrivilegesController(this);
			}
			myRestorePrivilegesController.start();
		}
	}

	public OverflowMenuController getOverflowMenuController() {
		return myOverflowMenuController;
	}

	public ShareController getShareController() {
		return myShareController;
	}

	public FiveStarDialogController getFiveStarDialogController() {
		return myFiveStarDialogController;
	}

	/**
	 * Implements e and f. Both offer callbacks scan offer.c() for an element whose b() equals
	 * UNLIMITED.
	 */
	private class MyBatchListener implements e, f {
		@Override
		public void onRedeemAutomaticOffer(m offer)
		{
			D.p("onRedeemAutomaticOffer()");
			boolean isUnlimited = false;
			for (com.b.a.k feature : offer.c()) {
				String ref = feature.b();
				D.p("onRedeemAutomaticOffer(), featureRef=" + ref + ", value=" + feature.a());
				if ("UNLIMITED".equals(ref)) {
					isUnlimited = true;
				}
			}
			LicenseManager lm = Host.geti().getModel().getLicenseManager();
			// Grants and shows the reward only when unlimited was not purchased yet, so repeated
			// automatic offers stay silent.
			boolean lowerCurrent = !lm.isUnlimitedPurchased();
			if (lowerCurrent && isUnlimited) {
				lm.setUnlimitedPurchased(true);
				String rewardMessage = (String) offer.b().get("reward_message");
				displayRedeemResult(rewardMessage);
			}
		}

		private void displayRedeemResult(String rewardMessage) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String result = RsLocale.get("Full Version privilege granted.") + "\n";
			// A reward message, if present, goes above the granted text.
			if (rewardMessage != null) {
				result = rewardMessage + "\n" + result;
			}
			builder.setMessage(result);
			builder.setTitle("YoWindow");
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closing the dialog reapplies the system UI flags that showing it may have
					// changed.
					updateImmersiveMode();
				}
			});
			dialog.show();
		}

		@Override
		public void onURLWithCodeFound(String code)
		{
			D.p("onURLWithCodeFound(), code=" + code);
		}

		@Override
		public void onURLCodeSuccess(String code, m offer) {
			D.p("onURLCodeSuccess(), code=" + code + ", offer=" + offer);
			// A URL code grants unlimited when the feature is found, and always shows the result
			// dialog, success or not.
			boolean isUnlimited = false;
			for (com.b.a.k feature : offer.c()) {
				String ref = feature.b();
				D.p("featureRef=" + ref + ", value=" + feature.a());
				if ("UNLIMITED".equals(ref)) {
					isUnlimited = true;
				}
			}
			if (isUnlimited) {
				Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
			}
			displayResult(isUnlimited);
		}

		@Override
		public void onURLCodeFailed(String code, j reason, g details) {
			D.p("onURLCodeUnlockFailed(), code=" + code + ", reason=" + reason);
			// A failed code shows the Unexpected code message.
			displayResult(false);
		}
	}

	public void shareWithPermission() {
		// While paused the share waits for onResume, which performs it.
		if (myIsPaused) {
			myIsSharePending = true;
			return;
		}
		requestShare();
	}

	private void requestShare() {
		requestExternalStoragePermission(new PermissionCallback() {
			
			@Override
			public void onResult(boolean result) {
				// A refusal shows the warning dialog, whose Retry starts the flow again.
				if (!result) {
					displayStoragePermissionDeniedWarningForSharing();
					return;
				}
				getShareController().share();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestExternalStoragePermission(PermissionCallback cb) {
		// Below Android M permissions are granted at install, so the callback gets true at once.
		// Otherwise a grant already present answers synchronously; else the callback is stored and
		// answered through onRequestPermissionsResult, replacing any earlier one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			cb.onResult(true);
		}
		else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			cb.onResult(true);
		}
		else {
			myStoragePermissionCallback = cb;
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION);
		}
	}

	private void onAtomicStoragePermission(boolean result) {
		// Runs the stored callback and then clears it.
		myStoragePermissionCallback.onResult(result);
		myStoragePermissionCallback = null;
	}

	public void displayStoragePermissionDeniedWarningForSharing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = RsLocale.get(RsLocale.get("Share"));
		String message = RsLocale.get("YoWindow requires a permission to store an image file before sharing it.");
		builder.setMessage(message)
			   .setCancelable(true)
			   .setTitle(title)
		       .setNegativeButton(RsLocale.get("Cancel"), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setPositiveButton(RsLocale.get("Retry"), new OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry goes back through shareWithPermission, so a paused screen defers it
					// again.
					shareWithPermission();
				}
			});
	     builder.create().show();
	}

	private void displayResult(boolean result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String msg;
		// Success lists the granted privileges; failure shows one message.
		if (result) {
			String msg1 = RsLocale.get("Full Version privilege granted.") + "\n";
			String msg2 = RsLocale.get("Advertising removed, no limitations.");
			msg = msg1 + msg2;
		}
		else {
			msg = RsLocale.get("Unexpected code");
		}
		builder.setMessage(msg);
		builder.setTitle("YoWindow");
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateImmersiveMode();
			}
		});
		dialog.show();
	}

	public void openStoreRatePage() {
		String url = HostModel.getProductRatePageUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			// If no app handles the product rate URL, falls back to the store web page for the
			// package.
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
			startActivity(intent);
		}
	}

	public void sendSupportEmail() {
		String appVersion = "?";
	    try {
	        PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
	        appVersion = pinfo.versionName;
	    } catch (NameNotFoundException e) {
	        D.severe(e);
	    }

	    String id = getApp().getModel().getLocation().getResolvedId();
        LocationInfo li = LocationInfoCollection.geti().get(id);
		String locationName = li != null ? li.getName() : "";
	    
        boolean isFreeEdition = Host.geti().getModel().getLicenseManager().isFree();
		// Same subject layout as sendReport, plus the current weather provider and station when
		// known, with no timezone diagnostics in the body.
		String subject = RsLocale.get("YoWindow Report") + " " + appVersion + ((isFreeEdition) ? "f" : "u") + " " + Build.MANUFACTURER + "," + Build.MODEL + " A" + Build.VERSION.RELEASE + " " + id + " " + locationName;
		
		if (li != null && li.getCurrentProviderId() != null) {
			subject += " current=" + li.getCurrentProviderId();
		}
		if (li != null && li.getStationInfo() != null) {
			subject += " station=" + li.getStationInfo().getId();
		}

		subject += " " + YoServer.geti().getServerName();

		if (isInstalledOnExternalStorage()) {
			subject += " SD";
		}

		if (!OptionsNotification.isNotificationsEnabled() || !OptionsNotification.isTemperatureEnabled()) {
			subject += " !t";
		}

		String landscapeString = li != null ? li.getLandscape() : null;
		if (landscapeString != null && !RsUtil.equal(landscapeString, "com.yowindow.village")) {
			LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeString);
		    String landscapeName = (landscapeInfo != null) ? landscapeInfo.getName() : "landscape-?";
		    subject += " " + landscapeName;
        }
		LocationManager locationManager = Host.geti().getModel().getLocationManager();

		if (locationManager.isGeoLocationEnabled()) {
			GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
			subject += " " + String.format(Locale.US, "%.4f", geoLocationInfo.getLatitude()) + "," + String.format(Locale.US, "%.4f", geoLocationInfo.getLongitude());
		}

		String message = RsLocale.get("YoWindow Weather") + "\n" + RsLocale.get("What exactly went wrong?") + " " + RsLocale.get("We need a maximum of details.") + "\n";
		String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
		// For languages other than en and ru, the body notes which languages support replies in.
		if (!RsUtil.equal(lang, "en") && !RsUtil.equal(lang, "ru")) {
			message += "We speak English and Russian." + "\n";
		}
		message += "\n";
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@support.example" });

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
	    try {
	        startActivity(Intent.createChooser(emailIntent, RsLocale.get("Send mail") + "..."));
	    } catch (android.content.ActivityNotFoundException ex) {
	        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void updateAppIndexPage() {
		// Main thread only; the check throws otherwise.
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not a main thread");
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// The selected id is resolved first, because the selection can be the home entry rather
		// than a concrete location id.
		String locationId = locationManager.resolveId(locationManager.getSelectedId());
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			D.severe("info missing for locationId=" + locationId + ", skipped");
			return;
		}
		// The same location keeps its running page, so repeated change events do not restart it.
		if (RsUtil.equal(myAppIndexPageLocationId, locationId)) return;
		// Ends the previous page before starting one for the new location, so at most one is open.
		if (myAppIndexAction != null) {
			com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(myGoogleApiClient, myAppIndexAction);
			myAppIndexAction = null;
		}
		myAppIndexPageLocationId = locationId;
		String title = RsLocale.get("Weather") + " " + info.getName();
		String packageName = myApp.getContext().getPackageName();
		Uri uri = Uri.parse("android-app://" + packageName + "/http/weather.example/weather?location_id=" + locationId);
		myAppIndexAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction", title, Uri.parse("http://weather.example/weather.php?location_id=" + locationId), uri);
		com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(myGoogleApiClient, myAppIndexAction);
		
	}

	private void endCurrentAppIndexAction() {
		// Logs with a stack trace and returns when there is no page to end.
		if (myAppIndexAction == null) {
			D.severeStackTrace("myAppIndexAction is null");
			return;
		}
		com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(myGoogleApiClient, myAppIndexAction);
		myAppIndexAction = null;
		myAppIndexPageLocationId = null;
	}

	private Uri getReferrerCompatible(Intent intent) {
		// Tries the Uri extra first, then parses the name extra; a parse failure leaves null.
		Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
		if (referrer == null) {
			String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
			if (referrerName != null) {
				referrer = null;
				try {
					referrer = Uri.parse(referrerName);
				}
				catch(ParseException e)
				{
					// no error, ignoring
				}
			}
		}
		return referrer;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void updateImmersiveMode() {
		// Main thread only, since it changes view and window flags.
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("Not main thread");
		setImmersiveMode(OptionsGeneral.isImmersiveModeEnabled());
		// Video capture keeps only the fullscreen flag, overriding what setImmersiveMode set.
		if (D.VIDEO_CAPTURE) {
			myMainContentLayout.setSystemUiVisibility(
					0 | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	private void setImmersiveMode(boolean value) {
		// Before KitKat only the window fullscreen flags are available, so immersive mode means
		// fullscreen and its absence means forced non-fullscreen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImmersiveUiVisibilityKitKat(value);
		}
		else {
			if (value) {
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				
			}
		}
	}

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setImmersiveUiVisibilityKitKat(boolean value) {
		// Flags accumulate: a hidden status bar adds the two fullscreen flags, and immersive mode
		// adds those plus hidden navigation and IMMERSIVE. With the bar shown and immersive off
		// the value is 0, which shows both bars.
		int uiOptions = 0;
		if (!OptionsGeneral.isStatusBarVisible()) {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		if (value) {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Hide nav bar
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		myMainContentLayout.setSystemUiVisibility(uiOptions);
	}

	public void startInspectorTutorial() {
		// Queued to the GL thread and skipped if destroy was requested by the time it runs.
		getApp().glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (isDestroyRequested()) return;
				getApp().getController().requestTutorialInspectorController().start();
			}
		});
	}

	public void startHudSwipeTutorial() {
		getApp().glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (isDestroyRequested()) return;
				getApp().getController().requestTutorialHudSwipeController().start();
			}
		});
	}

	public void startTimeSwipeTutorial() {
		// Throws at once when the atlas task is missing; completion is handled by
		// onTimeSwipeTutorialFinish.
		if (myApp.tutorialAtlasTask == null) throw new RuntimeException("myApp.tutorialAtlasTask is null");
		getApp().glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (isDestroyRequested()) return;
				TutorialTimeSwipeController c = getApp().getController().requestTutorialTimeSwipeController();
				c.onFinish.add(onTimeSwipeTutorialFinish);
				c.start();
			}
		});
	}

	private EventListener onSystemUiAutoHideTick = new EventListener() {
        
        @Override
        public void onEvent(Event event) {
			// Fires SYSTEM_UI_AUTO_HIDE_MS after the timer starts and hides the bars again by
			// reapplying the flags.
			updateImmersiveMode();
        }
    };

    private EventListener onTimeSwipeTutorialFinish = new EventListener() {
    	
    	@Override
    	public void onEvent(Event event) {
			// Marks the tutorial done and saves the options only when the user completed it.
			TutorialTimeSwipeController c = getApp().getController().requestTutorialTimeSwipeController();
    		D.p("onTimeSwipeTutorialFinish(), complete=" + c.isComplete());
    		if (c.isComplete()) {
    			OptionsGeneral.setTutorialComplete(true);
    			Options.geti().apply();
    		}
    	}
    };

    private EventListener onLocationButtonAction = new EventListener() {
        
        @Override
        public void onEvent(Event event) {
			// Arrives off the main thread and moves to it to open screens. With no home yet it
			// opens the first home search, else the organizer.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					boolean isInitialHomeSearch = Host.geti().getModel().getLocationManager().getHomeId() == null;
					if (isInitialHomeSearch) {
						openLocationSearch(null, true);
					}
					else {
						openLocationOrganizer();
					}
				}
			});
        }
    };

    private EventListener onLocationChange = new EventListener() {
        
        @Override
        public void onEvent(Event event) {
            DeltaEvent de = (DeltaEvent)event;
            LocationDelta delta = (LocationDelta)de.delta;
            // Only changes that touch the info, or everything, refresh the cached info.
            boolean infoDelta = delta.all || delta.info;
            if (!infoDelta) {
            	return;
            }
            
            myLastLocationInfo = myApp.getModel().getLocation().getInfo();
        }
        
    };

    /**
     * Keeps one onActivityResult call so it can be replayed after start.
     */
    public class ActivityResult {
		private int myRequestCode;
		private int myResultCode;
		private Intent myIntent;

		public ActivityResult(int requestCode, int resultCode, Intent intent) {
			this.myRequestCode = requestCode;
			this.myResultCode = resultCode;
			this.myIntent = intent;
		}

		public int getRequestCode() {
			return myRequestCode;
		}

		public int getResultCode() {
			return myResultCode;
		}

		public Intent getIntent() {
			return myIntent;
		}

    }
    
    private class MyConnectionErrorHandler implements GoogleGeoLocationMonitor.ConnectionErrorHandler {
		
    	@Override
		public void onConnectionError(ConnectionResult result) {
			// One store build ignores these errors entirely.
			if (Version.STORE == HostModel.Store.AMAZON) {
				return;
			}
			
		    // A resolvable error launches the Play services resolution activity. Otherwise the
		    // code is stored and shown now if resumed, or later by onPostResume.
		    if (result.hasResolution()) {
		        try {
		            result.startResolutionForResult(getActivity(), RC_CONNECTION_FAILURE_RESOLUTION);
		        } catch (IntentSender.SendIntentException e) {
		            D.severe(e);
		        }					
		    }
		    else {
		        myPendingConnectionErrorCode = result.getErrorCode();
		        if (!myIsPaused) {
		        	showPendingConnectionErrorFragment();
		       }
		    }
		}
		
		public void showPendingConnectionErrorFragment() {
			// Shows each stored code once and resets it to -1; before Honeycomb the code is only
			// logged.
			if (myPendingConnectionErrorCode == -1) return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				showErrorDialogHoneycomb(myPendingConnectionErrorCode);
			}
			else {
				D.severe("error code=" + myPendingConnectionErrorCode);
			}
			myPendingConnectionErrorCode = -1;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void showErrorDialogHoneycomb(int errorCode) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), RC_CONNECTION_FAILURE_RESOLUTION);
			if (dialog != null) {
				// The dialog is wrapped in a support fragment and shown through the activity's
				// fragment manager.
				com.google.android.gms.common.SupportErrorDialogFragment errorFragment = com.google.android.gms.common.SupportErrorDialogFragment.newInstance(dialog);
				errorFragment.show(getMainActivity().getSupportFragmentManager(), "tag");
			}
		}
    }
    
	@Override
	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}
    
    public App getApp() {
    	return myApp;
    }
    
    public AppModel getModel() {
    	return getApp().getModel();
    }
    
    public boolean isInstalledOnExternalStorage()
	{
    
	    boolean isInstalledOnExternalStorage = false;
		try {
		    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    // Tests the FLAG_EXTERNAL_STORAGE bit of the application flags; a failed lookup logs
		    // and reports false.
		    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
		        isInstalledOnExternalStorage = true;
		    }
		} catch (NameNotFoundException e) {
			D.severe(e);
		}
	    return isInstalledOnExternalStorage;
	}

	/**
	 * Describes the landscape offered by alertNewLandscape and used by the special case in
	 * processFirebaseNotification.
	 */
	public static NewLandscapeAlertInfo AMERICANA_ALERT_INFO = new NewLandscapeAlertInfo("com.yowindow.americana", 356, R.drawable.americana_preview_640);

	private void purgePictureLandscapes() {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		// Collects the picture landscape ids in use by the geo location info, the geo location's
		// own info and each listed location, then deletes every cached picture outside that set.
		HashSet<String> usedLandscapeIds = new HashSet<String>();
		GeoLocationInfo gi = locationManager.getGeoLocationInfo();
		String geoLocationLandscape = gi.getLandscape();
		if (geoLocationLandscape != null && geoLocationLandscape.indexOf("picture.") == 0) {
			usedLandscapeIds.add(geoLocationLandscape);
		}
		String geoLocationId = gi.getLocationId();
		if (geoLocationId != null) {
			LocationInfo locationInfo = LocationInfoCollection.geti().get(geoLocationId);
			if (locationInfo != null) {
				geoLocationLandscape = locationInfo.getLandscape();
			}
			if (geoLocationLandscape != null && geoLocationLandscape.indexOf("picture.") == 0) {
				usedLandscapeIds.add(geoLocationLandscape);
			}
		}
		ArrayList<String> ids = locationManager.getIds();
		int n = ids.size();
		for (int i = 0; i < n; i++) {
			String id = ids.get(i);
			String favLandscape = LocationInfoCollection.geti().get(id).getLandscape();
			if (favLandscape != null && favLandscape.indexOf("picture.") == 0) {
				usedLandscapeIds.add(favLandscape);
			}
		}
		
		String landscapesPath = Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath;
		File dir = new File(landscapesPath);
		File[] files = dir.listFiles();
		// A missing or unreadable directory makes listFiles return null, and nothing is purged.
		if (files == null) 
			return;
			
		for (File file : files) {
			String fileName = file.getName();
			// File names map to ids by adding the picture. prefix; for example, file abc is
			// checked as picture.abc.
			String landscapeId = "picture." + fileName;
			boolean isUsed = usedLandscapeIds.contains(landscapeId);
			D.p("picture file: " + fileName + ", seen=" + isUsed);
			if (!isUsed) {
				HostModel.deletePictureLandscape(landscapeId);
			}
		}
	}	

}
