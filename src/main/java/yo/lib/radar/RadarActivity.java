/*
 * Builds a vertical layout with a text line above an image. When both coordinate extras are
 * present, it shows them and downloads a map image from the radar script on a background thread.
 * The result comes back through runOnUiThread: a bitmap fills the image view, and a failed
 * download or undecodable image replaces the text with an error message. Without the extras no
 * request is made.
 */
package yo.lib.radar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import yo.lib.model.server.YoServer;

/**
 * The radar screen: the precipitation radar map around the coordinates it was given (extras
 * "extra_lat" and "extra_long"), an image from the radar server. A network error shows a
 * message.
 */
public class RadarActivity extends Activity {
    /** The map's side in pixels. */
    private static final int MAP_SIZE = 512;
    private TextView myText;
    private ImageView myImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Radar"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        myText = new TextView(this);
        myText.setPadding(32, 32, 32, 32);
        layout.addView(myText);
        myImage = new ImageView(this);
        layout.addView(myImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // Both extras are required, so the 0 defaults passed to getDoubleExtra below are never
        // used.
        if (getIntent().hasExtra("extra_lat") && getIntent().hasExtra("extra_long")) {
            double lat = getIntent().getDoubleExtra("extra_lat", 0);
            double lon = getIntent().getDoubleExtra("extra_long", 0);
            myText.setText(lat + ", " + lon);
            // For lat 52.5 and lon 13.4 the request is radarServerUrl?lat=52.5&lon=13.4&size=512,
            // with the doubles in Java's default string form.
            load(YoServer.geti().radarServerUrl + "?lat=" + lat + "&lon=" + lon + "&size=" + MAP_SIZE);
        } else {
            myText.setText(RsLocale.get("Location unknown"));
        }
    }

    /** Gets the map on a thread of its own and shows it on the main thread. */
    private void load(final String url) {
        new Thread(new Runnable() {
            public void run() {
                // Stays null when the connection fails or BitmapFactory cannot decode the stream;
                // both cases end in the error message.
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // Try-with-resources closes the stream after decoding, also when decoding
                    // throws.
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    D.p("Radar map not loaded, url=" + url + ", " + e);
                }
                final Bitmap map = bitmap;
                // Views may only be changed on the UI thread, hence the hop back from the download
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (map == null) {
                            myText.setText(RsLocale.get("Network error"));
                            return;
                        }
                        myImage.setImageBitmap(map);
                    }
                });
            }
        }, "Radar").start();
    }
}
