package yo.host.controller;

import rs.lib.task.CompositeTask;
import rs.lib.task.TaskEvent;
import yo.host.Host;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Shows another location on a stage: loads the location's info when it is not known yet, then
 * its landscape, and at last gives the stage's location the id (which may be Location.ID_HOME)
 * and the stage the landscape. A failed landscape load still shows the location: the stage then
 * gets no landscape, keeps the one it has and records the failure. Start it on the stage's GL
 * thread.
 */
public class SelectLocationTask extends CompositeTask {
    private final YoStage myYoStage;
    private final String myAbstractId;
    private LandscapeLoadTask myLandscapeLoadTask;

    private OnFinishListener onInfoLoadFinish = new OnFinishListener() {
        public void onFinish(TaskEvent event) {
            if (event.getTask().isSuccess()) loadLandscape();
        }
    };

    public SelectLocationTask(YoStage yostage, String abstractId) {
        myYoStage = yostage;
        myAbstractId = abstractId;
        setName("SelectLocationTask, id=" + abstractId);
    }

    /** The id asked for, maybe Location.ID_HOME. */
    public String getAbstractId() {
        return myAbstractId;
    }

    @Override
    protected void doInit() {
        String id = Host.geti().getModel().getLocationManager().resolveId(myAbstractId);
        if (LocationInfoCollection.geti().get(id) != null) {
            loadLandscape();
            return;
        }
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(id));
        task.onFinishCallback = onInfoLoadFinish;
        add(task);
    }

    private void loadLandscape() {
        String landscape = Host.geti().getLandscapeStringForLocationId(myAbstractId);
        myLandscapeLoadTask = Host.geti().createLandscapeLoadTask(myYoStage, landscape);
        add(myLandscapeLoadTask, false);
    }

    @Override
    protected void doFinish(TaskEvent e) {
        if (!isSuccess()) return;
        myYoStage.getModel().getLocation().setLocationId(myAbstractId);
        myYoStage.selectLandscape(myLandscapeLoadTask.isSuccess() ? myLandscapeLoadTask.landscape : null);
    }
}
