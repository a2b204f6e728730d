package rs.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import rs.lib.thread.IThreadController;
import rs.lib.thread.LooperThreadController;
import rs.lib.time.TimeFormat;

/**
 * The app-wide Android context, the main thread and the time format. The Application gives
 * it the context with setContext() at start.
 */
public class RsSystemContext {
    private static RsSystemContext ourInstance;

    public static synchronized RsSystemContext geti() {
        if (ourInstance == null) {
            ourInstance = new RsSystemContext();
        }
        return ourInstance;
    }

    private final Handler myHandler = new Handler(Looper.getMainLooper());
    public final IThreadController mainThreadController = new LooperThreadController(myHandler);
    private Context myContext;
    private TimeFormat myTimeFormat = TimeFormat.parse("H:mm");

    /** Keeps the context and reads the device profile from it. */
    public void setContext(Context context) {
        myContext = context;
        DeviceProfile.read(context);
    }

    public Context getContext() {
        return myContext;
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        return myHandler;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setTimeFormat(TimeFormat format) {
        myTimeFormat = format;
    }

    public TimeFormat getTimeFormat() {
        return myTimeFormat;
    }
}
