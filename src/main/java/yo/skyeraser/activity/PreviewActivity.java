package yo.skyeraser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import rs.lib.locale.RsLocale;

import yo.skyeraser.R;
import yo.skyeraser.controller.ChangeTimeController;
import yo.skyeraser.model.PhotoManager;
import yo.skyeraser.utils.CommonUtils;
import yo.skyeraser.utils.Logger;

/**
 * Shows the saved preview under the yoWindow scene and tints it with the scene's ambient color.
 * Touches on the container go to ChangeTimeController, and its Float updates set the hour.
 */
public class PreviewActivity extends YoWindowBasedActivity implements Handler.Callback, Observer {

   private static final String LOG_TAG = "PreviewActivity";

   private static final String EXTRA_HORIZON_LEVEL = "EXTRA_HORIZON_LEVEL";

   /**
    * Extra that identifies preview image
    */
   private static final String EXTRA_PREVIEW_IMAGE_TAG = "extra_preview_image_uri";

   /**
    * Extra that is used to save hour in instance state
    */
   private static final String EXTRA_SELECTED_HOUR = "selected_hour";

   private static final String TAG = PreviewActivity.class.getSimpleName();

   /**
    * Container used for arrangement for main UI elements
    */
   private View myContainer;

   /**
    * Container that contains loaded preview image
    */
   private ViewGroup myPreviewContainer;

   /**
    * Controls choosing of time of the day
    */
   private ChangeTimeController myChangeTimeController;

   /**
    * Contains loaded preview image
    */
   private ImageView myPreviewView;

   /**
    * Hour that is used in yoWindow.
    */
   private static float ourSelectedHour = -1;

   private final Handler loadPreviewHandler = new Handler(this);

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case android.R.id.home:
         finish();
         return true;
      default:
         break;
      }
      // Reached for any item except home. Returning false lets other handlers take the item.
      Log.w(getClass().getCanonicalName(), "Unsupported app bar element!");
      return false;
   }

   public PreviewActivity() {
      super(R.layout.preview_layout);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.setTitle(RsLocale.get("Preview"));
      }

      myPreviewContainer = findViewById(R.id.preview_container);
      myContainer = findViewById(R.id.container);

      myChangeTimeController = new ChangeTimeController(this);
      myChangeTimeController.addObserver(this);

      myContainer.setOnTouchListener(myChangeTimeController);

      // ourSelectedHour is static, so it outlives this instance. -1 means no hour was chosen, and
      // it is also the default when the saved state lacks the key.
      if (savedInstanceState != null) {
         ourSelectedHour = savedInstanceState.getFloat(EXTRA_SELECTED_HOUR, -1);
      }
   }

   @Override
   protected void onYoWindowCreated() {
      // A non-null bitmap is shown right away. handleMessage also calls onPreviewAvailable when a
      // MSG_LOADED message arrives on loadPreviewHandler.
      Bitmap previewBitmap = PhotoManager.getBitmap(this, "preview",
            loadPreviewHandler);
      if (previewBitmap != null) {
         onPreviewAvailable(previewBitmap);
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      myContainer.requestLayout();
   }

   /**
    * @return horizon level selected during editing and which needed for
    *         setup proper positioning of yoWindow
    */
   private int getHorizonLevel() {
      // Returns 0 when there is no intent or the extra is absent.
      return getIntent() != null ? getIntent().getIntExtra(EXTRA_HORIZON_LEVEL, 0) : 0;
   }

   public static Intent newIntent(Context context, int horizonLevel, String previewImageTag) {
      Intent intent = new Intent(context, PreviewActivity.class);
      intent.putExtra(EXTRA_HORIZON_LEVEL, horizonLevel);
      intent.putExtra(EXTRA_PREVIEW_IMAGE_TAG, previewImageTag);
      return intent;
   }

   /**
    * Called when preview is loaded and is ready to be used for
    * displaying
    */
   public void onPreviewAvailable(Bitmap previewBitmap) {
      Logger.v(LOG_TAG, "onPreviewAvailable");

      LayoutInflater inflater = LayoutInflater.from(this);
      inflater.inflate(R.layout.view_preview_frame, myPreviewContainer, true);

      myPreviewView = myPreviewContainer.findViewById(R.id.preview_view);
      myPreviewView.setImageBitmap(previewBitmap);

      // Sizes are known only after the layout pass that the inflation above asks for.
      myContainer.post(new Runnable() {
         @Override
         public void run() {
            myPreviewView.setTranslationY(myPreviewView.getWidth());
            myPreviewView.animate()
                  .setDuration(300)
                  .translationY(0)
                  .alpha(1)
                  .setInterpolator(new AccelerateDecelerateInterpolator());

            // Example: a 1000 px container, an 800 px preview and a horizon level of 50 give a 250 px
            // bottom margin.
            int yoWindowMarginBottom = myContainer.getHeight() - myPreviewView.getHeight()
                  + getHorizonLevel();

            // Twelve hours span the bitmap width, so a 1200 px wide bitmap gives 100 px per hour.
            myChangeTimeController.setHourInterval(previewBitmap.getWidth() / 12f);
            updateYoWindowLayout(0f, 0f, myContainer.getWidth(), myContainer.getHeight(),
                  yoWindowMarginBottom);
            // Only an hour above 0 is reused; -1 and 0 fall back to getHour(). myPreviewView is assigned
            // above, before lightCallback can touch it.
            setYoWindowHour(ourSelectedHour > 0 ? ourSelectedHour : getHour(), lightCallback);
         }
      });
   }

   private LightCallback lightCallback = new LightCallback() {

      @Override
      public void onAmbientColorReceived(int color) {
         final int ambientColor = color;
         // Posted with runOnUiThread so the view changes on the UI thread, whichever thread
         // delivers the color.
         runOnUiThread(new Runnable() {

            @Override
            public void run() {
               // Multiplies each RGB channel by the ambient color and adds nothing.
               LightingColorFilter filter = new LightingColorFilter(ambientColor, 0);
               // Before the preview is shown there is nothing to tint; onPreviewAvailable sets
               // the hour again.
               if (myPreviewView != null) myPreviewView.setColorFilter(filter);
            }
         });
      }
   };

   @Override
   public void update(Observable observable, Object data) {
      if (observable instanceof ChangeTimeController) {
         // Only Float data is applied; anything else is logged and ignored.
         if (data instanceof Float) {
            ourSelectedHour = (Float) data;
            setYoWindowHour(ourSelectedHour, lightCallback);
         } else {
            Log.wtf(TAG, "Unsupported data type received: "
                  + CommonUtils.getSimpleClassName(data));
         }
      } else {
         Log.wtf(TAG, "Unknown observable type: "
               + CommonUtils.getSimpleClassName(observable));
      }
   }

   @Override
   public boolean handleMessage(Message msg) {
      switch (msg.what) {
      // For MSG_LOADED, msg.obj must be a Bitmap.
      case PhotoManager.MSG_LOADED: {
         onPreviewAvailable((Bitmap) msg.obj);
         return true;
      }
      case PhotoManager.MSG_FAILED: {
         // For MSG_FAILED, a toast is shown and the activity closes, since there is nothing to
         // preview.
         Toast.makeText(this, "Failed to load preview!", Toast.LENGTH_LONG).show();
         finish();
         return true;
      }
      }
      Log.wtf(TAG, "Unsupported message type: " + msg.what);
      return false;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // onCreate restores this value, with -1 as the default.
      outState.putFloat(EXTRA_SELECTED_HOUR, ourSelectedHour);
   }

}
