package yo.lib.model.server;

import android.net.Uri;

/**
 * The address of the weather and location server. setServerUrl() points the app at a server;
 * the other URLs follow from it.
 */
public class YoServer {
    private static YoServer ourInstance;

    public static synchronized YoServer geti() {
        if (ourInstance == null) {
            ourInstance = new YoServer();
        }
        return ourInstance;
    }

    /** The base of the location suggestion search. */
    public String locationServerUrl;
    /** The script that draws the precipitation radar map around a point. */
    public String radarServerUrl;
    private String myServerUrl;

    private YoServer() {
        setServerUrl("http://android1.weatherapp.example");
    }

    public String getServerUrl() {
        return myServerUrl;
    }

    public void setServerUrl(String url) {
        myServerUrl = url;
        locationServerUrl = url;
        radarServerUrl = url + "/cgi-bin/radar.pl";
    }

    /** The script that answers the location info and weather requests. */
    public String getServerScriptUrl() {
        return myServerUrl + "/cgi-bin/index.pl";
    }

    /** The host name of the server, as "android1.weatherapp.example". */
    public String getServerName() {
        return Uri.parse(myServerUrl).getHost();
    }
}
