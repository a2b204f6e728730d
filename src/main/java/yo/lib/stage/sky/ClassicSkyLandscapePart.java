/*
 * Builds the sky's shapes once in the constructor and recolours them from the stage model.
 * doAttach puts the sky into the parent's content just below the land and lays it out. layout()
 * sizes and scatters the shapes by the sky model's size, then calls update(), which sets colours
 * and visibility from the light and the weather. While the part plays, the ticker moves every drop
 * down, wrapping at the sky's height.
 */
package yo.lib.stage.sky;

import java.util.Arrays;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import yo.lib.model.weather.model.Precipitation;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.model.SkyModel;

/**
 * The sky behind the land, drawn from the stage model with plain shapes: a colour by the sun's
 * elevation and the clouds, the sun or the moon, clouds by cloudiness (with the overcast
 * texture when overcast), and falling rain or snow, more drops the heavier it is. It goes below the display object named by
 * its second name, the land.
 */
public class ClassicSkyLandscapePart extends LandscapePart {
    private static final float[] SKY_KEYS = {-12, -4, 2, 10};
    private static final int[] SKY_COLORS = {0x0B1026, 0x3B3A6E, 0xE08A5A, 0x5A9BE0};
    private static final float[] UNIT = {0, 1};
    /**
     * A cloud value's index here is its cloudiness, 0 to 4; values not in the list count as clear.
     */
    private static final String[] CLOUDS = {"clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast"};
    private static final String[] INTENSITIES = {"light", "regular", "heavy"};

    private final DisplayObjectContainer mySky = new DisplayObjectContainer();
    private final Quad myBackground = new Quad(1, 1);
    private final Quad mySun = new Quad(60, 60);
    private final Quad myMoon = new Quad(40, 40);
    private final DisplayObjectContainer myClouds = new DisplayObjectContainer();
    private final DisplayObjectContainer myPrecipitation = new DisplayObjectContainer();
    private final float[] myLightCtv = CtvUtil.createVector();
    private Sprite myOvercast;
    private float myDropSpeed;

    private EventListener onSkyModelChange = new EventListener() {
        public void onEvent(Event event) {
            layout();
        }
    };

    private EventListener onTick = new EventListener() {
        public void onEvent(Event event) {
            // The drop speed is in sky units per millisecond, so in a 16 ms frame rain at 0.5
            // falls 8 units and snow at 0.05 falls 0.8.
            float dy = myDropSpeed * stageModel.ticker.lastDeltaMs;
            float h = stageModel.getSkyModel().getHeight();
            // Guards the modulo below, which would give NaN with a zero height.
            if (h <= 0) return;
            for (DisplayObject drop : myPrecipitation.children) {
                // Wraps at the sky's height: a drop at 595 moving 8 in a 600-high sky comes back
                // at 3.
                drop.setY((drop.getY() + dy) % h);
            }
        }
    };

    public ClassicSkyLandscapePart(String name, String landName) {
        super(name, landName);
        mySky.name = name;
        myDob = mySky;
        myBackground.name = "background";
        mySun.name = "sun";
        mySun.setColor(0xFFE680);
        myMoon.name = "moon";
        myMoon.setColor(0xE8E8F0);
        myClouds.name = "clouds";
        myPrecipitation.name = "precipitation";
        mySky.addChild(myBackground);
        mySky.addChild(mySun);
        mySky.addChild(myMoon);
        mySky.addChild(myClouds);
        mySky.addChild(myPrecipitation);
        for (int i = 0; i < 4; i++) {
            Quad cloud = new Quad(160, 50);
            cloud.setColor(0xF0F0F0);
            myClouds.addChild(cloud);
        }
        for (int i = 0; i < 40; i++) {
            myPrecipitation.addChild(new Quad(2, 14));
        }
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer content = getParent().getContentDob();
        DisplayObject land = content.getChildByName(myName2);
        // If no child has the land's name, the sky is never added to the content; otherwise taking
        // the land's index puts the sky just below it.
        if (land != null) content.addChildAt(mySky, content.children.indexOf(land));
        stageModel.getSkyModel().onChange.add(onSkyModelChange);
        layout();
    }

    @Override
    protected void doDetach() {
        stageModel.getSkyModel().onChange.remove(onSkyModelChange);
    }

    @Override
    protected void doPlay(boolean play) {
        if (play) {
            stageModel.ticker.onTick.add(onTick);
        } else {
            stageModel.ticker.onTick.remove(onTick);
        }
    }

    @Override
    protected void doDispose() {
        doPlay(false);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        update();
    }

    /** The sky scrolls with the land, and moves by the parallax at the sky's distance. */
    @Override
    public void reflectParallax() {
        // The shift is projected at the sky model's distance and multiplied by the land scale, so
        // the sky moves in the land's units.
        Point p = myLandscape.projectShiftAtDistance(stageModel.getSkyModel().getDistance());
        float s = myLandscape.getLandScale();
        mySky.setX(p.x * s);
        mySky.setY(p.y * s);
    }

