package yo.lib.ui.screen.wait;

import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObjectContainer;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * The page of the wait screen shown while a location or landscape loads: the name of the
 * location, with a "Please wait..." line under it, in the middle of the screen.
 */
public class ProgressWaitPage extends DisplayObjectContainer {
    private WaitScreen myScreen;
    private TextField myNameText;
    private TextField myWaitText;

    public ProgressWaitPage(WaitScreen screen) {
        myScreen = screen;
        name = "ProgressWaitPage";
        myNameText = new TextField(screen.mediumFontStyle);
        myNameText.name = "name";
        addChild(myNameText);
        myWaitText = new TextField(screen.smallFontStyle);
        myWaitText.name = "wait";
        myWaitText.setText(RsLocale.get("Please wait..."));
        addChild(myWaitText);
        layout();
    }

    /** Shows the name of the location, or no name for null. */
    public void setLocationId(String locationId) {
        String name = "";
        if (locationId != null) {
            LocationManager lm = Host.geti().getModel().getLocationManager();
            LocationInfo info = LocationInfoCollection.geti().get(lm.resolveId(locationId));
            if (info != null) name = info.getName();
        }
        myNameText.setText(name);
        layout();
    }

    void layout() {
        float y = myScreen.getHeight() / 2 - myNameText.getHeight();
        myNameText.setX((myScreen.getWidth() - myNameText.getWidth()) / 2);
        myNameText.setY(y);
        myWaitText.setX((myScreen.getWidth() - myWaitText.getWidth()) / 2);
        myWaitText.setY(y + myNameText.getHeight());
    }
}
