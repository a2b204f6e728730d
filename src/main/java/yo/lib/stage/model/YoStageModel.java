package yo.lib.stage.model;

import android.text.format.DateUtils;

import java.util.Calendar;

import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.sound.RsSoundManager;
import rs.lib.time.Ticker;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.sky.model.SkyModel;

/**
 * What the stage draws, taken from a moment model: the light from the sun's place at the moment
 * and location, the day with its notable dates, the weather and the wind, the sky geometry, the
 * frame ticker and the sound manager. It follows the moment model and dispatches a
 * YoStageModelDelta through onChange.
 */
public class YoStageModel {
    public static final int NOTABLE_DATE_HALLOWEEN = 1;
    /** The ambient light by the sun's elevation in degrees: night, dusk, sunrise and day. */
    private static final float[] LIGHT_KEYS = {-12, -4, 2, 10};
    private static final int[] LIGHT_COLORS = {0x2A3050, 0x6A6080, 0xF0B080, 0xFFFFFF};

    public final Signal onChange = new Signal();
    public final Light light = new Light();
    public final Ticker ticker;
    public RsSoundManager soundManager;
    /** The role of the app that shows the stage. */
    public int appRole;
    private final MomentModel myMomentModel;
    private final SkyModel mySkyModel = new SkyModel();
    private final Day myDay = new Day();
    private YoStageModelDelta myDelta;

    private EventListener onMomentModelChange = new EventListener() {
        public void onEvent(Event event) {
            MomentModelDelta md = (MomentModelDelta) ((DeltaEvent) event).delta;
            YoStageModelDelta delta = requestDelta();
            delta.momentModelDelta = md;
            delta.all |= md.all;
            delta.day |= md.day;
            update();
            dispatch();
        }
    };

    public YoStageModel(MomentModel momentModel, Ticker ticker) {
        myMomentModel = momentModel;
        this.ticker = ticker;
        momentModel.onChange.add(onMomentModelChange);
        update();
        requestDelta().all = true;
    }

    public SkyModel getSkyModel() {
        return mySkyModel;
    }

    public Day getDay() {
        return myDay;
    }

    public Location getLocation() {
        return myMomentModel.location;
    }

    public Weather getWeather() {
        return myMomentModel.weather;
    }

    /** The wind across the screen in m/s, positive to the right for a viewer facing north. */
    public float getWindSpeed2d() {
        return findSpeed2d(myMomentModel.weather.wind.speed.value);
    }

    /** A speed along the wind's direction, projected on the screen. */
    public float findSpeed2d(float speed) {
        if (Float.isNaN(speed)) return 0;
        float from = myMomentModel.weather.wind.direction.value;
        if (Float.isNaN(from)) return speed;
        // The wind blows towards from + 180 degrees, so its east part is -sin(from).
        return (float) (-speed * Math.sin(Math.toRadians(from)));
    }

    public void findColorTransform(float[] ct, float distance) {
        findColorTransform(ct, distance, null);
    }

    /**
     * The colour transform of an object at a distance in metres: lit by the ambient light, or
     * unlit on the "light" layer (things that shine), and hazed towards the light by distance.
     */
    public void findColorTransform(float[] ct, float distance, String layer) {
        int c = light.myColor;
        CtvUtil.colorLightTransform(ct, "light".equals(layer) ? 0xFFFFFF : c);
        float haze = Float.isNaN(distance) ? 0 : Math.min(0.5f, distance / 10000f);
        for (int i = 0; i < 3; i++) {
            ct[i] *= 1 - haze;
            ct[i + 4] = haze * ((c >> (16 - 8 * i)) & 0xFF) / 255f;
        }
    }

    public YoStageModelDelta requestDelta() {
        if (myDelta == null) myDelta = new YoStageModelDelta();
        return myDelta;
    }

    /** Applies the moment model, then dispatches what changed. */
    public void apply() {
        myMomentModel.apply();
        update();
        dispatch();
    }

    public void dispose() {
        myMomentModel.onChange.remove(onMomentModelChange);
    }

