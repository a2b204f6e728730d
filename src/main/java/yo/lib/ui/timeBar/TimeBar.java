package yo.lib.ui.timeBar;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;

/**
 * The bar at the bottom of the screen: the time of the moment and the weather layer.
 */
public class TimeBar extends RsFlowContainer {
    public TextField timeTxt = new TextField(new FontStyle("medium", 18));
    private WeatherLayer myWeatherLayer = new WeatherLayer();

    public TimeBar() {
        super(new HorizontalLayout());
        name = "time-bar";
        ((HorizontalLayout) getLayout()).setGap(8);
        addChild(timeTxt);
        addChild(myWeatherLayer);
    }

    public WeatherLayer getWeatherLayer() {
        return myWeatherLayer;
    }
}
