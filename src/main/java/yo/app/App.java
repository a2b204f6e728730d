/*
 * Runs one app screen from construction through disposal: it builds the GL surface, loads the
 * launch location, landscape and textures, then starts the animated scene and later switches
 * locations and landscapes on request. `preload` builds a `CompositeTask` whose children are the
 * surface-created marker, location resolution, a landscape-load watcher, UI and texture loads, and
 * the host preload. When the composite finishes, `afterPreload` and `start` wire listeners and
 * fade out the wait screen. Work moves between the main thread and the GL thread through
 * `queueEvent`, and nearly every queued runnable first checks `myIsDisposing`, so work that is
 * still queued after `dispose` returns without touching released objects.
 */
package yo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.UiManager;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.TextureManager;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.RunnableTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.model.AppModel;
import yo.app.videoCapture.VideoCaptureController;
import yo.app.view.AppController;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.AppMomentController;
import yo.app.view.AppView;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.host.Host;
import yo.host.HostPreloadTask;
import yo.host.UiPreloadTask;
import yo.host.controller.AccelerometerController;
import yo.host.controller.SelectLocationTask;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.view.WaitScreenController;
import yo.host.view.YoStageController;
import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.geo.GeoLocationMonitor;
import yo.lib.model.location.geo.GeoLocationRequestTask;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.screen.wait.ProgressWaitPage;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * Abstract because subclasses must supply the two permission requests at the end of the class.
 * They can also override the banner accessors, which return null here.
 */
