/*
 * Builds, shows and handles the app's overflow popup menu. Each open() rebuilds the row list from
 * build flags, options, location and wallpaper state, then sizes the list to its widest row. It
 * then shows a PopupWindow at the top corner of the main content view. A tap looks up the Item by
 * list position, routes its id to a fragment action or a local dialog, and dismisses the popup; an
 * orientation change also dismisses it. The constructor adds a configuration listener to the main
 * activity that dispose() removes, so each controller needs both calls. A debug row opens a dialog
 * that leads to a server URL editor.
 */
package yo.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.display.DisplayTrace;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.RsUiUtil;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;

import yo.app.App;
import yo.app.R;
import yo.app.debug.DummyAdapter;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.Version;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.FiveStarDialogController;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.server.YoServer;

@SuppressLint("RtlHardcoded")
public class OverflowMenuController {
	/**
	 * These two values double as adapter view types, so they must stay 0 and 1 to fit the count of
	 * 2 returned by getViewTypeCount().
	 */
	public static final int TYPE_LABEL = 0;
	public static final int TYPE_SEPARATOR = 1;
	/**
	 * Row ids matched by the click handler; they only need to be distinct from one another.
	 */
	public static final int ID_SETTINGS = 1;
	public static final int ID_SHARE = 2;
	public static final int ID_ADD_LOCATION = 3;
	public static final int ID_UPDATE_WEATHER = 4;
	public static final int ID_WALLPAPER_PICKER = 5;
	public static final int ID_LOCATION_PROPERTIES = 7;
	public static final int ID_RATE = 10;
	public static final int ID_REPORT_ISSUE = 11;
	private static final int ID_RADAR = 12;
	private static final int ID_SKY_ERASER = 13;
	private static final int ID_STORE_SHOTS = 14;
	private static final int ID_VIDEO_CAPTURE = 15;
	private static final int ID_ALARM_CLOCK = 16;
	public static final int ID_TEST = 101;
	public static final int ID_DEBUG = 102;
	private final MobileFragment myFragment;
	private ListView myList;
	private PopupWindow myPopupWindow;
	/**
	 * Replaced on every open(); the adapter and the click handler both index it by list position.
	 */
	private ArrayList<Item> myItems;

