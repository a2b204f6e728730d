package yo.lib.model.location.geo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The device's last known position, the location id the server found for it, and the landscape
 * the user chose for "wherever I am". Read and write it while holding the LocationManager's lock.
 */
public class GeoLocationInfo implements Serializable {
    private double myLatitude = Double.NaN;
    private double myLongitude = Double.NaN;
    private String myLocationId;
    private String myLandscape;

    /** Copies the other info. */
    public void read(GeoLocationInfo other) {
        myLatitude = other.myLatitude;
        myLongitude = other.myLongitude;
        myLocationId = other.myLocationId;
        myLandscape = other.myLandscape;
    }

    public double getLatitude() {
        return myLatitude;
    }

    public double getLongitude() {
        return myLongitude;
    }

    public void setCoordinates(double latitude, double longitude) {
        myLatitude = latitude;
        myLongitude = longitude;
    }

    /** Null until the server has found the location. */
    public String getLocationId() {
        return myLocationId;
    }

    public void setLocationId(String id) {
        myLocationId = id;
    }

    public String getLandscape() {
        return myLandscape;
    }

    public void setLandscape(String landscape) {
        myLandscape = landscape;
    }

    public void readJson(JSONObject json) {
        myLatitude = json.optDouble("latitude");
        myLongitude = json.optDouble("longitude");
        myLocationId = JsonUtil.getAttribute(json, "locationId");
        myLandscape = JsonUtil.getAttribute(json, "landscape");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!Double.isNaN(myLatitude)) json.put("latitude", myLatitude).put("longitude", myLongitude);
            json.put("locationId", myLocationId).put("landscape", myLandscape);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }
}
