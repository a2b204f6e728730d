package yo.lib.model.location;

import android.net.Uri;

import yo.lib.model.server.YoServer;

/**
 * A question to the server for a location info: by location id, by coordinates, or, for the id
 * "auto", by the caller's network address. The server answers with the JSON that LocationInfo
 * describes.
 */
public class ServerLocationInfoRequest {
    private final String myQuery;

    public ServerLocationInfoRequest(String id) {
        myQuery = "id=" + Uri.encode(id);
    }

    public ServerLocationInfoRequest(double latitude, double longitude) {
        myQuery = "lat=" + latitude + "&lon=" + longitude;
    }

    public String getUrl() {
        return YoServer.geti().getServerScriptUrl() + "?request=location_info&" + myQuery;
    }
}