    private void layout() {
        SkyModel sky = stageModel.getSkyModel();
        float w = sky.getWidth();
        float h = sky.getHeight();
        mySky.setScaleX(sky.getScale());
        mySky.setScaleY(sky.getScale());
        myBackground.setSize(w, h);
        for (int i = 0; i < myClouds.children.size(); i++) {
            DisplayObject cloud = myClouds.getChildAt(i);
            cloud.setX(w * (0.05f + 0.24f * i));
            cloud.setY(h * (0.1f + 0.12f * (i % 2)));
        }
        for (DisplayObject drop : myPrecipitation.children) {
            drop.setX((float) Math.random() * w);
            drop.setY((float) Math.random() * h);
        }
        update();
    }

    /** Colours and shows the shapes for the light and the weather. */
    private void update() {
        SkyModel sky = stageModel.getSkyModel();
        YoStageModel.Light light = stageModel.light;
        Weather weather = stageModel.getWeather();
        float w = sky.getWidth();
        float h = sky.getHeight();
        int cloudiness = Math.max(0, Arrays.asList(CLOUDS).indexOf(weather.sky.clouds.value));
        int ambient = light.getAmbientLightColor();
        int skyColor = YoStageModel.findColor(light.sunElevation, SKY_KEYS, SKY_COLORS, 1);
        // Greys the ambient light: with t at 0, findColor returns the ambient colour times 0.65,
        // so white gives 0xA6A6A6.
        int grey = YoStageModel.findColor(0, UNIT, new int[]{ambient, ambient}, 0.65f);
        // Blends the sky colour towards that grey by cloudiness over 4: clear keeps the sky
        // colour, partlyCloudy (2) is halfway, overcast is all grey.
        myBackground.setColor(YoStageModel.findColor(cloudiness / 4f, UNIT, new int[]{skyColor, grey}, 1));
        CtvUtil.colorLightTransform(myLightCtv, ambient);

        float e = light.sunElevation;
        // The sun shows above -2 degrees and the moon below -6, both only when not overcast, so
        // between -6 and -2 neither shows.
        mySun.setVisible(e > -2 && cloudiness < 4);
        // An hour angle of ±90 reaches the edges of the sun azimuth width around the centre, and
        // minus 30 centres the 60-wide quad: width 1000, azimuth width 1000 and hour angle -45
        // give 500 - 250 - 30 = 220.
        mySun.setX(w / 2 + light.sunHourAngle / 90 * sky.getSunAzimuthWidth() / 2 - 30);
        // The sun climbs from the bottom at -2 degrees to the top at 58 degrees and stays there
        // above that: at 28 degrees it sits at half the height, minus 30.
        mySun.setY(h - Math.min(1, (e + 2) / 60) * h - 30);
        myMoon.setVisible(e < -6 && cloudiness < 4);
        Point moon = sky.screenshotMoonPoint;
        myMoon.setX(moon != null ? moon.x - 20 : w * 0.7f);
        myMoon.setY(moon != null ? moon.y - 20 : h * 0.25f);

        for (int i = 0; i < myClouds.children.size(); i++) {
            myClouds.getChildAt(i).setVisible(i < cloudiness);
        }
        myClouds.setColorTransform(myLightCtv);
        BaseTextureLoadTask overcast = myLandscape.getYoStage().getCoreTextures().overcastTextureTask;
        // The overcast sprite is made only once, the first time the sky is overcast and its
        // texture has loaded, and goes at index 1, just above the background.
        if (myOvercast == null && cloudiness == 4 && overcast.isSuccess()) {
            myOvercast = new Sprite(new Texture(overcast.getTexture()));
            myOvercast.name = "overcast";
            mySky.addChildAt(myOvercast, 1);
        }
        if (myOvercast != null) {
            myOvercast.setVisible(cloudiness == 4);
            myOvercast.setSize(w, h);
            myOvercast.setColorTransform(myLightCtv);
        }

        Precipitation precipitation = weather.sky.precipitation;
        String mode = precipitation.mode;
        boolean snow = "snow".equals(mode);
        // Data that says nothing about precipitation shows none.
        myPrecipitation.setVisible(precipitation.error == null && (snow || "rain".equals(mode)));
        myDropSpeed = snow ? 0.05f : 0.5f;
        // Light, regular and heavy show a third, two thirds or all of the drops; no intensity is regular.
        int level = Arrays.asList(INTENSITIES).indexOf(precipitation.intensity);
        // With integer division, 40 drops give 13 at light, 26 at regular or no intensity, and 40
        // at heavy.
        int count = myPrecipitation.children.size() * (level < 0 ? 2 : level + 1) / 3;
        for (int i = 0; i < myPrecipitation.children.size(); i++) {
            Quad drop = (Quad) myPrecipitation.getChildAt(i);
            drop.setVisible(i < count);
            drop.setSize(snow ? 5 : 2, snow ? 5 : 14);
            drop.setColor(snow ? 0xFFFFFF : 0xA0B0C8);
        }
        myPrecipitation.setColorTransform(myLightCtv);
    }
}