	/**
	 * The screen-view hit is sent before the separator check, so separator taps send it too. The
	 * plain if tests and the else-if chain are separate, but each id matches at most one branch.
	 * Every path except the Rate branch with STAR_TRICK off ends at the shared dismiss at the
	 * bottom.
	 */
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
			App app = OverflowMenuController.this.myFragment.getApp();
			Tracker tracker = Host.geti().getTracker();
			tracker.setScreenName("App");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			Item item = OverflowMenuController.this.myItems.get(position);
			if (item.type == TYPE_SEPARATOR) {
				return;
			}
			int itemId = item.id;
			if (itemId == ID_RADAR) {
				OverflowMenuController.this.myFragment.openRadarActivity();
			}
			if (itemId == ID_SKY_ERASER) {
				OverflowMenuController.this.myFragment.openSkyEraser();
			}
			if (itemId == ID_STORE_SHOTS) {
				OverflowMenuController.this.myFragment.getApp().requestScreenshotController().openMenu();
			}
			if (itemId == ID_VIDEO_CAPTURE) {
				// The recording start is queued to run on the GL thread instead of the UI thread
				// that handles the tap.
				OverflowMenuController.this.myFragment.getApp().glThreadController.queueEvent(new Runnable() {
					@Override
					public void run() {
						OverflowMenuController.this.myFragment.getApp().requestVideoCaptureController().startAllTracksRecording();
					}
				});
			}
			if (itemId == ID_SETTINGS) {
				OverflowMenuController.this.myFragment.openOptionsActivity();
			}
			if (itemId == ID_ALARM_CLOCK) {
				OverflowMenuController.this.myFragment.openAlarmClockActivity();
			}
			// Only the ids in this else-if chain send an analytics event of their own.
			if (itemId == ID_SHARE) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("share").build());
				OverflowMenuController.this.myFragment.shareWithPermission();
			} else if (itemId == ID_ADD_LOCATION) {
				OverflowMenuController.this.myFragment.openLocationOrganizer();
			} else if (itemId == ID_UPDATE_WEATHER) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("updateWeather").setLabel("overflow").build());
				app.updateWeather();
			} else if (itemId == ID_LOCATION_PROPERTIES) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("locationProperties").setLabel("overflow").build());
				OverflowMenuController.this.myFragment.openLocationProperties();
			} else if (itemId == ID_WALLPAPER_PICKER) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("openWallpaper").build());
				OverflowMenuController.this.openWallpaperPickerJellyBean();
			} else if (itemId == ID_RATE) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("rateOverflow").build());
				// The rate click time is stored before either branch below runs.
				OptionsGeneral.setRateClickedGmt();
				// With STAR_TRICK off, the store page opens and the popup is dismissed and the
				// method returns here; with it on, the five-star dialog is shown and the shared
				// dismiss follows.
				if (!FiveStarDialogController.STAR_TRICK) {
					OverflowMenuController.this.myFragment.openStoreRatePage();
					OverflowMenuController.this.dismissPopup();
					return;
				} else {
					OverflowMenuController.this.myFragment.getFiveStarDialogController().show(true);
				}
			} else if (itemId == ID_REPORT_ISSUE) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("reportIssue").build());
				OverflowMenuController.this.myFragment.sendSupportEmail();
			}
			if (itemId == ID_TEST) {
				OverflowMenuController.this.myFragment.test();
			}
			if (itemId == ID_DEBUG) {
				OverflowMenuController.this.openDebugMenu();
			}
			OverflowMenuController.this.dismissPopup();
		}
	};
	/**
	 * Dismisses an open popup only when the orientation differs from the last one seen, and
	 * records the new value either way.
	 */
	private EventListener onConfigurationChanged = new EventListener() {
		@Override
		public void onEvent(Event e) {
			ConfigurationChangeEvent ccEvent = (ConfigurationChangeEvent)e;
			int orientation = ccEvent.newConfig.orientation;
			if (OverflowMenuController.this.myLastOrientation != orientation) {
				OverflowMenuController.this.myLastOrientation = orientation;
				if (OverflowMenuController.this.myPopupWindow != null) {
					OverflowMenuController.this.dismissPopup();
				}
			}
		}
	};
	/**
	 * Starts at 0, so the first configuration event whose orientation is not 0 counts as a change.
	 */
	private int myLastOrientation = 0;
	/**
	 * Created on the first openDebugMenu() call and reused afterwards.
	 */
	private Dialog myDebugMenu;

	/**
	 * Registers the orientation listener; dispose() must be called later to remove it from the
	 * activity's event.
	 */
	public OverflowMenuController(MobileFragment fragment) {
		this.myFragment = fragment;
		this.myFragment.getMainActivity().onConfigurationChanged.add(onConfigurationChanged);
	}

	public void dispose() {
		this.myFragment.getMainActivity().onConfigurationChanged.remove(onConfigurationChanged);
	}

	/**
	 * The items are rebuilt before the already-open check. A call from any thread other than the
	 * main one throws a RuntimeException, and nothing is shown.
	 */
	public void open() {
		updateItems();
		if (this.myPopupWindow != null) {
			D.severeStackTrace("Popup menu is already open");
			return;
		}
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}
		LayoutInflater inflater = (LayoutInflater) this.myFragment.getActivity().getBaseContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.overflow_menu_layout, null);
		this.myList = root.findViewById(R.id.overflow_menu_list);
		MyListAdapter listAdapter = new MyListAdapter();
		this.myList.setAdapter(listAdapter);
		this.myList.setOnItemClickListener(this.onListItemClick);
		// The list is made about 5% wider than its widest row; for example, a 400 px row gives
		// about 420 px after the cast truncates.
		int viewWidth = getWidestViewWidth(this.myFragment.getActivity(), listAdapter);
		this.myList.getLayoutParams().width = ((int)(viewWidth * 1.05F));
		this.myPopupWindow = new PopupWindow(this.myFragment.getActivity());
		this.myPopupWindow.setContentView(root);
		this.myPopupWindow.setWidth(500);
		this.myPopupWindow.setHeight(500);
		this.myPopupWindow.setFocusable(true);
		this.myPopupWindow.setBackgroundDrawable(this.myFragment.getActivity().getResources().getDrawable(R.drawable.overflow_rect));
		this.myPopupWindow.setOutsideTouchable(true);
		RsUiUtil.setElevation(this.myPopupWindow, 8.0F);
		// WRAP_CONTENT for both sizes, so the 500 x 500 set above does not decide the final size.
		this.myPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// On an outside touch or back press, this clears myPopupWindow through dismissPopup(), so
		// a later open() is not refused as already open.
		this.myPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				OverflowMenuController.this.dismissPopup();
			}
		});
		View anchor = this.myFragment.getActivity().findViewById(R.id.main_content);

		// Both offsets are 8 dp converted by the stage's dpiScale; for example, a scale of 2.0
		// gives 16 px.
		int offsetX = (int)(8 * this.myFragment.getApp().getView().getStage().getUiManager().dpiScale);
		int offsetY = (int)(8 * this.myFragment.getApp().getView().getStage().getUiManager().dpiScale);

		this.myPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		// Left is used for right-to-left locales and right otherwise.
		int gravity = Gravity.TOP;
		gravity |= (RsLocale.rtl ? Gravity.LEFT : Gravity.RIGHT);
		// A show failure is logged and the menu does not appear. myPopupWindow is cleared, so the
		// next open() tries again.
		try {
			this.myPopupWindow.showAtLocation(anchor, gravity, offsetX, offsetY);
		} catch (Exception e) {
			D.severe(e);
			this.myPopupWindow = null;
		}
	}

	/**
	 * Rows appear in the order they are added. The Test, Debug, screenshot, video and Sky Eraser
	 * rows depend on flags, and the later rows on options and device state.
	 */
	private void updateItems() {
		this.myItems = new ArrayList();

		if (D.beta) {
			this.myItems.add(new Item(ID_TEST, -1, "Test"));
		}

		if (OptionsDebug.isDebugMode()) {
			this.myItems.add(new Item(ID_DEBUG, -1, "Debug"));
		}

		if(D.debug) {
			if(D.SCREEN_SHOOTING) {
				this.myItems.add(new Item(ID_STORE_SHOTS, -1, RsLocale.get("Store shots")));
			}

			if(D.VIDEO_CAPTURE) {
				this.myItems.add(new Item(ID_VIDEO_CAPTURE, -1, RsLocale.get("Video capture")));
			}

			this.myItems.add(new Item(ID_SKY_ERASER, -1, RsLocale.get("Sky Eraser")));
		}

		this.myItems.add(new Item(ID_UPDATE_WEATHER, R.drawable.ic_refresh_grey600_24dp, RsLocale.get("Update Weather")));

		this.myItems.add(new Item(ID_LOCATION_PROPERTIES, R.drawable.ic_crosshairs_grey600_24dp, RsLocale.get("Location Properties")));

		this.myItems.add(new Item(ID_ALARM_CLOCK, R.drawable.ic_alarm_grey600_24dp, RsLocale.get("Alarm Clock")));

		// If the lookup returns the key text unchanged, the row is labelled Settings instead.
		String label = RsLocale.get("Options");
		if (label.equals("Options")) label = "Settings";
		this.myItems.add(new Item(ID_SETTINGS, R.drawable.ic_settings_grey600_24dp, label));

		// The Radar row appears when either the last location or the home location has the fixed
		// country id compared below. With no last location info, the home location is not checked
		// either.
		boolean showRadar = false;
		LocationInfo info = this.myFragment.getLastLocationInfo();
		if (info != null) {
			showRadar = RsUtil.equal(info.getCountryId(), "6252001");
			String homeId = Host.geti().getModel().getLocationManager().getHomeId();
			LocationInfo homeInfo = LocationInfoCollection.geti().get(homeId);
			if ((homeInfo != null) && (RsUtil.equal(homeInfo.getCountryId(), "6252001"))) {
				showRadar = true;
			}
		}
		D.p("showRadar=" + showRadar);
		if (showRadar) {
			this.myItems.add(new Item(ID_RADAR, R.drawable.ic_radar_grey600_24dp, RsLocale.get("Radar")));
		}

		this.myItems.add(new Item(ID_SHARE, R.drawable.ic_share_grey600_24dp, RsLocale.get("Share")));

		// The wallpaper row requires Jelly Bean or later and a store value other than the one
		// compared here. It appears only when the app's own wallpaper service is not the current
		// live wallpaper and some activity can handle the change intent built below.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Version.STORE != HostModel.Store.AMAZON)) {
			WallpaperManager manager = WallpaperManager.getInstance(this.myFragment.getActivity());
			if (manager != null) {
				WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
				boolean wallpaperSet = false;
				if (wallpaperInfo != null) {
					wallpaperSet = "yo.wallpaper.Wallpaper".equals(wallpaperInfo.getServiceName());
				}
				ComponentName componentName = new ComponentName(this.myFragment.getActivity().getPackageName(), "yo.wallpaper.Wallpaper");
				Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
				intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName);
				boolean callAllowed = RsAndroidUtil.isCallable(this.myFragment.getActivity(), intent);
				if ((!wallpaperSet) && (callAllowed))
					this.myItems.add(new Item(ID_WALLPAPER_PICKER, R.drawable.ic_now_wallpaper_grey600_24dp, RsLocale.get("Set As Wallpaper")));
			}
		}
		// The Rate row needs store linking allowed, a rate click that has not expired and at least
		// 30 launches; for example, 29 launches hides it.
		if ((!HostModel.AVOID_STORE_LINKING) && (!OptionsGeneral.isRateClickedExpired()) && (OptionsGeneral.getLaunchCount() >= 30)) {
			label = RsLocale.get("Rate YoWindow");
			this.myItems.add(new Item(ID_RATE, R.drawable.ic_favorite_outline_grey600_24dp, label));
		}

		this.myItems.add(new Item(ID_REPORT_ISSUE, R.drawable.ic_send_grey600_24dp, RsLocale.get("Report issue")));
	}

	/**
	 * Builds the same intent that updateItems() checked with isCallable. The picker's result
	 * returns to the fragment under RC_LIVE_WALLPAPER_PICKER.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void openWallpaperPickerJellyBean() {
		ComponentName componentName = new ComponentName(getActivity().getPackageName(), "yo.wallpaper.Wallpaper");
		Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName);
		this.myFragment.startActivityForResult(intent, MobileFragment.RC_LIVE_WALLPAPER_PICKER);
	}

	/**
	 * When no activity handles ACTION_VIEW for the URL, a short "Error" toast is shown instead of
	 * letting the exception escape.
	 */
	private void visitUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			this.myFragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), RsLocale.get("Error"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when no popup is open. Clearing the field is what lets open() show a new popup.
	 */
	private void dismissPopup() {
		if (this.myPopupWindow != null) {
			this.myPopupWindow.dismiss();
			this.myPopupWindow = null;
		}
	}

	/**
	 * An UNSPECIFIED MeasureSpec lets each row report its natural width. One view is reused
	 * as the convert view across rows. Returns 0 for an empty adapter.
	 */
	public static int getWidestViewWidth(Context context, Adapter adapter) {
		int maxWidth = 0;
		View view = null;
		// The throwaway FrameLayout only gives getView() a parent to inflate rows against; it is
		// never attached to a window.
		FrameLayout parent = new FrameLayout(context);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			view = adapter.getView(i, view, parent);
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int width = view.getMeasuredWidth();
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}

	/**
	 * The dialog and its list are built only once. The Server row exists only in beta builds and
	 * is inserted at the top. Choosing Server opens the URL editor and cancels this dialog, while
	 * the dump rows leave it open.
	 */
	private void openDebugMenu() {
		if (this.myDebugMenu == null) {
			Context context = getActivity();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.debug_list_layout, null);
			ArrayList debugItems = new ArrayList(Arrays.asList(new DummyAdapter.Item[] {
				new DummyAdapter.Item("Dump Sprite Tree", "dumpSpriteTree"),
				new DummyAdapter.Item("Dump memory", "dumpMemory")
			}));
			if (D.beta) {
				debugItems.add(0, new DummyAdapter.Item("Server", "server"));
			}
			final ListView list = root.findViewById(R.id.debug_list);
			DummyAdapter adapter = new DummyAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, (DummyAdapter.Item[]) debugItems.toArray(new DummyAdapter.Item[0]));
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DummyAdapter adapter = (DummyAdapter) list.getAdapter();
					DummyAdapter.Item item = adapter.getItem(position);
					String itemId = item.id;
					if (itemId.equals("server")) {
						OverflowMenuController.this.editServer();
						OverflowMenuController.this.myDebugMenu.cancel();
					}
					if (itemId.equals("dumpSpriteTree")) {
						dumpSpriteTree();
					} else if (itemId.equals("dumpMemory")) {
						dumpMemory();
					}
				}

				private void dumpSpriteTree() {
					// The stage is formatted on the GL thread, where queueEvent runs the task.
					OverflowMenuController.this.myFragment.getApp().glThreadController.queueEvent(new Runnable() {
						@Override
						public void run() {
							D.p(DisplayTrace.format(OverflowMenuController.this.myFragment.getApp().getView().getStage()));
						}
					});
				}

				private void dumpMemory() {
					// Values are in whole megabytes (1048576 bytes). Free is max minus total
					// memory; for example, 256 MB max and 100 MB total prints 156.
					System.gc();
					D.p("Available: " + Runtime.getRuntime().maxMemory() / 1048576L + "MB\n\tConsumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB\n\tFree: " + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1048576L + "MB");
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(root);
			this.myDebugMenu = builder.create();
		}
		this.myDebugMenu.show();
	}

	/**
	 * The field is prefilled with the stored override URL or, when none is stored, with the
	 * server's current URL. The cursor is placed just before ".weatherapp.example" when that text
	 * is present, and at the end otherwise.
	 */
	private void editServer() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Server URL");
		EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		String serverUrl = OptionsDebug.getServerUrl();
		if (serverUrl == null) {
			serverUrl = YoServer.geti().getServerUrl();
		}
		input.setText(serverUrl);
		int selEnd = serverUrl.length();
		int i = serverUrl.indexOf(".weatherapp.example");
		if (i != -1) {
			selEnd = i;
		}
		input.setSelection(selEnd);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				OverflowMenuController.this.onServerUrlInput(input.getText().toString());
			}
		});
		alert.setNegativeButton(RsLocale.get("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Empty input clears the stored override and points the server back to the default URL. Any
	 * other text is both stored and applied.
	 */
	private void onServerUrlInput(String text) {
		if ("".equals(text)) text = null;
		OptionsDebug.setServerUrl(text);
		if (text == null) text = "http://android1.weatherapp.example";
		YoServer.geti().setServerUrl(text);
	}

	private MainActivity getActivity() {
		return this.myFragment.getMainActivity();
	}

	/**
	 * type defaults to TYPE_LABEL; this constructor cannot make a separator. An iconId of -1 means
	 * no icon.
	 */
	private static class Item {
		public int type = TYPE_LABEL;
		public int iconId = -1;
		public int id;
		public String title;

		public Item(int id, int iconId, String title) {
			this.id = id;
			this.iconId = iconId;
			this.title = title;
		}
	}

	/**
	 * Reads myItems directly on each call, so it always reflects the list from the latest
	 * updateItems().
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater myInflater;

		public MyListAdapter() {
			this.myInflater = ((LayoutInflater) OverflowMenuController.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		public int getCount() {
			return OverflowMenuController.this.myItems.size();
		}

		public Object getItem(int position) {
			return OverflowMenuController.this.myItems.get(position);
		}

		public long getItemId(int position) {
			return OverflowMenuController.this.myItems.get(position).id;
		}

		public int getItemViewType(int position) {
			return OverflowMenuController.this.myItems.get(position).type;
		}

		/**
		 * One type for label rows and one for separator rows, matching TYPE_LABEL and
		 * TYPE_SEPARATOR.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * A view is inflated only when no recycled one is passed in, and a separator needs no
		 * binding. A label row with iconId -1 gets its image cleared, so a recycled view cannot
		 * keep an old icon.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			OverflowMenuController.Item item = (Item) getItem(position);
			if (view == null) {
				if (item.type == TYPE_LABEL) {
					view = this.myInflater.inflate(R.layout.overflow_menu_list_item, parent, false);
				} else if (item.type == TYPE_SEPARATOR) {
					view = this.myInflater.inflate(R.layout.overflow_menu_list_separator, parent, false);
				}
			}
			if (item.type == TYPE_LABEL) {
				TextView titleText = view.findViewById(R.id.title);
				ImageView iconImage = view.findViewById(R.id.icon);
				titleText.setText(item.title);
				if (item.iconId != -1) {
					iconImage.setImageDrawable(OverflowMenuController.this.getActivity().getResources().getDrawable(item.iconId));
				} else {
					iconImage.setImageDrawable(null);
				}
			}
			return view;
		}
	}
}
