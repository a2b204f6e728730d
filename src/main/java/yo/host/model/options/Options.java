package yo.host.model.options;

import java.io.File;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;

/**
 * The app's options: one JSON tree, kept in a file in the app's files folder. Setters write the
 * tree and call invalidate(), which leads to one apply() soon after on the main thread; apply()
 * saves the tree and dispatches onChange on the main thread, where its listeners update views.
 */
public class Options {
    private static final String FILE_NAME = "options.json";
    private static Options ourInstance;

    public static synchronized Options geti() {
        if (ourInstance == null) {
            ourInstance = new Options();
        }
        return ourInstance;
    }

    public final Signal onChange = new Signal();
    private JSONObject myJson = new JSONObject();
    private boolean myIsInvalid;

    private final Runnable onApplyLater = new Runnable() {
        public void run() {
            apply();
        }
    };

    private final Runnable onChangeDispatch = new Runnable() {
        public void run() {
            onChange.dispatch(new Event("change"));
        }
    };

    /** Reads the tree from its file. A missing or broken file gives an empty tree. */
    public synchronized void load() {
        myIsInvalid = false;
        myJson = new JSONObject();
        File file = getFile();
        if (!file.exists()) return;
        try {
            myJson = JsonUtil.load(file);
        } catch (Exception e) {
            D.severe("Options not loaded, " + e);
        }
    }

    public JSONObject getJson() {
        return myJson;
    }

    /** Marks the tree as changed, to be saved by the next apply(), which comes soon after. */
    public void invalidate() {
        synchronized (this) {
            if (myIsInvalid) return;
            myIsInvalid = true;
        }
        RsSystemContext.geti().mainThreadController.queueEvent(onApplyLater);
    }

    /** Saves the tree and dispatches onChange, if it was changed since the last apply(). */
    public void apply() {
        synchronized (this) {
            if (!myIsInvalid) return;
            myIsInvalid = false;
            try {
                JsonUtil.save(getFile(), myJson);
            } catch (Exception e) {
                D.severe("Options not saved, " + e);
            }
        }
        if (Thread.currentThread() == RsSystemContext.geti().mainThreadController.getThread()) {
            onChangeDispatch.run();
        } else {
            RsSystemContext.geti().mainThreadController.queueEvent(onChangeDispatch);
        }
    }

    @Override
    public String toString() {
        return JsonUtil.formatForHuman(myJson);
    }

    private File getFile() {
        return new File(RsSystemContext.geti().getContext().getFilesDir(), FILE_NAME);
    }
}
