package yo.app.view.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import yo.app.App;
import yo.host.Host;
import yo.stubs.ads.AdNetwork;

/**
 * The ad banner of the free edition, at the bottom of the main screen with its "remove ads"
 * line. It shows while the licence is free. Use it on the main thread.
 */
public class BannerController {
    private App myApp;
    private AdNetwork.Banner myBanner;

    public BannerController(App app) {
        myApp = app;
    }

    public void start() {
        myBanner = new AdNetwork.Banner(myApp.getContext());
        myApp.getBannerContainer().addView(myBanner);
        update();
    }

    /** Shows or hides the banner after the licence. */
    public void update() {
        int visibility = Host.geti().getModel().getLicenseManager().isFree() ? View.VISIBLE : View.GONE;
        ViewGroup container = myApp.getBannerContainer();
        if (container != null) container.setVisibility(visibility);
        TextView removeText = myApp.getBannerRemoveTextView();
        if (removeText != null) removeText.setVisibility(visibility);
    }

    public void dispose() {
        ViewGroup container = myApp.getBannerContainer();
        if (container != null) container.removeView(myBanner);
        myApp = null;
    }
}
