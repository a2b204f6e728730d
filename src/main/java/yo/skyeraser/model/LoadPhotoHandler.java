package yo.skyeraser.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import rs.lib.locale.RsLocale;

import yo.skyeraser.core.PhotoData;

/**
 * Takes loaded photo data on the main thread: fills the holder and tells the consumer. A failed
 * load is told to the consumer too, then closes the editor, which cannot go on without a photo.
 */
public class LoadPhotoHandler extends Handler {
    private final Activity myActivity;
    private final SkyEraserDataHolder myHolder;
    private final PhotoDataConsumer myConsumer;

    public LoadPhotoHandler(Activity activity, SkyEraserDataHolder holder, PhotoDataConsumer consumer) {
        super(Looper.getMainLooper());
        myActivity = activity;
        myHolder = holder;
        myConsumer = consumer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == PhotoManager.MSG_LOADED) {
            myHolder.fillPhotoData((PhotoData) msg.obj);
            myConsumer.onPhotoDataLoaded(myHolder.getPhotoData());
        } else {
            myConsumer.onPhotoDataLoadFailed();
            Toast.makeText(myActivity, RsLocale.get("Can't load photo"), Toast.LENGTH_LONG).show();
            myActivity.finish();
        }
    }
}