@SuppressLint("RtlHardcoded")
public abstract class App {
	/**
	 * One minute.
	 */
	private static final long RESET_TO_LIVE_TIMEOUT_MS = DateUtils.MINUTE_IN_MILLIS;
	/**
	 * Two minutes.
	 */
	public static final long RESET_TO_HOME_TIMEOUT_MS = 2 * DateUtils.MINUTE_IN_MILLIS;
	/**
	 * When true, `updateWeather` starts a runnable that reloads current weather on the GL thread
	 * every 5000 ms. The runnable is created only once.
	 */
	public static boolean DEBUG_AUTO_RELOAD = false;
	/**
	 * The most recent location switch still in flight. `atomicSelectLocation` cancels any previous
	 * task before replacing it. `onLocationSelectFinish` clears the field only when the finishing
	 * task is still this one, so an older cancelled task finishing late cannot wipe out a newer
	 * one.
	 */
	private SelectLocationTask mySelectLocationTask;
	/**
	 * A cancelled composite stops here. Otherwise `afterPreload` is queued on the GL thread and
	 * skipped if disposal began meanwhile.
	 */
	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent e) {
			if (e.getTask().isCancelled()) return;
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					if (myIsDisposing) return;
					afterPreload();
				}
			});
		}
	};
	/**
	 * Defaults to 1. Role 2 forces the selected location to home in `preload`. Role 3 allows
	 * IP-based detection when geolocation is unavailable. The value is also copied into the stage
	 * model as `appRole`.
	 */
	private int myRole = 1;
	private boolean myIsDisposing = false;
	private boolean myIsPreloading = false;
	private LandscapeLoadTask myLandscapeLoadTask;
	private AppView myView;
	private AppController myController;
	private AppMomentController myMomentController;
	private Timer myResetToLiveTimer;
	private Timer myResetToHomeTimer;
    public AbstractGLThreadController glThreadController;
	private YoLibrary myYoLib;
	/**
	 * One-shot handler for GL surface creation, running on the thread that creates the surface. It
	 * unregisters itself first. A null `mySurfaceCreatedTask` means the work was already done, so
	 * a second call only logs.
	 */
	private EventListener onGLSurfaceCreated = new EventListener() {
		public void onEvent(Event event) {
			myView.glView.onSurfaceCreated.remove(onGLSurfaceCreated);
			if(mySurfaceCreatedTask == null) {
				D.severe("App.onGLSurfaceCreated() called for the second time");
				return;
			}
			
		    // The controller comes from the surface view, so `glThreadController` stays null until
		    // this point. Callers such as `onLocationKnown` and `onUiPreloadFinish` check it for
		    // that reason.
		    glThreadController = myView.glView.getThreadController();
            // The model is created exactly once, here. A second creation is treated as a fatal
            // state error.
            if(myModel != null) {
            	throw new RuntimeException("myModel is already created");
            }
            myModel = new AppModel();
			myModel.getMomentModel().day.setDebugSeasonId(Host.geti().debugSeasonId);
			myModel.getMomentModel().weatherController.setDebugWeather(Host.geti().debugWeather);
			myModel.setWeatherAutoUpdate(true);
            myMomentController = new AppMomentController(App.this);

			myYoLib = YoLibrary.instantiate(Thread.currentThread());
            UiManager uiManager = myView.getStage().getUiManager();
            // On TV the UI dpi step is lowered by one when the 720-unit HUD height the log labels,
            // scaled by dpi, would exceed half the display. Example: scale 1.5 and display height
            // 1080 give 720 × 1.5 = 1080 > 540, so `dpiId` drops by one.
            int dpiId = DeviceProfile.suggestUiDpiId();
            if (DeviceProfile.isTv) {
            	float scale = DeviceProfile.getScaleForDpiId(dpiId);
            	float displayHeight =  DeviceProfile.getDisplayHeight();
            	D.p("dpiScale="+scale+", displayHeight="+displayHeight+", originHudHeight * dpiScale="+(720 * scale)+", displayHeight / 2 = "+ (displayHeight / 2f));
            	if (720 * scale > displayHeight / 2f) dpiId -= 1;
			}
            DeviceProfile.uiDpiId = dpiId;
            uiManager.setDpi(dpiId);
			
			// wait screen start
			
            WaitScreenController waitScreenController = new WaitScreenController(getView().getRenderer());
			waitScreenController.name = "WaitScreenController.App";
			myController.setWaitScreenController(waitScreenController);
			WaitScreen waitScreen = waitScreenController.getView();
            Stage stage = getView().getStage();
			stage.name = "App stage";
			stage.addChild(waitScreen);
			waitScreen.setVisible(true);
			myView.waitScreen = waitScreen;
			waitScreenController.start();

			
			// Created before `glOnLocationKnown` can run, because `preloadLandscape` passes
			// `myYoStage` to the landscape load task.
			myYoStage = YoStageController.create("YoStage App", myModel.getMomentModel(), stage.renderer, getSoundManager());
            myYoStage.getStageModel().appRole = myRole;
			// Parallax stays off on TV devices.
			myYoStage.setParallaxEnabled(DeviceProfile.isTv ? false : true);

			stage.setBackgroundColor(0x117EB1);
					
			// If `onLocationKnown` ran on the main thread before the GL controller existed, it
			// could not queue `glOnLocationKnown`, so this handler picks it up.
			// `myIsGlOnLocationKnownCalled` catches the case where both paths fire.
			if (myLaunchLocationId != null) {
				glOnLocationKnown();
			}
	
			// Back on the main thread, the texture tasks join the preload composite before the
			// surface marker is marked done. The composite therefore still has an unfinished child
			// while they are added.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				public void run() {
					if(mySurfaceCreatedTask == null) {
						D.severe("App.onGLSurfaceCreated() called for the second time");
						return;
					}
					if(myIsDisposing) return;
					addTexturesToPreloadTask();
					mySurfaceCreatedTask.done();
					mySurfaceCreatedTask = null;
				}
			});
		}

	};

	/**
	 * Started in `preload` as a child of the preload composite. It is marked done and set to null
	 * on the main thread after the surface exists. Null then also means the surface callback was
	 * consumed.
	 */
	private ManualTask mySurfaceCreatedTask;
	private UiPreloadTask myUiPreloadTask;

	/**
	 * Handles the server lookup of `inputLocationId`. On success the returned id becomes the
	 * selected location. On error or cancel it falls back to the id that was already selected.
	 * `preload` only starts this lookup when that id is non-null, so the exception marks a broken
	 * state.
	 */
	private EventListener onInputLocationInfoLoad = new EventListener() {
		public void onEvent(Event event) {
			ServerLocationInfoLoadTask t = (ServerLocationInfoLoadTask)((TaskEvent)event).getTask();
			
	        HostModel model = Host.geti().getModel();
	        LocationManager lm = model.getLocationManager();

			// Removes itself so a later finish signal from the same task does not run this again.
			t.onFinishSignal.remove(this);
			if(!t.isCancelled() && t.getError() == null) {
	            String selectedId = t.getInfo().getId();
	            lm.setSelectedId(selectedId);
	        	onLocationKnown(selectedId);
			}
			else {
				String selectedId = lm.getSelectedId();
				if (selectedId == null) throw new RuntimeException("onInputLocationInfoLoad.onFinish(), selectedId is null, error="+t.getError()+", cancelled="+t.isCancelled());
	        	onLocationKnown(selectedId);
			}
		}
	};

	/**
	 * Exists only on Android M and later. It is a child of the geolocation composite that is
	 * marked done when the permission callback returns, whatever the answer, so the location
	 * request runs after the permission dialog.
	 */
	private ManualTask myFirstLocationPermissionTask;
	private Runnable myDebugAutoUpdateRunnable;

	/**
	 * Both auto-detect listeners pass whatever info their task produced to `onFirstLocationKnown`,
	 * which stores it as the first home location.
	 */
	EventListener onGeoLocationAutoDetectFinish = new EventListener() {

		public void onEvent(Event event) {
			GeoLocationRequestTask task = (GeoLocationRequestTask)((TaskEvent)event).getTask();
			onFirstLocationKnown(task.locationInfo);
		}
	};
	EventListener onIpLocationAutoDetectFinish = new EventListener() {

		public void onEvent(Event event) {
			ServerLocationInfoLoadTask task = (ServerLocationInfoLoadTask)((TaskEvent)event).getTask();
			onFirstLocationKnown(task.getInfo());
		}
	};
	/**
	 * UI preload results are used only when the GL controller exists and the task ended without
	 * cancellation or error. The atlas setup then runs on the GL thread.
	 */
	private Task.OnFinishListener onUiPreloadFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent e) {
			if (glThreadController == null)return;
			if (e.getTask().isCancelled() || e.getTask().getError() != null)return;
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					if (myIsDisposing) return;
					glOnUiPreloadFinish();
				}
			});
		}
	};
	private AccelerometerController myAccelerometerController;
	private RsSoundManager mySoundManager;
	/**
	 * Only deltas flagged as home changes trigger re-resolution, done without the wait screen.
	 * Other location changes are ignored here.
	 */
	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			if (myIsDisposing) return;
			LocationDelta delta = (LocationDelta)((DeltaEvent)e).delta;
			if (delta.home) {
				atomicResolveSelectedLocationAndLandscape(false);
			}
		}
	};
	private EventListener onOptionsChange = new EventListener() {
		public void onEvent(Event e) {
			reflectOptions();
		}
	};
	/**
	 * Passed to the wait screen's `fadeOut` in `start`. It runs `afterFadeIn` once the fade
	 * completes or is cancelled.
	 */
	private WaitScreen.FinishCallback onScreenFadeIn = new WaitScreen.FinishCallback() {
		public void onFinish(boolean isCancelled) {
			afterFadeIn();
		}
	};
	private EventListener onLicenseChange = new EventListener() {
		public void onEvent(Event event) {
			if (myIsDisposing) return;
			onLicenseChange();
		}
	};
	/**
	 * Completes a location switch. It frees the in-flight slot first, then does nothing more for
	 * cancelled or failed tasks. On success it stores the task's abstract id as selected, applies
	 * the location manager, invalidates options and applies pending deferred work on the GL thread
	 * controller.
	 */
	private Task.OnFinishListener onLocationSelectFinish = new Task.OnFinishListener() {

		public void onFinish(TaskEvent event) {
			SelectLocationTask task = (SelectLocationTask)event.getTask();
			if (task == mySelectLocationTask) {
				mySelectLocationTask = null;
			}
			
			if (task.isCancelled() || task.getError() != null) return;
			
			String locationId = task.getAbstractId();
	        HostModel model = Host.geti().getModel();
	        model.getLocationManager().setSelectedId(locationId);
	        model.getLocationManager().apply();
	        Options.geti().invalidate();
	
	        glThreadController.getDeferrer().apply();
		}
	};
	/**
	 * The reset timers tick on their own thread context. Both handlers hop to the GL thread and do
	 * nothing if the GL controller is not yet set.
	 */
	private EventListener onResetToLiveTick = new EventListener() {
		public void onEvent(Event e) {
			if (glThreadController == null) return;
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					myMomentController.goLive();
				}
			});
		}
	};
	private EventListener onResetToHomeTick = new EventListener() {
		public void onEvent(Event e) {
			if (glThreadController == null) return;
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					// The reset-to-home timer switches back to the home location without showing
					// the wait screen.
					atomicSelectLocation(Location.ID_HOME, false);
				}
			});
		}
	};
	/**
	 * Finishes a landscape switch begun by `atomicSelectLandscape`. The slot is cleared before the
	 * cancel check. A null stage means the view was disposed, so the landscape is dropped rather
	 * than installed.
	 */
	private Task.OnFinishListener onLandscapeSelectionLoadFinish = new Task.OnFinishListener() {
		public void onFinish(TaskEvent event) {
			LandscapeLoadTask task = (LandscapeLoadTask)event.getTask();
			myLandscapeLoadTask = null;
			if (task.isCancelled()) return;
			Landscape landscape = task.landscape;
			
			YoStage yostage = getView().screen.yostage;
			if (yostage == null) {
				D.severe("AppController.onLandscapeSelectionLoadFinish(), yostage is null, that means AppView disposed, skipped");
				return;
			}
			yostage.selectLandscape(landscape);
			
			glThreadController.getDeferrer().apply();
		}
	};
	/**
	 * Shake reactions run on the GL thread and only when the fun option is enabled.
	 */
	private EventListener onShake = new EventListener() {
		public void onEvent(Event e) {
			D.p("onShake()");
			
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					
					if (!OptionsGeneral.isFunEnabled()) return;
					
					AppModel model = getModel();
					YoStage yostage = getView().screen.yostage;
					Weather w = model.getMomentModel().weather;
					Landscape landscape = yostage.getLandscape();

					boolean amelie = false;
					String clouds = w.sky.clouds.getValue();
					// The special event fires only when the cloud value is one of these three
					// strings. Any other cloud state leaves the shake without effect.
					if (RsUtil.equal(clouds, "fair") || RsUtil.equal(clouds, "partlyCloudy") || RsUtil.equal(clouds, "mostlyCloudy")) amelie = true;
					
					if (amelie) {
						landscape.specialEvent("amelie");
						return;
					}

					
				}
			});
		}
	};
	/**
	 * The preload composite. It is null after `afterPreload` and after `dispose`.
	 * `onLocationKnown` and `addTexturesToPreloadTask` append children to it, so they must run
	 * while it exists.
	 */
	private CompositeTask myPreloadTask;
	/**
	 * Set on the main thread by `onLocationKnown` and read on the GL thread by `glOnLocationKnown`
	 * and `preloadLandscape`.
	 */
	private String myLaunchLocationId;
	private ScreenshotController myScreenshotController;

	/**
	 * Optional launch inputs, set before `preload` runs. A non-null `inputLocationId` triggers a
	 * server lookup instead of using the stored selection. A non-null `inputLandscapeId` overrides
	 * the landscape and is saved into that location's info.
	 */
	public String inputLocationId;
	public String inputLandscapeId;
	private EventListener onSystemUiVisibilityChange = new EventListener() {

		public void onEvent(Event e) {
			if (myIsDisposing) return;
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					getView().screen.invalidate();
				}
			});
		}
	};
	/**
	 * Ensures the launch location is applied and its landscape load started only once, even though
	 * the surface-created handler and `onLocationKnown` can both request it.
	 */
	private boolean myIsGlOnLocationKnownCalled = false;

	private YoStage myYoStage;
	
	public TextureAtlasLoadTask tutorialAtlasTask;
    
	/**
	 * Launch landscape load started by `preloadLandscape`. It is separate from
	 * `myLandscapeLoadTask`, which tracks later switches.
	 */
	public LandscapeLoadTask landscapeLoadTask;

	/**
	 * Dispatched on the main thread after the first draw that follows the UI preload, once the
	 * progress page is showing.
	 */
	public Signal onAfterLaunchWaitScreenShown = new Signal();

	public Signal onAfterFadeIn = new Signal();

	public Signal onAfterStart = new Signal();

	public Signal onStartSignal = new Signal();

	public Signal onStopSignal = new Signal();

	public Signal onResumeSignal = new Signal();

	public Signal onPauseSignal = new Signal();

	/**
	 * Both flags start true, so the lifecycle callbacks must arrive as `onStart` and `onResume`
	 * first. Each callback logs a severe message if it repeats the current state.
	 */
	protected boolean myIsStopped = true;

	protected boolean myIsPaused = true;

	private VideoCaptureController myVideoCaptureController;

	protected boolean myIsNativeUiOpen = false;

	public Signal onNativeUiOpen = new Signal();
	
	public Signal onNativeUiClose = new Signal();

	public Signal onAdTapped = new Signal();

	protected Context myContext;

	protected Fragment myFragment;

	/**
	 * A child of the preload composite that stays unfinished until the launch landscape load ends,
	 * whatever its outcome. This keeps `afterPreload` from running before the landscape is ready.
	 */
	private ManualTask myLoadLandscapeWatcherTask;
	
	/**
	 * `myStartMs` feeds the elapsed-time log in `start`. Each timer has its tick listener
	 * registered once here, and `dispose` removes it.
	 */
	public App(Context context) {
		myContext = context;
		myStartMs = System.currentTimeMillis();
		myView = new AppView(this);
		myController =  new AppController(this);
		
        myAccelerometerController = new AccelerometerController();
		
		myResetToLiveTimer = new Timer(RESET_TO_LIVE_TIMEOUT_MS, 1);
		myResetToLiveTimer.onTick.add(onResetToLiveTick);
		
		myResetToHomeTimer = new Timer(RESET_TO_HOME_TIMEOUT_MS, 1);
		myResetToHomeTimer.onTick.add(onResetToHomeTick);

		mySoundManager = new RsSoundManager(myContext, "sound");
	}
	
	/**
	 * The disposing flag is set first so queued runnables return early. The preload composite is
	 * cancelled next, and `onPreloadFinish` ignores cancelled tasks, so `afterPreload` is not
	 * reached. In-flight selection and landscape tasks are cancelled before the view, model and GL
	 * controller they use are released. The GL controller is disposed last because earlier steps
	 * may still read it.
	 */
	public void dispose() {
		myIsDisposing = true;
		if (glThreadController != null)glThreadController.setDisposing(true);
		if (myPreloadTask != null) {
			myPreloadTask.cancel();
			myPreloadTask = null;
		}

		Options.geti().onChange.remove(onOptionsChange);
		myResetToLiveTimer.onTick.remove(onResetToLiveTick);
		myResetToLiveTimer.stop();
		myResetToLiveTimer = null;
		myResetToHomeTimer.onTick.remove(onResetToHomeTick);
		myResetToHomeTimer.stop();
		myResetToHomeTimer = null;
		
		if (mySelectLocationTask != null) {
			mySelectLocationTask.cancel();
			mySelectLocationTask = null;
		}
		
		if (myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}

		myAccelerometerController.onShake.remove(onShake);
		myAccelerometerController.setPlay(false);
		myAccelerometerController = null;

		Host.geti().getModel().getLicenseManager().onChange.remove(onLicenseChange);

		if (myController != null) myController.dispose();
		mySoundManager.dispose();
		mySoundManager = null;
		// The theme exists only if the UI preload finished. It is released together with the UI
		// manager's stage.
		if (myView.getStage() != null) {
			UiManager uiManager = myView.getStage().getUiManager();
			if (uiManager.theme != null) {
				uiManager.theme.dispose();
				uiManager.theme = null;
			}
		}

		if (tutorialAtlasTask != null) {
			TextureAtlas atlas = tutorialAtlasTask.getAtlas();
			if (atlas != null) {
				atlas.dispose();
			}
			tutorialAtlasTask = null;
		}

		if (myYoLib != null) {
			myYoLib.dispose();
			myYoLib = null;
		}
		
		myView.waitScreen = null;
		myView.dispose();
		myView = null;
		
		if (myYoStage != null) {
			myYoStage = null;
		}
		
		// The model exists only if the surface was created. Its location listener is removed
		// before the model is disposed.
		if (myModel != null) {
			myModel.getLocation().onChange.remove(onLocationChange);
			myMomentController.dispose();
			myMomentController = null;
            myModel.dispose();
            myModel = null;
		}

		myController = null;
		if (glThreadController != null) {
			glThreadController.dispose();
			glThreadController = null;
		}
	}
	
	/**
	 * Must run before `preload`, which takes the surface view from `myView.glView`. Banners start
	 * only on free, non-TV builds when no screenshot, video capture or skip-ads debug flag is set.
	 */
	public void onCreate() {
		
        AppGLSurfaceView glView = new AppGLSurfaceView(this);
        myView.glView = glView;

        boolean supportsAds = !DeviceProfile.isTv;
        if (HostModel.isFree() && supportsAds && !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE && !HostModel.DEBUG_SKIP_ADVERTISING) {
        	myController.startBannerController();
        }
        
	}
    /**
     * Attaches the GL view and assembles the preload composite. Location has three outcomes. With
     * a stored selection and no input id, `onLocationKnown` runs at once. With an input id, a
     * server lookup is added. With no selection, auto-detection is added, or the first-location
     * path runs directly when detection is unavailable.
     */
    public void preload(ViewGroup container) {
    	
		myIsPreloading = true;

    	AppGLSurfaceView glView = myView.glView;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// A value of -1 means no debug screen size, so the view fills its parent.
		if (D.SCREEN_WIDTH != -1) lp.width = D.SCREEN_WIDTH;
		if (D.SCREEN_HEIGHT != -1) lp.height = D.SCREEN_HEIGHT;
		
		container.addView(glView, lp);

		// Created and started before the surface listener is registered, so the surface callback
		// always finds the marker task.
		mySurfaceCreatedTask = new ManualTask();
		mySurfaceCreatedTask.setName("Surface Created");
		mySurfaceCreatedTask.start();
		
        glView.onSurfaceCreated.add(onGLSurfaceCreated);

        if (D.debug) {
        	glView.renderer.setDebugSoundManager(mySoundManager);
        	glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        }

		myPreloadTask = new CompositeTask();
		myPreloadTask.setName("MainActivity.preload task");

		if (mySurfaceCreatedTask != null) myPreloadTask.add(mySurfaceCreatedTask);
        
        Task task;
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // In role 2 any stored selection is replaced by home before the selection is read below.
        if (lm.getSelectedId() != null && RsUtil.equal(myRole, 2)) {
        	lm.setSelectedId(Location.ID_HOME);
        }

        String selectedId = lm.getSelectedId();
        if(selectedId != null) {
			if (inputLocationId == null) {
	        	onLocationKnown(selectedId);
			}
			else {
	            ServerLocationInfoRequest r = new ServerLocationInfoRequest(inputLocationId);
	            task = new ServerLocationInfoLoadTask(r);
	            task.onFinishSignal.add(onInputLocationInfoLoad);
	            myPreloadTask.add(task, true);
			}
        }
        else {
			task = createLocationAutoDetectTask();
			if (task == null) {
				onFirstLocationKnown(null);
			}
			else {
	            myPreloadTask.add(task, true);
			}
        }
		
        HostPreloadTask ht = Host.geti().getPreloadTask();
        // The host preload joins only if unfinished, so a composite started after the host is
        // ready does not wait on it.
        if (!ht.isFinished()) myPreloadTask.add(ht);
        myPreloadTask.onFinishCallback = onPreloadFinish;
        myPreloadTask.start();
    }

    /**
     * Runs on the GL thread once every preload child has finished. The composite is disposed
     * before the cancel check, so the field is cleared on both paths.
     */
    private void afterPreload() {
    	if (myIsDisposing) return;
		myIsPreloading = false;
		boolean cancelled = myPreloadTask.isCancelled();
		myPreloadTask.onFinishCallback = null;
		myPreloadTask.dispose();
		myPreloadTask = null;
		if (cancelled) {
    		return;
    	}

    	// `onStop` skips `stopContent` while preloading, so an app stopped during preload is
    	// stopped here instead.
    	if (myIsStopped) {
    		stopContent();
    	}

    	myView.afterPreload(myYoStage);

        // Preload ends without checking child errors, so the core overcast texture and the UI
        // atlas are verified here before the scene starts.
        BaseTextureLoadTask t = myYoStage.getCoreTextures().overcastTextureTask;
        if (t.getTexture() == null) {
        	throw new RuntimeException("Overcast texture missing, error=" + t.getError());
        }
        
        if (YoLibrary.getThreadInstance().uiAtlas == null) {
        	throw new RuntimeException("YoLibrary.uiAtlas is null");
        }
        
        HostModel hostModel = Host.geti().getModel();
        // The license is applied once before the listener is added, so the day limit is set even
        // if the license never changes.
        reflectLicense();
        hostModel.getLicenseManager().onChange.add(onLicenseChange);

        myController.afterPreload();
        start();
    }

    /**
     * Runs on the main thread inside the surface-created runnable, after the renderer exists. The
     * UI preload joins only if unfinished, and its own finish callback installs the atlas.
     */
    private void addTexturesToPreloadTask() {
    	PixiRenderer renderer = getView().getRenderer();
        if(renderer == null) throw new RuntimeException("PixiRenderer is null");

        myUiPreloadTask = new UiPreloadTask(renderer);
        if(!myUiPreloadTask.isFinished()) {
        	myUiPreloadTask.onFinishCallback = onUiPreloadFinish;
            myPreloadTask.add(myUiPreloadTask);
        }

        // The tutorial atlas loads only on non-TV devices, and only when a tutorial or HUD swipe
        // step is incomplete or a screenshot or video capture flag is on.
        if (!DeviceProfile.isTv && (!OptionsGeneral.isTutorialComplete() || !OptionsGeneral.isTutorialInspectorComplete() || !OptionsGeneral.wasHudSwipedUp() || !OptionsGeneral.wasHudSwipedDown() || D.SCREEN_SHOOTING || D.VIDEO_CAPTURE)) {
	        TextureAtlasLoadTask textureAtlasLoadTask = new TextureAtlasLoadTask(renderer, "tutorial");
	        textureAtlasLoadTask.filtering = Sprite.FILTER_BILINEAR;
	        tutorialAtlasTask = textureAtlasLoadTask;
	        myPreloadTask.add(textureAtlasLoadTask);
        }
        
        myPreloadTask.add(myYoStage.getCoreTextures().requestLoadTask());
    }

    /**
     * Returns null when no detection is possible, and `preload` then proceeds with no detected
     * location. Geolocation requires Play services, enabled location services and a geolocation
     * monitor. Without them, only role 3 falls back to IP detection. Analytics events are logged
     * on the available and unavailable branches but not on the IP branch.
     */
    private Task createLocationAutoDetectTask() {

		Bundle bundle = new Bundle();
        bundle.putString("content_type", "step");
        bundle.putString("item_id", "create_location_autodetect_task");
        Host.geti().firebaseAnalytics.logEvent("select_content", bundle);
		
		Task task = null;
		
        GeoLocationMonitor monitor = Host.geti().getModel().getLocationManager().getGeoLocationMonitor();
		// 0 means Google Play services are available
		boolean hasGoogleLocationServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == 0;
        boolean hasLocationServices = hasGoogleLocationServices && RsAndroidUtil.isLocationServicesEnabled(getContext()) && (monitor != null);
        if (hasLocationServices) {
			Bundle b = new Bundle();
	        b.putString("content_type", "step");
	        b.putString("item_id", "location_detection_available");
	        Host.geti().firebaseAnalytics.logEvent("select_content", b);

        	task = createGeoLocationAutoDetectTask();
        }
        else if (myRole == 3) {
        	task = createIpLocationAutoDetectTask();
        }
        else {
			Bundle b = new Bundle();
	        b.putString("content_type", "step");
	        b.putString("item_id", "location_detection_is_unavailable");
	        Host.geti().firebaseAnalytics.logEvent("select_content", b);
        }

        return task;
	}


	/**
	 * Builds a composite of an optional permission step followed by a geolocation request with a
	 * 10-second timeout. On M and later the permission task is started and the request issued
	 * here, and the composite waits until the callback marks it done.
	 */
	private Task createGeoLocationAutoDetectTask() {
		CompositeTask result = new CompositeTask();
		result.setName("GeoLocation auto-detect composite");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			myFirstLocationPermissionTask = new ManualTask();
			result.add(myFirstLocationPermissionTask);
		}
		
		GeoLocationMonitor monitor = Host.geti().getModel().getLocationManager().getGeoLocationMonitor();
		if(monitor == null) throw new RuntimeException("locationMonitor is null");
		GeoLocationRequestTask autoDetectTask = new GeoLocationRequestTask(monitor);
		autoDetectTask.onFinishSignal.add(onGeoLocationAutoDetectFinish);
		autoDetectTask.timeoutMs = 10 * DateUtils.SECOND_IN_MILLIS;
		result.add(autoDetectTask, false, "successive");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			myFirstLocationPermissionTask.start();
			atomicRequestLocationPermission(new PermissionCallback() {
				
				public void onResult(boolean isEnabled) {
					myFirstLocationPermissionTask.done();
				}
			});
		}
		
		return result;
	}


	/**
	 * The request id "auto" is sent to the server location service, which is expected to resolve
	 * the location from the connection.
	 */
	private Task createIpLocationAutoDetectTask() {
        ServerLocationInfoRequest r = new ServerLocationInfoRequest("auto");
        ServerLocationInfoLoadTask t = new ServerLocationInfoLoadTask(r);
        t.onFinishSignal.add(onIpLocationAutoDetectFinish);
		return t;
	}


	/**
	 * Stores the detected info, which may be null, as the first automatically detected location
	 * and applies it. It reports whether a home id resulted and whether geolocation is usable,
	 * then continues with the home id.
	 */
	private void onFirstLocationKnown(LocationInfo info) {
        HostModel model = Host.geti().getModel();
        LocationManager lm = model.getLocationManager();
        lm.addFirstAutoDetectedLocation(info);
        lm.apply();

		Bundle bundle = new Bundle();
        bundle.putString("content_type", "step");
        bundle.putString("item_id", "on_first_location_known");
        Host.geti().firebaseAnalytics.logEvent("select_content", bundle);
		

		Bundle b = new Bundle();
        b.putString("content_type", "step");
        b.putString("item_id", lm.getHomeId() != null ? "geo_location_found" : "geo_location_not_found");
        Host.geti().firebaseAnalytics.logEvent("select_content", b);

		
		// Set to 1 only when Play services are available, location services are enabled and, on M
		// and later, fine location permission is granted. Otherwise it stays 0.
		int geoLocationStatus = 0;
		
		// 0 means Google Play services are available
		boolean hasGoogleLocationServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == 0;
		boolean ok = hasGoogleLocationServices && RsAndroidUtil.isLocationServicesEnabled(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ok && myContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ok = true;
			else ok = false;
		}
		if(ok) geoLocationStatus = 1;
		
		Tracker tracker = Host.geti().getTracker();
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("firstLaunch")
			    .setAction("autoDetection")
			    .setLabel(lm.getHomeId() != null ? "yes" : "no")
			    .build());
        
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("firstLaunch")
			    .setAction("geoLocation")
			    .setLabel(geoLocationStatus == 1 ? "yes" : "no")
			    .build());

        Options.geti().invalidate();
		onLocationKnown(Location.ID_HOME);
	}


	/**
	 * Must run while `myPreloadTask` exists, because it appends the landscape watcher to it. If
	 * the GL controller is not yet set, the surface-created handler calls `glOnLocationKnown`
	 * instead.
	 */
	private void onLocationKnown(String locationId) {
    	myLaunchLocationId = locationId;
    	myLoadLandscapeWatcherTask = new ManualTask();
    	myLoadLandscapeWatcherTask.setName("Load Landscape");
    	myPreloadTask.add(myLoadLandscapeWatcherTask);
    	myLoadLandscapeWatcherTask.start();
        if (glThreadController != null) {
			glThreadController.queueEvent(new Runnable() {
				public void run() {
					if (myIsDisposing) return;
					glOnLocationKnown();
				}
			});
		}
	}


	/**
	 * Runs on the GL thread. It points the model's location at the launch id, then starts the
	 * launch landscape load.
	 */
	private void glOnLocationKnown() {
		if (myIsGlOnLocationKnownCalled) {
			D.severeStackTrace("glOnLocationKnown() is already called");
			return;
		}
		myIsGlOnLocationKnownCalled = true;
		Location location = myModel.getLocation();
		location.setLocationId(myLaunchLocationId);
		preloadLandscape();
	}


	/**
	 * Runs on the GL thread after the UI atlas has loaded. It installs the atlas in the library
	 * and the font atlas, builds the theme, and copies the theme's font styles to the stage and
	 * the wait screen. It then swaps the wait screen to its progress page.
	 */
	private void glOnUiPreloadFinish() {
		if (myIsDisposing) return;
		WaitScreen waitScreen = getView().waitScreen;
		
		if (!myUiPreloadTask.isCancelled()) {
	        YoLibrary.getThreadInstance().uiAtlas  = myUiPreloadTask.getAtlas();
	        TextureManager textureManager = getView().getRenderer().getTextureManager();
	        Stage.getThreadInstance().getFontAtlas().setup(textureManager, myUiPreloadTask.getAtlas());
	    	if (D.debug) {
	    	}
	        // The task is released and set to null only on the non-cancelled path. Later code
	        // therefore must not assume the task still exists.
	        myUiPreloadTask.release();
	        myUiPreloadTask = null;

	        UiManager uiManager = myView.getStage().getUiManager();
	        
	        YoTheme theme = new YoTheme(uiManager);
	        uiManager.theme = theme;
	        
	        myYoStage.mediumFontStyle = theme.getMediumFontStyle();
	        myYoStage.smallFontStyle = theme.getSmallFontStyle();

	        waitScreen.mediumFontStyle = theme.getMediumFontStyle();
	        waitScreen.smallFontStyle = theme.getSmallFontStyle();
	        waitScreen.temperatureFontStyle = theme.getTemperatureFontStyle();

	        waitScreen.setPage(waitScreen.requestProgressPage());
			
	        // Clears the temporary background colour set in the surface handler now that the
	        // styled wait screen can draw.
	        getView().getStage().setBackgroundColor(0);
			
			// The after-draw hook defers the signal until a frame with the progress page has been
			// drawn, then dispatches it on the main thread.
			getView().getRenderer().afterDrawCalls.add(new Runnable() {

				public void run() {
					RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

						public void run() {
							if (!myIsDisposing) onAfterLaunchWaitScreenShown.dispatch(null);
						}
					});
				}
			});
		}
	}


	/**
	 * Resolves the landscape for the launch location. An input landscape overrides it and is also
	 * written into that location's info when the info exists. The finish callback fires on
	 * success, error or cancel, and always marks the watcher done on the main thread so the
	 * preload composite can finish.
	 */
	private void preloadLandscape() {
    	String landscapeId = Host.geti().getLandscapeStringForLocationId(myLaunchLocationId);
		if (inputLandscapeId != null) {
			landscapeId = inputLandscapeId;
			// remember the input landscape in the info of the launch location
			LocationManager locationManager = Host.geti().getModel().getLocationManager();
			String locationId = locationManager.resolveId(myLaunchLocationId);
			LocationInfo info = LocationInfoCollection.geti().get(locationId);
			if (info != null) {
				info.setLandscape(inputLandscapeId);
				locationManager.invalidate();
				Options.geti().invalidate();
			}
		}
		
        LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myYoStage, landscapeId);
        task.onFinishCallback = new Task.OnFinishListener() {

			public void onFinish(TaskEvent event) {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

					public void run() {
						if (myIsDisposing) return;
						myLoadLandscapeWatcherTask.done();
						myLoadLandscapeWatcherTask = null;
					}
				});
			}
		};
        landscapeLoadTask = task;
        task.start();
		// The progress page may not exist yet if the UI preload has not finished, in which case no
		// location is shown.
		ProgressWaitPage page = getView().waitScreen.getProgressPage();
		if (page != null) {
			page.setLocationId(myLaunchLocationId);
		}
	}

	/**
	 * Runs on the GL thread from `afterPreload`. It applies deferred work and starts listening for
	 * location changes. On the main thread it then enables the accelerometer, applies options and
	 * dispatches `onAfterStart`.
	 */
	private void start() {
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
	    D.p("AppController.start(), ms=" + (System.currentTimeMillis() - myStartMs));
        getModel().getLocation().onChange.add(onLocationChange);
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

			public void run() {
				if (myIsDisposing) return;
				
		        myAccelerometerController.setPlay(true);
		        myAccelerometerController.onShake.add(onShake);
		        myAccelerometerController.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());

		        onAfterStart.dispatch(null);
		
				reflectOptions();
		        Options.geti().onChange.add(onOptionsChange);
		        
		        // fade out the wait screen after the second draw
				getView().getRenderer().afterDrawCalls.add(new Runnable() {

					public void run() {
						getView().getRenderer().afterDrawCalls.add(new Runnable() {

							public void run() {
								if (myIsDisposing) return;
								
								WaitScreen screen = getView().waitScreen;
								if (myIsDisposing) return;
								screen.fadeOut(onScreenFadeIn);
							}
						});
					}
				});
			}

		});
	}
	
	private void reflectOptions() {
        myAccelerometerController.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());
	}


	public boolean isPaused() {
		return myIsPaused;
	}

	public boolean isStopped() {
		return myIsStopped;
	}

	/**
	 * While preloading, only the flag and signal change. `afterPreload` handles a stopped state,
	 * and a started state needs nothing because content starts running after preload.
	 */
	public void onStart() {
		D.p("App.onStart()");
		if (!myIsStopped) D.severe("App.onStart(), already started");
		myIsStopped = false;
		
		onStartSignal.dispatch(null);
		
		if (myIsPreloading || myIsDisposing) return;
		startContent();
	}

	/**
	 * Skipped during preload for the same reason as in `onStart`. `afterPreload` calls
	 * `stopContent` if this flag is still true.
	 */
	public void onStop() {
		D.p("App.onStop()");
		if (myIsStopped) D.severe("App.onStop(), already stopped");
		myIsStopped = true;

		onStopSignal.dispatch(null);
		
		if (myIsPreloading || myIsDisposing) return;
		stopContent();
	}
	
	public void onResume() {
		D.p("App.resume()");
		if (!myIsPaused) D.severe("App.resume(), already resumed");
		// `myIsPaused` is read later by `stopContent` to decide whether to pause the GL view.
		myIsPaused = false;

		onResumeSignal.dispatch(null);
	}
	
	public void onPause() {
		D.p("App.pause()");
		if (myIsPaused) D.severe("App.pause(), already paused");
		myIsPaused = true;

		onPauseSignal.dispatch(null);
	}
	
	/**
	 * Cancels both reset timers, so returning to the foreground does not jump back to live time or
	 * home. Sleep is released and weather auto-update re-enabled on the GL thread.
	 */
	private void startContent() {
        myAccelerometerController.setPlay(true);
        stopResetToLiveTimer();
        stopResetToHomeTimer();
		getView().screen.stage.renderer.onAppPauseChange(false);
        getView().glView.onResume();
		glThreadController.queueEvent(new Runnable() {

			public void run() {
				if (myIsDisposing) return;
				myController.releaseSleep();
				myModel.setWeatherAutoUpdate(true);
			}
		});
	}
	
	/**
	 * Hops main to GL to main. The GL view and renderer are paused only if the app is also paused
	 * when the last step runs, so a stop without a pause keeps the surface running.
	 */
	private void stopContent() {
        myAccelerometerController.setPlay(false);
		glThreadController.queueEvent(new Runnable() {

			public void run() {
				if (myIsDisposing) return;
				myController.requestSleep();
				myModel.setWeatherAutoUpdate(false);
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

					public void run() {
						if (myIsDisposing) return;
						if (myIsPaused) {
					        getView().glView.onPause();
							getView().screen.stage.renderer.onAppPauseChange(true);
						}
					}
				});
			}
		});
	}
	
	public void handleTutorialFinish() {
	}


	/**
	 * Interstitials start only on free builds with no debug capture or skip-ads flag, and only
	 * when a fragment is attached.
	 */
	private void afterFadeIn() {
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

			public void run() {
				if (myIsDisposing) return;
		        if(HostModel.isFree() && !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE && !HostModel.DEBUG_SKIP_ADVERTISING && getFragment() != null) {
		        	myController.startInterstitialController();
		        }
		        
		        onAfterFadeIn.dispatch(null);
			}
		});
	}

	public void onConfigurationChanged() {
		BannerController c = myController.getBannerController();
		if (c != null) c.update();
	}

	/**
	 * Copies the license's day limit into the weather controller of the moment model.
	 */
	private void reflectLicense() {
		AppModel appModel = getModel();
		HostModel hostModel = Host.geti().getModel();
		appModel.getMomentModel().weatherController.setLimitedDaysCount(hostModel.getLicenseManager().getLimitedDaysCount());
	}
	
	/**
	 * Reapplies the license limit, updates any existing ad controllers, and redraws the screen on
	 * the GL thread.
	 */
	private void onLicenseChange() {
		reflectLicense();
		
		BannerController c = myController.getBannerController();
		if (c != null) c.update();

		InterstitialController ic = myController.getInterstitialController();
		if (ic != null) ic.update();

		
		glThreadController.queueEvent(new Runnable() {
			public void run() {
				if (myIsDisposing) return;
				getView().screen.invalidate();
			}
		});
	}
	
	/**
	 * Compares the selected id with the location currently being selected, or with the current
	 * location when no switch is in flight. Example: selected "A", current "B" and no task means
	 * "A" is selected and the landscape is left alone. When they already match, only the landscape
	 * resolved for the selected id is applied.
	 */
	public void atomicResolveSelectedLocationAndLandscape(boolean useWaitScreen) {
        HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		String selectedId = locationManager.getSelectedId();
		if (selectedId == null) {
			D.severe("resolveCurrentLocationAndLandscape(), locationManager.selectedId=null, skipped");
			return;
		}
		
		// the location being selected takes precedence over the current location
		
		String locationId = getModel().getLocation().getLocationId();

		if (!RsUtil.equal(selectedId, mySelectLocationTask != null ? locationManager.resolveId(mySelectLocationTask.getAbstractId()) : locationId)) {
			// location was changed, select it
			atomicSelectLocation(selectedId, useWaitScreen);
			// we don't have to switch landscape if location is different
			return;
		}
		
		String landscapeId = hostModel.getResolvedLandscapeStringForLocationId(selectedId);
		atomicSelectLandscape(landscapeId, useWaitScreen);
	}


	/**
	 * Analytics are sent before the null check, so rejected calls are counted too. Selecting the
	 * current location does nothing. Otherwise any in-flight switch is cancelled and replaced, an
	 * interstitial may be requested, and the progress page shows the id only if the location
	 * manager can resolve it to a known info entry.
	 */
	public void atomicSelectLocation(String locationId, boolean useWaitScreen) {
        Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("app")
			    .setAction("atomicSelectLocation")
			    .build());

		if (locationId == null) {
			D.severe("atomicSelectLocation(), locationId=null, skipped");
			return;
		}
		Location location = getModel().getLocation();
		String currentLocationId = location.getLocationId();
		if (!RsUtil.equal(locationId, currentLocationId)) {
			InterstitialController c = myController.getInterstitialController();
			if (c != null) c.requestShow();
			AppView view = getView();
			YoStage yostage = view.screen.yostage;
			SelectLocationTask task = new SelectLocationTask(yostage, locationId);
			myController.getWaitScreenController().addTask(task, useWaitScreen);
			if (mySelectLocationTask != null) {
				mySelectLocationTask.cancel();
			}
			mySelectLocationTask = task;
			task.onFinishCallback = onLocationSelectFinish;
			HostModel hostModel = Host.geti().getModel();
			String resolvedId = hostModel.getLocationManager().resolveId(locationId);
			boolean unrecognizedLocation = LocationInfoCollection.geti().get(resolvedId) == null;
			ProgressWaitPage progressPage = view.waitScreen.requestProgressPage();
            progressPage.setLocationId(unrecognizedLocation ? null : locationId);
		}
	}
	
	/**
	 * Must be called on the GL thread. The change runs as a wait-screen task. If the current
	 * location's stored landscape already equals the new string, nothing happens. Otherwise the
	 * string is saved and applied before the switch.
	 */
	public void atomicSelectLandscapeToCurrentLocation(final String landscapeString, final boolean useWaitScreenIfNeeded) {
		if(Thread.currentThread() != glThreadController.getThread()) throw new RuntimeException("not GL thread");
		if(landscapeString == null) return;
		myController.getWaitScreenController().addTask(new RunnableTask(new Runnable() {
			public void run() {
				Location location = myModel.getLocation();
				String locationId = location.getResolvedId();
				LocationInfo info = LocationInfoCollection.geti().get(locationId);
				if (RsUtil.equal(info.getLandscape(), landscapeString)) return;
				info.setLandscape(landscapeString);
				info.apply();
				Options.geti().invalidate();
				atomicSelectLandscape(landscapeString, useWaitScreenIfNeeded);
			}}), useWaitScreenIfNeeded);
	}
	
	/**
	 * Returns null when the id is null or equals the pending load's string, or the current
	 * landscape's id when no load is pending. Example: current "L1", nothing pending, request "L1"
	 * gives null. Otherwise any pending load is cancelled and the new task is returned.
	 */
	public Task atomicSelectLandscape(String landscapeId, boolean useWaitScreenIfNeeded) {
        Host.geti().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("app")
			    .setAction("atomicSelectLandscape")
			    .build());

		if (landscapeId == null) {
			D.severeStackTrace("AppController.atomicSelectLandscape(), landscapeString=null, skipped");
			return null;
		}

		OptionsGeneral.setAnyLandscapeWasSelected();

		// Ids starting with this package prefix are also recorded as the native landscape choice.
		if (landscapeId.indexOf("com.yowindow.") == 0) {
			OptionsGeneral.setNativeLandscapeSelected(landscapeId);
		}

		YoStage yoStage = getView().screen.yostage;
		String landscapeString = yoStage.getLandscape().info.getId();

		if(RsUtil.equal(myLandscapeLoadTask != null ? myLandscapeLoadTask.landscapeString : landscapeString, landscapeId)) return null;
		
		if(myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}
		
		LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(yoStage, landscapeId);
		myLandscapeLoadTask = task;

    	InterstitialController c = myController.getInterstitialController();
		if (c != null) c.requestShow();

		task.onFinishCallback = onLandscapeSelectionLoadFinish;

	    myController.getWaitScreenController().addTask(task, useWaitScreenIfNeeded);
		
		return task;
	}
	 


	/**
	 * Runs on the GL thread and requires the launch location to be set already. It reloads current
	 * and forecast weather.
	 */
	public void updateWeather() {
		glThreadController.queueEvent(new Runnable() {
			public void run() {
				Location location = getModel().getLocation();
				String locationId = location.getLocationId();
				if (locationId == null) throw new RuntimeException("Location is not initialized yet, App.isDisposing="+ myIsDisposing);

				final LocationWeather w = location.weather;
				w.current.reload(true);
				w.forecast.reload(true);
				if (DEBUG_AUTO_RELOAD) {
						if (myDebugAutoUpdateRunnable == null) {
						myDebugAutoUpdateRunnable = new Runnable() {
							public void run() {
								w.current.reload(true);
								glThreadController.postDelayed(this, 5000);
							}
						}; 
						myDebugAutoUpdateRunnable.run();
					}
				}
				
			}
		});
	}
	
	/**
	 * Resetting before starting makes the full timeout count from this call, even if the timer was
	 * already running.
	 */
	public void startResetToLiveTimer() {
		myResetToLiveTimer.reset();
		myResetToLiveTimer.start();
	}
	
	public void stopResetToLiveTimer() {
		myResetToLiveTimer.stop();
	}

	public void startResetToHomeTimer() {
		myResetToHomeTimer.reset();
		myResetToHomeTimer.start();
	}

	public void stopResetToHomeTimer() {
		myResetToHomeTimer.stop();
	}

    /**
     * If no activity can handle the store address, a second intent opens a fixed web listing. That
     * second launch is not wrapped in a try.
     */
    public void openYoWindowUnlimitedStorePage() {
        String address = HostModel.getUnlimitedStorePageUrl();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(address));
        try {
        	myContext.startActivity(i);
        }
        catch (ActivityNotFoundException e) {
        	i = new Intent(Intent.ACTION_VIEW);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
            myContext.startActivity(i);
        }
    }

    public boolean isNativeUiOpen() {
		return myIsNativeUiOpen;
	}

	/**
	 * Main-thread only. It marks native UI open, notifies listeners and asks the GL controller to
	 * sleep. `afterNativeUiClosed` is the matching call that releases it.
	 */
	public void beforeNativeUiOpen() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not main thread");
		myIsNativeUiOpen = true;
		onNativeUiOpen.dispatch(null);
		glThreadController.queueEvent(new Runnable() {
			public void run() {
				getController().requestSleep();
			}
		});
	}

	/**
	 * Logs with a stack trace when called without a matching open, but still clears the flag and
	 * releases sleep.
	 */
	public void afterNativeUiClosed() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not main thread");
		if (!myIsNativeUiOpen) D.severeStackTrace("already closed");
		myIsNativeUiOpen = false;
		onNativeUiClose.dispatch(null);
		glThreadController.queueEvent(new Runnable() {
			public void run() {
				getController().releaseSleep();
			}
		});
	}

    public Fragment getFragment() {
    	return myFragment;
    }

	public ViewGroup getBannerContainer() {
		return null;
	}

	public TextView getBannerRemoveTextView() {
		return null;
	}
	
	public AppController getController() {
		return myController;
	}
	
	public AppMomentController getMomentController() {
		return myMomentController;
	}

	
	public AccelerometerController getAccelerometerController() {
		return myAccelerometerController;
	}
	
	public RsSoundManager getSoundManager() {
		return mySoundManager;
	}

	public AppModel getModel() {
		return myModel;
	}
	
	public AppView getView() {
		return myView;
	}
	
	public Context getContext() {
		return myContext;
	}
	
	public boolean isPreloading() {
		return myIsPreloading;
	}
	
	
	/**
	 * Must be set before `preload` and surface creation, which read the role to pick location
	 * handling and to set the stage's app role.
	 */
	public void setRole(int newValue) {
		myRole = newValue;
	}

	public int getRole() {
		return myRole;
	}
	
	/**
	 * Construction time, used only for the elapsed-time log in `start`.
	 */
	private long myStartMs;

	/**
	 * Null until the GL surface is created and again after `dispose`.
	 */
	private AppModel myModel;
	
	/**
	 * Created on first request and reused afterwards.
	 */
	public ScreenshotController requestScreenshotController() {
		if (myScreenshotController == null) {
			myScreenshotController = new ScreenshotController(this);
		}
		return myScreenshotController;
	}
	
	public VideoCaptureController requestVideoCaptureController() {
		if (myVideoCaptureController == null) {
			myVideoCaptureController = new VideoCaptureController(this);
		}
		return myVideoCaptureController;
	}
	
	/**
	 * Implementations must invoke the callback once the user has answered. On M and later the
	 * geolocation auto-detect composite cannot finish until the callback runs.
	 */
	public abstract void atomicRequestLocationPermission(PermissionCallback callback);

	public abstract void requestExternalStoragePermission(PermissionCallback callback);
}
