package yo.lib.model.server;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;

/**
 * Gets a JSON object from a server URL on a thread of its own, and finishes on the thread that
 * started it (the main thread if that one has no controller).
 */
public class ServerJsonLoadTask extends Task {
    protected String myUrl;
    protected JSONObject myJson;

    public ServerJsonLoadTask(String url) {
        myUrl = url;
        setName("ServerJsonLoadTask, url=" + url);
    }

    @Override
    protected void doStart() {
        IThreadController c = RsThreadManager.getCurrentThreadController();
        final IThreadController controller = c != null ? c : RsSystemContext.geti().mainThreadController;
        new Thread(new Runnable() {
            public void run() {
                JSONObject json = null;
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(myUrl).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    json = new JSONObject(RsUtil.loadText(connection.getInputStream()));
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject result = json;
                final Exception resultError = error;
                controller.queueEvent(new Runnable() {
                    public void run() {
                        if (isFinished()) return;
                        if (resultError != null) {
                            D.p("load failed, url=" + myUrl + ", " + resultError);
                            errorFinish(resultError);
                            return;
                        }
                        myJson = result;
                        onLoad(result);
                        done();
                    }
                });
            }
        }, "ServerJsonLoadTask").start();
    }

    /** Called on the starting thread with the loaded JSON, before the task finishes. */
    protected void onLoad(JSONObject json) {
    }

    public JSONObject getJson() {
        return myJson;
    }
}
