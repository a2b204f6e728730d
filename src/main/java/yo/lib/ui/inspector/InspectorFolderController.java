/*
 * Builds the inspector folder with a fresh indicator and details field, then keeps both in step
 * with the moment model. Every change of the model reruns update(), which is also called once in
 * the constructor so the view is filled before the first change. update() passes the weather to
 * the indicator, which may dispatch onExpandableChange. It then rebuilds the details text and
 * invalidates the folder so its layout picks up the new sizes.
 */
package yo.lib.ui.inspector;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.TemperatureIndicator;

/**
 * Fills the inspector from the moment's weather: the temperature, and in the details the sky
 * and the wind.
 */
public class InspectorFolderController {
    private MomentModel myMomentModel;
    private TemperatureIndicator myIndicator;
    private TextField myDetails;
    private InspectorFolder myView;

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            update();
        }
    };

    public InspectorFolderController(MomentModel momentModel) {
        myMomentModel = momentModel;
        myIndicator = new TemperatureIndicator();
        myDetails = new TextField(new FontStyle("small", 14));
        myView = new InspectorFolder(myIndicator, myDetails);
        momentModel.onChange.add(onMomentModelChange);
        update();
    }

    /**
     * Only detaches from the model. The view and its fields are left as they are.
     */
    public void dispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
    }

    private void update() {
        Weather w = myMomentModel.weather;
        myIndicator.update(w);
        String description = w.sky.description.getValue();
        // With no weather, or with no sky description, the text starts empty. The wind line may
        // still follow it, so the details can begin with a newline.
        String s = w.have && description != null ? SkyDescriptionLocale.get(description) : "";
        float speed = w.wind.speed.getValue();
        // A NaN speed means no wind value. For example, weather with a sky description and a NaN
        // speed shows only the sky line.
        if (w.have && !Float.isNaN(speed)) {
            s += "\n" + RsLocale.get("Wind") + " " + UnitManager.geti().formatAspect("wind_speed", speed, true);
        }
        myDetails.setText(s);
        myView.invalidate();
    }

    public InspectorFolder getView() {
        return myView;
    }

    public TemperatureIndicator getTemperatureIndicator() {
        return myIndicator;
    }
}
