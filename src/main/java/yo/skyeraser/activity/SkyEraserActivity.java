/*
 * Hosts the sky eraser editing flow. A photo comes either from a picker (ACTION_OPEN_ANY) or from
 * a landscape URI in the launching intent (ACTION_OPEN_LANDSCAPE). Each parsed PhotoIO result
 * becomes myPhotoData, and the first fragment transaction waits in myPendingResult until
 * onPostResume. Fragments move the flow on by calling onAccept with their source code, which opens
 * the next fragment or returns the landscape directory URI as the activity result. Back and home
 * defer to the top back stack fragment, and the activity finishes when the back stack empties.
 */
package yo.skyeraser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.List;

import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.PhotoIO;
import yo.skyeraser.model.SkyEraserDataHolder;
import yo.skyeraser.ui.fragment.OnAcceptListener;
import yo.skyeraser.ui.fragment.SkyEraserBaseFragment;
import yo.skyeraser.ui.helper.FragmentTransactionHelper;
import yo.skyeraser.utils.SkyEraserUtils;
import yo.skyeraser.utils.ThreadUtils;

public class SkyEraserActivity extends AppCompatActivity implements
		FragmentManager.OnBackStackChangedListener, SkyEraserDataHolder,
		OnAcceptListener {

	/**
	 * Created in onCreate before any result is parsed, and shared with fragments through
	 * getPhotoIo.
	 */
	private PhotoIO myPhotoIO;

	private Toolbar myToolBar;

	private static final String ACTION_OPEN_LANDSCAPE = "ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity";

	/**
	 * Action to pick any photo to open
	 */
	public static final String ACTION_OPEN_ANY = "action_open_any";

	public static final String EXTRA_PHOTO_DATA = "extra_photo_data";

	/**
	 * Shared with fragments through getPhotoData and fillPhotoData, and kept across recreation
	 * through onSaveInstanceState. It stays null until a result parses OK or a saved value is
	 * restored.
	 */
	private PhotoData myPhotoData;

	/**
	 * Set wherever a result parses OK in onCreate or onActivityResult; non-null means a fragment
	 * transaction is still due in onPostResume.
	 */
	private PhotoIO.ActivityResult myPendingResult;

	public static boolean DEBUG_OPEN_EDITOR = false;

	public static Uri DEBUG_LANDSCAPE_URI;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_PHOTO_DATA, myPhotoData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sky_eraser_main);

		myToolBar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolBar);
		// Non-null here because setSupportActionBar was just called with the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		initPhotoIo(savedInstanceState);

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// Only a fresh start reads the intent action. On recreation, myPendingResult stays null,
		// so no fragment transaction is run again.
		if (savedInstanceState == null) {
			if (ACTION_OPEN_ANY.equals(getIntent().getAction())) {
				// Any exception while starting the photo picker shows a toast and closes the editor
				// instead of crashing.
				try {
					if (DEBUG_OPEN_EDITOR) {
						debugOpenEditor();
					} else {
						startActivityForResult(myPhotoIO.getOpenPhotoIntent(),
								PhotoIO.PICTURE_SELECTED);
					}
				} catch (Exception e) {
					Toast.makeText(this, "Install gallery app",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (ACTION_OPEN_LANDSCAPE.equalsIgnoreCase(getIntent()
					.getAction())) {
				// This overload reads the landscape URI set by openLandscape from the launching
				// intent.
				PhotoIO.ActivityResult result = myPhotoIO
						.parseActivityResult(getIntent());
				if (!result.isOk()) {
					finish();
				} else {
					myPhotoData = new PhotoData(result.getLandscapeInfo(),
							result.sourcePhotoUri);
					// No fragment is shown here; handlePendingResult does that once the activity
					// has resumed.
					myPendingResult = result;
				}
			} else {
				finish();
			}
		} else {
			myPhotoData = savedInstanceState.getParcelable(EXTRA_PHOTO_DATA);
		}
	}

	private void initPhotoIo(Bundle savedInstanceState) {
		myPhotoIO = new PhotoIO(this);
	}

	@Override
	public void onBackPressed() {
		SkyEraserBaseFragment top = getTopFragment();

		// Back is swallowed when the top fragment forbids exit or handles back itself. With an
		// empty back stack the default behaviour runs.
		if (top == null || (top.isAllowedToExit() && !top.handleBackPressed())) {
			super.onBackPressed();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SkyEraserBaseFragment top = getTopFragment();
		if (top != null) {
			top.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defaultOption = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			SkyEraserBaseFragment top = getTopFragment();
			// Returns false when blocked. Otherwise one entry is popped, and popping the last one
			// makes onBackStackChanged finish the activity.
			if (top != null
					&& (!top.isAllowedToExit() || top.handleBackPressed())) {
				return false;
			}
			getSupportFragmentManager().popBackStack();
			return true;
		}
		default:
			defaultOption = super.onOptionsItemSelected(item);
		}
		return defaultOption;
	}

	private SkyEraserBaseFragment getTopFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Returns null when getBackStackEntryCount() is 0. Otherwise it casts the entry at
		// getBackStackEntryCount() - 1 of getFragments(), so every fragment there must extend
		// SkyEraserBaseFragment.
		return getSupportFragmentManager()
				.getBackStackEntryCount() == 0 ? null
				: (SkyEraserBaseFragment) fragments.get(getSupportFragmentManager().getBackStackEntryCount() - 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onAccept(int source) {
		// Unknown source codes throw. The preview and share codes are accepted with no action.
		switch (source) {
		// Steps run cut frame, then cut horizon, then sky eraser, then preference (only for a new
		// photo), then returnResult.
		case OnAcceptListener.CUT_FRAME_FRAGMENT: {
			FragmentTransactionHelper.toCutHorizonFragment(getSupportFragmentManager());
			break;
		}
		case OnAcceptListener.CUT_HORIZON_FRAGMENT: {
			FragmentTransactionHelper.toSkyEraserFragment(getSupportFragmentManager());
			break;
		}
		case OnAcceptListener.SKY_ERASER_FRAGMENT: {
			// myPhotoData must be set before the sky eraser or preference step accepts.
			if (myPhotoData.isNewPhoto()) {
				FragmentTransactionHelper.toSkyEraserPreferenceFragment(getSupportFragmentManager());
			} else {
				returnResult();
			}
			break;
		}
		case OnAcceptListener.PREFERENCE_FRAGMENT: {
			returnResult();
			break;
		}
		case OnAcceptListener.PREVIEW_FRAGMENT:
		case OnAcceptListener.SHARE_FRAGMENT: {
			// No action required
			break;
		}
		case OnAcceptListener.GO_TO_START: {
			finish();
			break;
		}
		default: {
			throw new UnsupportedOperationException(
					"Unknown source has called onAccept method. Src code: "
							+ source);
		}
		}
	}

	private void returnResult() {
		Intent intent = new Intent();
		// The caller receives the landscape directory URL as result data, so landscapeInfo must be
		// set by now.
		intent.setData(Uri.parse(myPhotoData.landscapeInfo.getDirUrl()));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result can arrive before the activity resumes, so the fragment change is left to
		// onPostResume through myPendingResult.
		PhotoIO.ActivityResult result = myPhotoIO.parseActivityResult(
				requestCode, resultCode, data);
		if (!result.isOk()) {
			finish();
		} else {
			myPhotoData = new PhotoData(result.getLandscapeInfo(),
					result.sourcePhotoUri);
			myPendingResult = result;
		}
	}

	@Override
	public PhotoIO getPhotoIo() {
		return myPhotoIO;
	}

	@Override
	public PhotoData getPhotoData() {
		return myPhotoData;
	}

	@Override
	public void fillPhotoData(PhotoData photoData) {
		// The first call adopts the given object itself; later calls merge it into the existing
		// instance with fillFrom.
		if (myPhotoData == null) {
			myPhotoData = photoData;
		} else {
			myPhotoData.fillFrom(photoData);
		}
	}

	/**
	 * Builds a picker-style result from DEBUG_LANDSCAPE_URI. Unlike the normal path, it does not
	 * set myPendingResult and schedules the fragment change on the main thread itself.
	 */
	private void debugOpenEditor() {
		Intent intent = new Intent();
		intent.setData(DEBUG_LANDSCAPE_URI);
		final PhotoIO.ActivityResult result = myPhotoIO.parseActivityResult(
				PhotoIO.PICTURE_SELECTED, Activity.RESULT_OK, intent);
		if (!result.isOk()) {
			finish();
		} else {
			myPhotoData = new PhotoData(result.getLandscapeInfo(),
					result.sourcePhotoUri);

			ThreadUtils.scheduleOnMain(new Runnable() {

				@Override
				public void run() {
					// Skips the transaction if the activity began finishing before the scheduled
					// runnable ran.
					if (!isFinishing()) {
						if (DEBUG_OPEN_EDITOR) {
							FragmentTransactionHelper.toSkyEraserFragment(getSupportFragmentManager());
						} else {
							if (result.isNewPhoto()) {
								FragmentTransactionHelper.toCutFrameFragment(getSupportFragmentManager(), false);
							} else {
								FragmentTransactionHelper.toCutHorizonFragment(getSupportFragmentManager());
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onBackStackChanged() {
		// Finishes when getBackStackEntryCount() reaches 0, the same value at which getTopFragment
		// returns null.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		}
	}

	/**
	 * Opens editor to perform opening existing landscape
	 * 
	 * @param context
	 * @param landscapeUri
	 */
	public static void openLandscape(Context context, String landscapeUri) {
		// The URI string becomes intent data, which onCreate reads back under
		// ACTION_OPEN_LANDSCAPE.
		Intent intent = new Intent(context, SkyEraserActivity.class);
		intent.setAction(ACTION_OPEN_LANDSCAPE);
		intent.setData(Uri.parse(landscapeUri));
		context.startActivity(intent);
	}

	// Applies a photo result received before the activity was resumed
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (myPendingResult != null) {
			handlePendingResult();
		}
	}
	
	private void handlePendingResult() {
		// A new photo starts at the cut frame step. An existing landscape goes straight to the sky
		// eraser.
		if (myPhotoData.isNewPhoto()) {
			FragmentTransactionHelper.toCutFrameFragment(getSupportFragmentManager(), false);
		} else {
			if (SkyEraserUtils.isSkyEraserApplication(this)) {
				// Remember the last opened landscape
				SkyEraserUtils.setLastOpenedLandscape(this,
						myPhotoData.landscapeInfo.getDirUrl());
			}
			FragmentTransactionHelper.toSkyEraserFragment(getSupportFragmentManager());
		}
		// Cleared so that a later resume does not run the same transaction again.
		myPendingResult = null;
	}
}
