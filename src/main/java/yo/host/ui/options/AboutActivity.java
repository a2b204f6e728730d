/*
 * Shows an About screen by loading a bundled HTML asset, filling in placeholders for the app
 * version and device, and rendering it in a WebView with JavaScript enabled. A progress dialog is
 * shown before loading, and the chrome client dismisses it once progress reaches 100. Page script
 * can call javaApi.enableDebug, which flips debug mode and closes the screen. Each creation also
 * reports an "About" screen view to the analytics tracker.
 */
package yo.host.ui.options;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.locale.RsLocale;
import rs.lib.ui.RsUiUtil;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.OptionsDebug;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "debug_prefs";
    public static final String KEY_DEBUG_ENABLED = "key_debug_enabled";
    private ProgressDialog myProgressDialog;

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here as well, for the case where the screen closes before the
        // page reaches 100 percent.
        WebView wv = findViewById(R.id.web_content);
        wv.destroy();
        myProgressDialog.dismiss();
        super.onDestroy();

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracker tracker = Host.geti().getTracker();
        tracker.setScreenName("About");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.about_activity);

        RsUiUtil.enterFullScreen(this, findViewById(R.id.about_layout));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(RsLocale.get("About"));

        WebView wv = findViewById(R.id.web_content);

        InputStream aboutFileStream = null;
        try {
            // If the asset cannot be opened, only the stack trace is printed and the null stream
            // is passed on to RsUtil.loadText.
            aboutFileStream = getAssets().open("about/about.html");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String html = RsUtil.loadText(aboutFileStream);


        try {
            // Replaces every "<?=buildNumber?>" with the package's versionName; if the package
            // lookup fails, the placeholder stays in the page.
            html = html.replace("<?=buildNumber?>", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: model X from maker Y puts "X", manufacturer: "Y" into the page, quotes
        // included.
        html = html.replace("<?=device?>", "\"" + Build.MODEL + "\", manufacturer: \"" + Build.MANUFACTURER + "\"");

        wv.setWebChromeClient(new ProgressChromeClient());

        JavaScriptApi javaApi = new JavaScriptApi(getApplicationContext());
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches JavaScriptApi under the name javaApi; only methods marked
        // @JavascriptInterface can be called.
        wv.addJavascriptInterface(javaApi, "javaApi");

        // This dialog stays up until ProgressChromeClient sees progress reach 100.
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(RsLocale.get("Please wait..."));
        myProgressDialog.setProgress(0);
        myProgressDialog.show();

        String url = "about/about.html";
        url = "file:///android_asset/" + url;

        wv.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
    }

    /** JavaScript interface. */
    private final class JavaScriptApi {

        /**
         * The context argument is not kept.
         */
        public JavaScriptApi(Context context) {
        }


        /**
         * Each call inverts the current debug mode and then finishes the activity.
         */
        @JavascriptInterface
        public void enableDebug() {
            boolean isDebug = OptionsDebug.isDebugMode();
            isDebug = !isDebug;
            OptionsDebug.setDebugMode(isDebug);

            finish();
        }
    }

    private final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Mirrors the WebView load progress, 0 to 100, in the dialog.
            myProgressDialog.setProgress(newProgress);
            if (newProgress == 100) {
                myProgressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
