package yo.lib.model.location;

import org.json.JSONObject;

import yo.lib.model.server.ServerJsonLoadTask;

/**
 * Loads a location info from the server and adds it to LocationInfoCollection; getInfo() then
 * gives the info kept there.
 */
public class ServerLocationInfoLoadTask extends ServerJsonLoadTask {
    private LocationInfo myInfo;

    public ServerLocationInfoLoadTask(ServerLocationInfoRequest request) {
        super(request.getUrl());
    }

    @Override
    protected void onLoad(JSONObject json) {
        myInfo = LocationInfoCollection.geti().add(new LocationInfo(json));
    }

    public LocationInfo getInfo() {
        return myInfo;
    }
}
