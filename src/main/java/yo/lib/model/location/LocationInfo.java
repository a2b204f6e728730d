package yo.lib.model.location;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.json.JsonUtil;

/**
 * What is known of a location: the server's location info, as
 * {"id": "2640729", "name": "Oxford", "country": "United Kingdom", "countryId": "2635167",
 * "latitude": 51.75, "longitude": -1.26, "timeZoneId": "Europe/London"}, and the user's own name
 * ("userName") and landscape ("landscape") for it, kept in the same JSON.
 */
public class LocationInfo {
    private final JSONObject myJson;

    public LocationInfo(JSONObject json) {
        myJson = json;
    }

    public String getId() {
        return JsonUtil.getAttribute(myJson, "id");
    }

    /** The user's name for it, else the server's. */
    public String getName() {
        return JsonUtil.getAttribute(myJson, "userName", JsonUtil.getAttribute(myJson, "name"));
    }

    /** Null brings back the server's name. */
    public void setName(String name) {
        JsonUtil.setAttribute(myJson, "userName", name);
    }

    public String getCountryId() {
        return JsonUtil.getAttribute(myJson, "countryId");
    }

    public EarthPosition getEarthPosition() {
        return new EarthPosition(myJson.optDouble("latitude"), myJson.optDouble("longitude"));
    }

    /** The zone offset now, in hours east of GMT. */
    public float getTimeZone() {
        TimeZone zone = TimeZone.getTimeZone(JsonUtil.getAttribute(myJson, "timeZoneId", "GMT"));
        return zone.getOffset(System.currentTimeMillis()) / 3600000f;
    }

    public String getLandscape() {
        return JsonUtil.getAttribute(myJson, "landscape");
    }

    public void setLandscape(String landscape) {
        JsonUtil.setAttribute(myJson, "landscape", landscape);
    }

    /** Null: the provider chosen in the options. */
    public String getCurrentProviderId() {
        return JsonUtil.getAttribute(myJson, "currentProviderId");
    }

    public String getForecastProviderId() {
        return JsonUtil.getAttribute(myJson, "forecastProviderId");
    }

    /** The weather station of the current weather, if the server named one as "station": {"id"}. */
    public StationInfo getStationInfo() {
        JSONObject station = myJson.optJSONObject("station");
        return station == null ? null : new StationInfo(station.optString("id"));
    }

    /** Tells the LocationManager, through LocationInfoCollection.onChange, to keep the change. */
    public void apply() {
        LocationInfoCollection.geti().onChange.dispatch(new DeltaEvent("change", this));
    }

    /** A copy of its JSON. */
    public JSONObject toJson() {
        try {
            return new JSONObject(myJson.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static class StationInfo {
        private final String myId;

        public StationInfo(String id) {
            myId = id;
        }

        public String getId() {
            return myId;
        }
    }
}