    private void dispatch() {
        YoStageModelDelta delta = myDelta;
        if (delta == null) return;
        myDelta = null;
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    private void update() {
        long zoneMs = (long) (myMomentModel.moment.getTimeZone() * DateUtils.HOUR_IN_MILLIS);
        long localMs = myMomentModel.moment.createLocalTime().getTime();
        // Dates hold wall-clock times in their fields as the device reads them.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(localMs);
        int date = c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
        if (myDay.myDate != date) {
            myDay.myDate = date;
            requestDelta().day = true;
        }

        LocationInfo info = myMomentModel.location.getInfo();
        float elevation = light.sunElevation;
        float hourAngle = light.sunHourAngle;
        if (info != null) {
            c.setTimeInMillis(localMs - zoneMs);
            double hours = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + c.get(Calendar.SECOND) / 3600.0;
            // The standard solar position: the fractional year, the equation of time in
            // minutes, the declination, then the hour angle and the elevation.
            double g = 2 * Math.PI / 365 * (c.get(Calendar.DAY_OF_YEAR) - 1 + (hours - 12) / 24);
            double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                    - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
            double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                    + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
            double ha = (hours * 60 + eqTime + 4 * info.getEarthPosition().getLongitude()) / 4 - 180;
            ha = ((ha % 360) + 540) % 360 - 180;
            double lat = Math.toRadians(info.getEarthPosition().getLatitude());
            double sin = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(Math.toRadians(ha));
            elevation = (float) Math.toDegrees(Math.asin(sin));
            hourAngle = (float) ha;
        }
        String clouds = myMomentModel.weather.sky.clouds.value;
        float dim = "overcast".equals(clouds) ? 0.75f : "mostlyCloudy".equals(clouds) ? 0.9f : 1;
        int color = findColor(elevation, LIGHT_KEYS, LIGHT_COLORS, dim);
        if (color != light.myColor || elevation != light.sunElevation || hourAngle != light.sunHourAngle) {
            light.sunElevation = elevation;
            light.sunHourAngle = hourAngle;
            light.myColor = color;
            requestDelta().light = true;
        }
    }

    /** The colour at v between key colours, multiplied by dim. */
    public static int findColor(float v, float[] keys, int[] colors, float dim) {
        int i = 0;
        while (i < keys.length - 2 && v > keys[i + 1]) i++;
        float t = Math.max(0, Math.min(1, (v - keys[i]) / (keys[i + 1] - keys[i])));
        int result = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            float ch = ((colors[i] >> shift) & 0xFF) * (1 - t) + ((colors[i + 1] >> shift) & 0xFF) * t;
            result |= Math.round(ch * dim) << shift;
        }
        return result;
    }

    /** The light of the moment: where the sun is, in degrees, and the ambient light colour. */
    public static class Light {
        public float sunElevation = 45;
        /** The sun's hour angle, -180 to 180: 0 at noon, negative in the morning. */
        public float sunHourAngle;
        private int myColor = 0xFFFFFF;

        public int getAmbientLightColor() {
            return myColor;
        }

        /** The ambient light's luminance, 0 for black to 1 for white. */
        public float findAmbientLightLuminance() {
            return (0.299f * ((myColor >> 16) & 0xFF) + 0.587f * ((myColor >> 8) & 0xFF) + 0.114f * (myColor & 0xFF)) / 255f;
        }
    }

    /** The local date of the moment, and its season. */
    public class Day {
        /** Month (0-11) times 100 plus the day of the month. */
        private int myDate = -1;

        /** Whether the date is the notable date with that id, as NOTABLE_DATE_HALLOWEEN. */
        public boolean isNotableDate(int id) {
            return id == NOTABLE_DATE_HALLOWEEN && myDate == Calendar.OCTOBER * 100 + 31;
        }

        /** The season id of the moment model's day, or null while it is not known. */
        public String getSeasonId() {
            return myMomentModel.day.getSeasonId();
        }
    }
}
