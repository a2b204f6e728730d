/*
 * Sets up fixed demo scenes (clock, bundled weather, location name, landscape, inspector and
 * tutorial state) and saves the rendered stage as PNG files under external storage, one per locale
 * in a store-shot run. A capture goes from take and the storage permission to a progress dialog,
 * then to glThreadController, which draws a frame and reads its pixels. The main thread then
 * writes the file, and glThreadController advances the locale counter and, during a run, starts
 * the next shot. myTakingScreenshot, myIsCancelled, myLocaleShotsProcess and the shot and locale
 * indices are shared across those queued steps. Scene selection may wait on landscape and season
 * loading before running its callback.
 */
package yo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.bitmap.BitmapUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Point;
import rs.lib.pixi.Stage;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.time.TimeUtil;

import yo.app.activity.guide.TutorialTimeSwipeController;
import yo.app.debug.DummyAdapter;
import yo.app.view.AppView;
import yo.app.view.screen.AppScreen;
import yo.lib.YoLibrary;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.sky.model.SkyModel;

public class ScreenshotController {
	private final App myApp;
	private AlertDialog myProgressDialog;
	/**
	 * Set by the progress dialog's cancel listener on the main thread and read at the checkpoints
	 * in paintStageToBitmap; takeWithPermission clears it before each capture.
	 */
	private boolean myIsCancelled;
	private android.content.DialogInterface.OnCancelListener onProgressCancel = new android.content.DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			myIsCancelled = true;
		}
	};
	/**
	 * Built on the first openMenu call and reused by later calls, so the item list is fixed by
	 * NewYearMonitor.DEBUG at that first call.
	 */
	private AlertDialog myStoreShotsMenu;
	private String myCurrentShotPath;
	/**
	 * Built on the first selectShotContext call; list positions match the numeric menu ids 0 to 6.
	 */
	private ArrayList<ShotInfo> myShotInfos;
	/**
	 * -1 until a shot is selected; selectLocaleShot then renames nothing, and takeNextStoreShot
	 * numbers the file 0.
	 */
	private int myCurrentShotIndex = -1;
	private boolean myIsSwipeTutorialOpen = false;
	private boolean myIsMoonPinned = false;
	/**
	 * Play state captured when the menu opens and restored when it is dismissed; togglePlay flips
	 * it so the new state survives the dismissal.
	 */
	private boolean myPlayBeforeMenu = false;
	private Runnable myCurrentShotSelectionCallback;
	/**
	 * Removes itself from the task's finish signal so one landscape selection triggers
	 * onLandscapeReady once.
	 */
	private EventListener onLandscapeSelectFinish = new EventListener() {
		
		public void onEvent(Event e) {
			TaskEvent selectEvent = (TaskEvent)e;
			Task task = selectEvent.getTask();
			task.onFinishSignal.remove(this);
			onLandscapeReady();
		}
	};
	/**
	 * Index into ScreenshotLocale.getLocaleInfos(); advanced after every saved shot and wrapped to
	 * 0 when it reaches the list size.
	 */
	private int myShotCurrentLocaleIndex = 0;
	private boolean myTakingScreenshot = false;
	private boolean myLocaleShotsProcess = false;

	public ScreenshotController(App app) {
		myApp = app;
	}

	/**
	 * The path is stored before the permission request because the result arrives later through
	 * the callback.
	 */
	public void take(String path) {
		myCurrentShotPath = path;
		
		myApp.requestExternalStoragePermission(new PermissionCallback() {
			public void onResult(boolean success) {
				if (!success) {
					Toast.makeText(myApp.getFragment().getActivity(), "You need to grant permission before taking screenshots", Toast.LENGTH_SHORT).show();
					// Clearing the guard here keeps a denied request from blocking every later
					// takeNextStoreShot call.
					myTakingScreenshot = false;
					return;
				}
				takeWithPermission();
			}
		});
	}

	private void takeWithPermission() {
		myIsCancelled = false;
		// The dialog is shown before rendering is queued so that a cancel made during rendering
		// can set myIsCancelled in time.
		openProgressAlert();
		myApp.glThreadController.queueEvent(new Runnable() {
			public void run() {
				glTake();
			}
		});		
	}
	
	/**
	 * A null bitmap means the capture was cancelled; all UI work is queued back to the main
	 * thread. The cancel path neither advances the locale counter nor queues another shot.
	 */
	private void glTake() {
		final Bitmap bitmap = paintStageToBitmap();
		if (bitmap == null) {
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				public void run() {
					Toast.makeText(myApp.getFragment().getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
					myProgressDialog.dismiss();
					myTakingScreenshot = false;
				}
			});
			return;
		}

		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
				// The relative shot path is appended to the library folder on external storage.
				// For "a/b.png" the directory created below is ".../a".
				String path = Environment.getExternalStorageDirectory().getPath() + "/" + YoLibrary.yowindowExternalStoragePath + "/" + myCurrentShotPath;
				String dirPath;
				
				int pos = path.lastIndexOf("/");
				if(pos == -1)
					throw new RuntimeException("Unexpected path, \"/\" missing");
				
				dirPath = path.substring(0, pos);
				File dir = new File(dirPath);
				// The mkdirs result is ignored; if the directory still cannot be written,
				// exportBitmap throws and the error is only logged.
				dir.mkdirs();
				
				try {
					D.p("exportBitmap(), path=" + path);
					// Android ignores the quality hint for PNG, which is lossless, so the 0 has no
					// effect.
					exportBitmap(bitmap, Bitmap.CompressFormat.PNG, 0, path);
				} catch (Exception ex) {
					D.severe("file save error...\n" + ex);
				}

				// The pixel memory is freed here, so nothing may use the bitmap after this point.
				bitmap.recycle();
				
				myProgressDialog.dismiss();
				
				// The counter is changed on glThreadController, the same queue that runs
				// takeNextStoreShot from the menu. With 3 locales, the third saved shot brings the
				// index to 3, which resets it to 0 and ends the run. Earlier shots chain the next
				// one only while a run is active.
				myApp.glThreadController.queueEvent(new Runnable() {
					public void run() {
						myTakingScreenshot = false;
						myShotCurrentLocaleIndex++;
						
						if(myShotCurrentLocaleIndex == ScreenshotLocale.getLocaleInfos().size()) {
							myShotCurrentLocaleIndex = 0;
							myLocaleShotsProcess = false;
						} else if(myLocaleShotsProcess) {
							takeNextStoreShot();
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null if myIsCancelled is set at any of the three checkpoints, so a cancelled shot
	 * never reaches the file. Call it on the GL thread; sharing takes its picture here too.
	 */
	public Bitmap paintStageToBitmap() {
		Bitmap result = null;
		AppView view = myApp.getView();
		
		if(!myIsCancelled) {
			// Draws a fresh frame so the readback below holds the current scene rather than a
			// stale buffer.
			view.getRenderer().onDrawFrame(null);
			if(!myIsCancelled) {
				Stage stage = view.getStage();
				// Reads the full stage area starting from the origin.
				Bitmap bitmap = BitmapUtil.createBitmapFromOpenGl(0, 0, stage.getWidth(), stage.getHeight());
				if(!myIsCancelled) {
					// Marks the pixels as opaque.
					bitmap.setHasAlpha(false);
					result = bitmap;
				}
			}
		}
		
		return result;		
	}

	/**
	 * The stream is closed even when compress throws; the toast is reached only on success. It is
	 * called on the main thread because it shows a toast.
	 */
	protected void exportBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path)
			throws IOException {
		FileOutputStream stream = new FileOutputStream(path);
		try {
			bitmap.compress(format, quality, stream);
			stream.flush();
		} finally {
			stream.close();
		}

		Toast.makeText(myApp.getFragment().getActivity(), "shot taken, path: " + path, Toast.LENGTH_SHORT).show();
	}
	
	private void openProgressAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(myApp.getFragment().getActivity());
		// Because the dialog is cancelable, the back key cancels it and fires onProgressCancel.
		builder.setMessage(RsLocale.get("Please wait...")).setCancelable(true).setTitle("Taking screenshot");
		builder.setOnCancelListener(onProgressCancel);
		myProgressDialog = builder.create();
		myProgressDialog.show();
	}
	
	public void openMenu() {
		// The stage is paused through glThreadController while the dialog itself is built and
		// shown on the main thread.
		myApp.glThreadController.queueEvent(new Runnable() {
			public void run() {
				YoStage yostage = myApp.getView().screen.yostage;
				myPlayBeforeMenu = yostage.isPlay();
				if(yostage.isPlay()) {
					yostage.setPlay(false);
				}
			}
		});
		
		if(myStoreShotsMenu == null) {
			AlertDialog.Builder builder = null;
	
			LayoutInflater inflater = (LayoutInflater)myApp.getFragment().getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
			View view = inflater.inflate(R.layout.debug_list_layout, null);
			
			ArrayList<DummyAdapter.Item> itemList = new ArrayList<DummyAdapter.Item>();

			// With the New Year flag the first two entries show New Year scenes, but their ids
			// stay "0" and "1".
			if (NewYearMonitor.DEBUG) {
				itemList.add(new DummyAdapter.Item("New Year, night", "0"));
				itemList.add(new DummyAdapter.Item("New Year, day", "1"));
			}
			else {
				itemList.add(new DummyAdapter.Item("Village, Current, Summer, day", "0"));
				itemList.add(new DummyAdapter.Item("Village, Summer, night", "1"));
			}
			itemList.add(new DummyAdapter.Item("Airport, Summer, night", "2"));
			itemList.add(new DummyAdapter.Item("Seaside, Thunderstorm", "3"));
			itemList.add(new DummyAdapter.Item("Oriental, Winter", "4"));
			itemList.add(new DummyAdapter.Item("Town, Winter", "5"));
			itemList.add(new DummyAdapter.Item("Americana, Spring", "6"));
			itemList.add(new DummyAdapter.Item("Reset YoStage context", "resetYoStageContext"));
			itemList.add(new DummyAdapter.Item("Play/Pause", "pause"));
			itemList.add(new DummyAdapter.Item("Start shots process", "shotsProcess"));
			
			final ListView list = view.findViewById(R.id.debug_list);
			list.setAdapter(new DummyAdapter(myApp.getFragment().getActivity(), R.layout.dummy_list_item, R.id.dummy_list_item,
					itemList.toArray(new DummyAdapter.Item[itemList.size()])));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
					// The item id is read on the main thread; the action is queued to
					// glThreadController because it changes the stage and models.
					final String itemId = ((DummyAdapter.Item)(list.getAdapter().getItem(pos))).id;
					
					myApp.glThreadController.queueEvent(new Runnable() {
						public void run() {
							glOnItemClick(itemId);
						}
					});
				}
			});
	
			builder = new AlertDialog.Builder(myApp.getFragment().getActivity());
			builder.setView(view);
			// Restores whatever play state myPlayBeforeMenu holds when the dialog closes.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					myApp.glThreadController.queueEvent(new Runnable() {
						public void run() {
							YoStage yostage = myApp.getView().screen.yostage;
							yostage.setPlay(myPlayBeforeMenu);
						}
					});
				}
			});
			myStoreShotsMenu = builder.create();
		}
		
		myStoreShotsMenu.show();
	}
	
	/**
	 * Ids that do not parse as integers keep index -1 and fall through to the command comparisons.
	 * Numeric ids never match a command string.
	 */
	private void glOnItemClick(String id) {
		int index = -1;
		
		try {
			index = Integer.parseInt(id);
		} catch(NumberFormatException ex) {
		}
		
		if(index != -1) {
			selectShotContext(index, null);
		}
		
		if(id.equals("resetYoStageContext")) {
			resetYoStageContext();
			
		}
		else if(id.equals("pause")) {
			togglePlay();
		}
		else if(id.equals("shotsProcess")) {
			// Starts a run over every locale, beginning with the first.
			myApp.requestScreenshotController().startLocaleShotsProcess();
		}
	}
	
	private void togglePlay() {
		YoStage yostage = myApp.getView().screen.yostage;
		myPlayBeforeMenu = !myPlayBeforeMenu;
		yostage.setPlay(myPlayBeforeMenu);
	}
	
	/**
	 * The index must be 0 to 6, because both branches of createShotInfos build seven entries;
	 * other values make the list lookup throw. The runnable, if given, runs once the landscape and
	 * season are ready, either now or from a load listener.
	 */
	public void selectShotContext(int index, Runnable runnable) {
		if(myShotInfos == null)
			myShotInfos = createShotInfos();

		myCurrentShotIndex = index;
		myCurrentShotSelectionCallback = runnable;
		
		// Closes a tutorial or moon pin left over from the previous shot before the new scene is
		// applied.
		cleanPrevShot();
		
		ShotInfo shot = myShotInfos.get(index);
		
		AppScreen screen = myApp.getView().screen;;
		MomentModel momentModel = myApp.getModel().getMomentModel();
		Location location = momentModel.location;
		
		// Shot times are local wall times; subtracting the zone hours gives UTC. For shot 2 at
		// 00:35 with zone +3, setHours(-3) rolls back to 21:35 of the previous day. A +5.5 zone
		// subtracts only 5, because of the int cast.
		float timeZoneHours = momentModel.moment.getTimeZone();
		Date liveUtc = TimeUtil.clone(shot.live);
		liveUtc.setHours(liveUtc.getHours() - (int)timeZoneHours);
		
		// resetYoStageContext passes null here to undo this debug clock.
		TimeUtil.setDebugGmt(liveUtc);
		
		Date selectedTime = shot.selectedTime;
		
		// Without a selected time the moment follows live time.
		if(selectedTime != null) {
			Date selectedTimeUtc = TimeUtil.clone(selectedTime);
			selectedTimeUtc.setHours(selectedTimeUtc.getHours() - (int)timeZoneHours);
			momentModel.moment.setGmt(selectedTimeUtc);
		}
		else {
			momentModel.moment.goLive();
		}
		
		LocationInfo info = location.getInfo();
		// Shots without a locationName pass null here, the same value resetYoStageContext uses.
		info.setName(shot.locationName);
		
		LocationManager locationManager = location.getLocationManager();
		// The location manager is invalidated before apply so the renamed info is pushed out.
		locationManager.invalidate();
		locationManager.apply();
		
		Date currentDomGmt = TimeUtil.createGmt();
		// Weather comes from assets named "weather/<name>.js". A failed first load leaves json
		// null and aborts with a RuntimeException after the printed trace.
		String path = "weather/" + shot.currentName + ".js";
		JSONObject json = null;
		try {
			json = JsonUtil.loadFromAssets(path);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json == null) {
			throw new RuntimeException("json load error, path: " + path);
		}
		// The current-weather data is shifted relative to a GMT instant, while the forecast below
		// is shifted by the zone hours.
		DebugWeatherUtil.adjustCurrentDomStartTime(json, currentDomGmt);
		location.weather.current.metar.setDebugJson(json);
		
	    path = "weather/" + shot.forecastName + ".js";
		try {
			json = JsonUtil.loadFromAssets(path);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json == null) {
			throw new RuntimeException("json load error, path: " + path);
		}
		DebugWeatherUtil.adjustForecastDomStartTime(json, timeZoneHours);
		location.weather.forecast.setDebugJson(json);
		
		// Both models are invalidated before either is applied, so the new time, location and
		// weather are all recomputed.
		momentModel.invalidateAll();
		momentModel.moment.invalidateAll();
		momentModel.apply();
		momentModel.moment.apply();
		
		// Shot 1 opens the time-swipe tutorial except on TV; cleanPrevShot closes it on the next
		// selection.
		if(index == 1 && !DeviceProfile.isTv) {
			openSwipeTutorial();
		}
		
		// TV always opens the inspector; tablets use openInspectorTablet and phones use
		// openInspector.
		screen.getInspectorFolderController().getView().setOpen(DeviceProfile.isTv ? true : DeviceProfile.isTablet ? shot.openInspectorTablet : shot.openInspector);
		
		// If a landscape task is returned, setup resumes in onLandscapeSelectFinish; a null id or
		// null task continues at once.
		if (shot.landscapeId != null) {
			Task selectLandscapeTask = myApp.atomicSelectLandscape(shot.landscapeId, true);
			if(selectLandscapeTask != null) {
				selectLandscapeTask.onFinishSignal.add(onLandscapeSelectFinish);
				return;
			}
		}
		
		onLandscapeReady();
	}
	
	/**
	 * Each step runs only if its flag records the feature as active, so calling this twice is
	 * harmless.
	 */
	private void cleanPrevShot() {
		if(myIsSwipeTutorialOpen) {
			closeSwipeTutorial();	
		}
		
		if(myIsMoonPinned) {
			unpinMoon();
		}
	}

	private void openSwipeTutorial() {
		myIsSwipeTutorialOpen = true;
		TutorialTimeSwipeController timeSwipeController = myApp.getController().requestTutorialTimeSwipeController();
		// The screenshot flag is set before start and cleared before cancel in closeSwipeTutorial.
		timeSwipeController.isScreenShot = true;
		timeSwipeController.start();
	}
	
	private void closeSwipeTutorial() {
		myIsSwipeTutorialOpen = false;
		TutorialTimeSwipeController timeSwipeController = myApp.getController().requestTutorialTimeSwipeController();
		timeSwipeController.isScreenShot = false;
		timeSwipeController.cancel();
	}
	
	public void pinMoon() {
		myIsMoonPinned = true;
		
		YoStage yostage = myApp.getView().screen.yostage;
		
		SkyModel skyModel = yostage.getStageModel().getSkyModel();
		// With sky width 1000, height 800 and vector scale 2, the moon is pinned at (580, 400).
		skyModel.screenshotMoonPoint = new Point(skyModel.getWidth()*0.58f, skyModel.getHeight() - 200 * yostage.getLandscape().getVectorScale());
		skyModel.requestDelta();
		skyModel.apply();
	}
	
	public void unpinMoon() {
		myIsMoonPinned = false;
		
		YoStage yostage = myApp.getView().screen.yostage;
		
		SkyModel skyModel = yostage.getStageModel().getSkyModel();
		skyModel.screenshotMoonPoint = null;
	}
	
	/**
	 * Applies the stage model, then waits for any season load; the anonymous listener removes
	 * itself so it fires once.
	 */
	private void onLandscapeReady() {
		YoStage yostage = myApp.getView().screen.yostage;
		Landscape landscape = yostage.getLandscape();
		yostage.getStageModel().apply();
		
		if(!landscape.isSeasonLoading()) {
    		onSeasonReady();
		} else {
			landscape.onSeasonLoadFinish.add(new EventListener() {
				
				public void onEvent(Event e) {
		    		landscape.onSeasonLoadFinish.remove(this);
		    		onSeasonReady();
				}
			});
		}
		
	}

	private void onSeasonReady() {
		YoStage yostage = myApp.getView().screen.yostage;
		Landscape landscape = yostage.getLandscape();
		
		// The landscape receives the shot index as text, e.g. "2"; only shot 2, the airport night
		// scene, pins the moon.
		landscape.setupScreenshot(myCurrentShotIndex + "");
		if(myCurrentShotIndex == 2) {
			pinMoon();
		}
		
		// openDefaultShot passes an empty runnable, so the callback does nothing there.
		if(myCurrentShotSelectionCallback != null) {
			myCurrentShotSelectionCallback.run();
		}
	}
	
	/**
	 * Undoes the debug clock, the selected time, the debug weather and the location name, but
	 * keeps the current landscape.
	 */
	private void resetYoStageContext() {
		cleanPrevShot();
		
		TimeUtil.setDebugGmt(null);
		
		MomentModel momentModel = myApp.getModel().getMomentModel();
		Location location = momentModel.location;
		momentModel.moment.goLive();
		momentModel.moment.invalidateAll();
		momentModel.location.weather.current.metar.setDebugJson(null);
		momentModel.location.weather.forecast.setDebugJson(null);
		LocationInfo info = location.getInfo();
		info.setName(null);
		
		momentModel.invalidateAll();
		momentModel.apply();
	}
	
	/**
	 * The Date fields hold local wall times built with the Date constructor, which counts the year
	 * from 1900 and the month from zero.
	 */
	private static class ShotInfo {
		public String currentName;
		public String forecastName;
		String landscapeId;
		Date live;
		Date liveSouthern;
		Date selectedTime;
		Date selectedTimeSouthern;
		boolean openInspector = false;
		boolean openInspectorTablet = false;
		String locationName;
	}
	
	/**
	 * The order of entries equals the menu ids; only the first two depend on NewYearMonitor.DEBUG.
	 */
	private ArrayList<ShotInfo> createShotInfos() {
		ArrayList<ShotInfo> list = new ArrayList<ShotInfo>();
		
		if(NewYearMonitor.DEBUG) {
			ShotInfo item = new ShotInfo();
			item.currentName = "currentWinter";
			item.forecastName = "forecastWinter";
			item.live = new Date(117, 0, 11, 10, 30);
			item.selectedTime = new Date(117, 0, 11, 18, 30);
			item.openInspectorTablet = true;
			item.landscapeId = "com.yowindow.town";
			list.add(item);
			
			item = new ShotInfo();
			item.currentName = "currentWinter";
			item.forecastName = "forecastWinter";
			item.live = new Date(117, 0, 11, 10, 30);
			item.openInspectorTablet = false;
			item.landscapeId = "com.yowindow.town";
			list.add(item);
		}
		else {
			ShotInfo item = new ShotInfo();
			item.currentName = "currentSummerDay";
			item.forecastName = "forecastSummer";
			item.live = new Date(115, 5, 10, 6, 20);
			item.liveSouthern = new Date(115, 0, 10, 9, 30);
			item.openInspectorTablet = true;
			item.landscapeId = "com.yowindow.village";
			list.add(item);
			
			item = new ShotInfo();
			item.currentName = "currentSummerDay";
			item.forecastName = "forecastSummer";
			item.live = new Date(115, 5, 10, 9, 30);
			item.liveSouthern = new Date(115, 0, 10, 9, 30);
			item.selectedTime = new Date(115, 5, 10, 19, 58);
			item.selectedTimeSouthern = new Date(115, 0, 10, 19, 58);
			item.openInspectorTablet = false;
			item.landscapeId = "com.yowindow.village";
			list.add(item);
		}
		
		ShotInfo item = new ShotInfo();
		item.currentName = "currentSummerNight";
		item.forecastName = "forecastSummer";
		item.live = new Date(115, 5, 2, 0, 35);
		item.openInspectorTablet = false;
		item.landscapeId = "com.yowindow.airport";
		item.locationName = "New York";
		list.add(item);

		item = new ShotInfo();
		item.currentName = "currentThunderstorm";
		item.forecastName = "forecastThunderstorm";
		item.live = new Date(114, 6, 22, 14, 05);
		item.liveSouthern = new Date(114, 1, 10, 8, 30);
		item.openInspectorTablet = true;
		item.landscapeId = "com.yowindow.seaside";
		item.locationName = "Bali";
		list.add(item);

		item = new ShotInfo();
		item.currentName = "currentWinter";
		item.forecastName = "forecastWinter";
		item.live = new Date(115, 11, 25, 11, 12);
		item.openInspectorTablet = true;
		item.landscapeId = "com.yowindow.oriental";
		item.locationName = "Tokyo";
		list.add(item);
		
		item = new ShotInfo();
		item.currentName = "currentWinter";
		item.forecastName = "forecastWinter";
		item.live = new Date(115, 0, 1, 11, 12);
		item.openInspector = true;
		item.openInspectorTablet = true;
		item.landscapeId = "com.yowindow.town";
		item.locationName = "Prague";
		list.add(item);
		
		item = new ShotInfo();
		item.currentName = "currentSummerDay";
		item.forecastName = "forecastSummer";
		item.live = new Date(115, 4, 10, 9, 15);
		item.selectedTime = new Date(115, 4, 11, 18, 54);
		item.openInspectorTablet = true;
		item.landscapeId = "com.yowindow.americana";

		item.openInspector = true;
		item.openInspectorTablet = true;
		item.locationName = "Mansfield";
		list.add(item);
		
		return list;
	}
	
	/**
	 * Switches the app locale and, once a shot has been selected, renames the location from that
	 * locale's name table.
	 */
	private void selectLocaleShot(int index) {
		AppScreen screen = myApp.getView().screen;
		MomentModel momentModel = myApp.getModel().getMomentModel();
		Location location = momentModel.location;
		LocationInfo info = location.getInfo();
		ScreenshotLocale.Info localeInfo = ScreenshotLocale.getLocaleInfos().get(index);
		ScreenshotLocale.selectLocale(localeInfo);
		
		// With no shot selected, only the locale changes.
		if(myCurrentShotIndex == -1) {
		} else {
			ShotInfo shot = myShotInfos.get(myCurrentShotIndex);
			
			// Indexes locationNames by shot index; slot 6 is the valley's, so shot 6 keeps its own
			// name. A null entry falls back to the shot's own locationName.
			int nameIndex = myCurrentShotIndex == 1 ? 0 : myCurrentShotIndex; // shot 1 uses the location names of shot 0
			String name = nameIndex < 6 ? localeInfo.locationNames[nameIndex] : null;
			if(name == null) {
				name = shot.locationName;
			}
			
			info.setName(name);
			
			LocationManager locationManager = location.getLocationManager();
			locationManager.invalidate();
			locationManager.apply();
		}
	}

	public void startLocaleShotsProcess() {
		// Restarts from the first locale; glTake then chains the following locales until the
		// counter wraps.
		myLocaleShotsProcess = true;
		myShotCurrentLocaleIndex = 0;
		takeNextStoreShot();
	}

	public void takeNextStoreShot() {
		// Re-entry guard: the flag is cleared once a shot has been saved, denied or cancelled.
		if(myTakingScreenshot) {
			RsSystemContext.geti().mainThreadController.queueEvent(() -> Toast.makeText(myApp.getFragment().getActivity(), "take skipped because screenshot is being taken", Toast.LENGTH_SHORT).show());
			return;
		}
		
		myTakingScreenshot = true;
		
		selectLocaleShot(myShotCurrentLocaleIndex);
		
		// Files are numbered from one. Tablet shot 2 in New Year mode, for example, becomes
		// "t3_ny.png" in the locale's folder.
		int linearShotIndex = myCurrentShotIndex + 1;
		
		final String shotPath = "store_shots/" + ScreenshotLocale.getLocaleInfos().get(myShotCurrentLocaleIndex).id + "/" +
				(DeviceProfile.isTv ? "tv" : (DeviceProfile.isTablet ? "t" : "p")) + linearShotIndex + (NewYearMonitor.DEBUG ? "_ny" : "") + ".png";

		// take is queued to the main thread because it requests permission and shows dialogs.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
				take(shotPath);
			}
		});
	}

	public void openDefaultShot() {
		// Shows the last scene without a follow-up action.
		selectShotContext(6, new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}

}
