package yo.app.view.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rs.lib.locale.RsLocale;
import yo.app.App;
import yo.host.Host;
import yo.stubs.ads.AdNetwork;

/**
 * The ad banner of the free edition, at the bottom of the main screen with its "remove ads"
 * line, whose tap opens the unlimited edition's store page. It shows while the licence is free.
 * Use it on the main thread.
 */
public class BannerController {
    private App myApp;
    private AdNetwork.Banner myBanner;

    private View.OnClickListener onRemoveClick = new View.OnClickListener() {
        public void onClick(View v) {
            myApp.openYoWindowUnlimitedStorePage();
        }
    };

    public BannerController(App app) {
        myApp = app;
    }

    public void start() {
        myBanner = new AdNetwork.Banner(myApp.getContext());
        myApp.getBannerContainer().addView(myBanner);
        TextView removeText = myApp.getBannerRemoveTextView();
        if (removeText != null) {
            removeText.setText(RsLocale.get("Remove ads"));
            removeText.setOnClickListener(onRemoveClick);
        }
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
