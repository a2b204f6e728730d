package yo.lib.ui.timeBar;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Stage;

import yo.lib.ui.weather.WeatherIcon;

/**
 * The weather strip of the time bar: a square in the colour of the current weather icon. The
 * debug flag shows a square for every icon instead.
 */
public class WeatherLayer extends RsFlowContainer {
    private static final int[] COLORS = {0xffd700, 0x303080, 0xc0c0a0, 0x606090, 0x909090, 0x707070, 0x3060ff, 0xffffff};
    private boolean myDebugShowAllIcons;
    private int myIcon = -1;

    public WeatherLayer() {
        super(new HorizontalLayout());
        name = "weather-layer";
    }

    /** Shows the icon, a WeatherIcon number; a negative one shows nothing. */
    public void setIcon(int icon) {
        myIcon = icon;
        rebuild();
    }

    public boolean isDebugShowAllIcons() {
        return myDebugShowAllIcons;
    }

    public void setDebugShowAllIcons(boolean value) {
        myDebugShowAllIcons = value;
        rebuild();
    }

    private void rebuild() {
        while (children.size() != 0) {
            children.get(0).dispose();
        }
        if (myDebugShowAllIcons) {
            for (int i = WeatherIcon.CLEAR_DAY; i <= WeatherIcon.SNOW; i++) addIcon(i);
        } else if (myIcon > 0) {
            addIcon(myIcon);
        }
        invalidate();
    }

    private void addIcon(int icon) {
        float s = 16 * Stage.getThreadInstance().getUiManager().dpiScale;
        Quad q = new Quad(s, s);
        q.setColor(COLORS[(icon - 1) % COLORS.length]);
        addChild(q);
    }
}
