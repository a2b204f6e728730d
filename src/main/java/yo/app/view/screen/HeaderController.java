package yo.app.view.screen;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

import yo.app.App;
import yo.app.activity.MobileFragment;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.location.LocationInfo;

/**
 * Builds the header: the location button, the landscape button, which opens the landscape
 * organizer, and the menu button at the right end, which opens the overflow menu. The last two
 * are shown under the mobile fragment only.
 */
public class HeaderController {
    private App myApp;
    private Header myView;
    private HeaderLocationButtonController myLocationButtonController;

    private EventListener onLandscapeAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            OptionsGeneral.setLandscapeButtonTapped();
            if (!(myApp.getFragment() instanceof MobileFragment)) return;
            // The chosen landscape is kept for the location, so none can be chosen before one is known.
            LocationInfo info = myApp.getModel().getLocation().getInfo();
            if (info == null) return;
            final String id = info.getLandscape();
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                    ((MobileFragment) myApp.getFragment()).openLandscapeOrganizer(id);
                }
            });
        }
    };

    private EventListener onMenuAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!(myApp.getFragment() instanceof MobileFragment)) return;
            // The menu is a popup of Android views, so it opens on the main thread.
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                    ((MobileFragment) myApp.getFragment()).getOverflowMenuController().open();
                }
            });
        }
    };

    public HeaderController(AppScreen screen) {
        myApp = screen.getApp();
        myView = new Header(screen.stage.getUiManager().theme.getMediumFontStyle());
        myLocationButtonController = new HeaderLocationButtonController(screen.getApp(), myView);
        myView.addChild(myLocationButtonController.getView());
        myView.landscapeButton = addButton("landscape-button", RsLocale.get("Landscape"), onLandscapeAction);
        myView.menuButton = addButton("menu-button", RsLocale.get("Menu"), onMenuAction);
        // Only the mobile fragment has the landscape organizer and the menu, so a TV shows neither.
        boolean isMobile = myApp.getFragment() instanceof MobileFragment;
        myView.landscapeButton.setVisible(isMobile);
        myView.menuButton.setVisible(isMobile);
    }

    private RsButton addButton(String name, String text, EventListener onAction) {
        RsButton b = new RsButton();
        b.name = name;
        b.init();
        b.setColorSchemeId("color");
        b.setText(text);
        b.onAction.add(onAction);
        myView.addChild(b);
        return b;
    }

    public void dispose() {
        myLocationButtonController.dispose();
        myView.landscapeButton.onAction.remove(onLandscapeAction);
        myView.menuButton.onAction.remove(onMenuAction);
    }

    public Header getView() {
        return myView;
    }

    public HeaderLocationButtonController getLocationButtonController() {
        return myLocationButtonController;
    }
}
