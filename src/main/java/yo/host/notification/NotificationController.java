/*
 * Keeps one ongoing weather notification for the home location up to date. start builds a
 * NotificationModel, renders once and then listens to option changes; while notifications are
 * enabled it also listens to the moment model and turns on weather auto-update. Each update either
 * renders or, when the enabled state flips off, cancels the notification and stops listening.
 * Rendering builds a NotificationCompat notification with a custom RemoteViews layout on newer API
 * levels or plain title and text on older ones. It posts it under one fixed id, so each render
 * replaces the last.
 */
package yo.host.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitConverter;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.unit.Units;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.WeatherUpdater;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.weather.model.Wind;
import yo.lib.ui.weather.WeatherIcon;

public class NotificationController {
	/**
	 * STYLE_ANDROID draws the weather icon on a tinted circle; STYLE_SKY_BACKGROUND tints a
	 * full-width background and uses larger icons.
	 */
	private static final int STYLE_ANDROID = 1;
	private static final int STYLE_SKY_BACKGROUND = 2;
	/**
	 * A single fixed id lets each render replace the previous notification and lets
	 * removeTemperatureNotification cancel it.
	 */
	private static final int TEMPERATURE_NOTIFICATION_ID = 30;
	private NotificationModel myModel;
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	/**
	 * This listener is subscribed only while notifications are enabled, so weather or time changes
	 * re-render the notification.
	 */
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			update();
		}
	};
	/**
	 * Holds the last enabled state that was applied. Because it starts false, the first update
	 * that finds notifications enabled runs the subscribe and auto-update branch.
	 */
	private boolean myIsNotificationsEnabled = false;

	public NotificationController() {
		RsSystemContext.geti().getContext();
	}

	/**
	 * A second call only logs a stack trace and then carries on. myModel must be set before update
	 * runs, because update reads it straight away.
	 */
	public void start() {
		if (myModel != null) {
			D.severeStackTrace("NotificationController.start() called for the second time");
		}
		myModel = new NotificationModel();
		update();
		Options.geti().onChange.add(this.onOptionsChange);
	}

	/**
	 * Removes both listeners before disposing the model, so no later event can reach update while
	 * myModel is null. A second call does nothing.
	 */
	public void dispose() {
		if (myModel != null) {
			Options.geti().onChange.remove(this.onOptionsChange);
			myModel.getMomentModel().onChange.remove(this.onMomentModelChange);
			myModel.dispose();
			myModel = null;
		}
	}

	private void update() {
		Location location = myModel.getLocation();
		location.name = "Notification";
		LocationWeather weather = location.weather;
		CurrentWeather current = weather.current;
		ForecastWeather forecast = weather.forecast;
		MomentModel momentModel = myModel.getMomentModel();
		boolean isNotificationsEnabled = OptionsNotification.isNotificationsEnabled();
		// Below API 21 the notification also requires the temperature option, not just the general
		// switch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			isNotificationsEnabled = isNotificationsEnabled && OptionsNotification.isTemperatureEnabled();
		}

		// Listeners and auto-update are changed only when the state flips, so repeated updates do
		// not add the listener twice.
		if (myIsNotificationsEnabled != isNotificationsEnabled) {
			myIsNotificationsEnabled = isNotificationsEnabled;

			if (!isNotificationsEnabled) {
				removeTemperatureNotification();
				momentModel.onChange.remove(this.onMomentModelChange);
				current.setAutoUpdate(false);
				forecast.setAutoUpdate(false);
			} else {
				momentModel.onChange.add(this.onMomentModelChange);
				location.setLocationId(Location.ID_HOME);
				// The debug flag turns off automatic weather polling but still lets the
				// notification render.
				if (!D.NO_WEATHER_AUTO_UPDATE) {
					current.metar.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_CURRENT_RETRY_INTERVALS);
					current.setAutoUpdate(true);
					forecast.getAutoUpdater().setServerRetryIntervals(WeatherUpdater.LONG_FORECAST_RETRY_INTERVALS);
					forecast.setAutoUpdate(true);
				}
			}
		}

		// The notification is re-rendered on every update while enabled, even when the enabled
		// state did not change.
		if (myIsNotificationsEnabled) {
			render();
		}
	}


	private void render() {

		Context context = RsSystemContext.geti().getContext();
		final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// With the temperature option on, the notification gets maximum priority; otherwise it
			// gets minimum priority.
			builder.setPriority(OptionsNotification.isTemperatureEnabled() ? Notification.PRIORITY_MAX : Notification.PRIORITY_MIN);
		}
		// Below API 21 the lock-screen option is ignored and VISIBILITY_PUBLIC is always passed.
		builder.setVisibility(OptionsNotification.showOnLockScreen() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			customUpdateNotificationBuilder(builder);
		} else {
			classicUpdateNotificationBuilder(builder);
		}

		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT reuses the same PendingIntent with request code 0, and SINGLE_TOP
		// brings an existing MainActivity forward instead of stacking a new one.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		builder.setAutoCancel(false);
		builder.setOngoing(false);
		builder.setShowWhen(true);


		// Posting under the fixed id replaces any earlier weather notification.
		notificationManager.notify(TEMPERATURE_NOTIFICATION_ID, builder.build());

	}

	private void customUpdateNotificationBuilder (NotificationCompat.Builder builder) {
		// Certain manufacturer and model prefixes get light-on-dark text colors, matched
		// case-insensitively at the start of the strings.
		boolean isTitleGray = Build.MANUFACTURER.toLowerCase().indexOf("Meizu".toLowerCase()) == 0 && (Build.MODEL.toLowerCase().indexOf("M3".toLowerCase()) == 0 || Build.MODEL.toLowerCase().indexOf("m2 note".toLowerCase()) == 0 || Build.MODEL.toLowerCase().indexOf("M353".toLowerCase()) == 0 || Build.MODEL.toLowerCase().indexOf("PRO 5".toLowerCase()) == 0);
		boolean isHuaweiGray = Build.MANUFACTURER.toLowerCase().indexOf("Huawei".toLowerCase()) != -1 && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.MODEL.indexOf("Nexus") == -1 && Build.MODEL.indexOf("Y") == -1) || Build.MODEL.indexOf("LYO-L21") != -1 || Build.MODEL.indexOf("HWLYO-L6735") != -1);
		isTitleGray |= isHuaweiGray;
		boolean isLetvGray = Build.MANUFACTURER.toLowerCase().indexOf("Letv".toLowerCase()) != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		isTitleGray |= isLetvGray;

		int style;
		if (DeviceProfile.deviceXiaomi) {
			style = STYLE_SKY_BACKGROUND;
		} else {
			style = STYLE_ANDROID;
		}

		// -1 means "keep the layout's own color"; text colors are set only when these values are
		// changed.
		int titleColor = -1;
		int textColor = -1;
		if (isTitleGray) {
			D.p("before titleColor=" + titleColor);
			D.p("before textColor=" + textColor);
			// ARGB white at alpha 0xde (about 87%) for the title and 0x8a (about 54%) for the
			// text.
			titleColor = 0xdeffffff;
			textColor = 0x8affffff;
		}

		// Sky style overrides any gray colors: both start at 0xde alpha, and the text drops to
		// 0xc0 (about 75%) unless the sky is overcast in daytime.
		if (style == STYLE_SKY_BACKGROUND) {
			textColor = 0xdeffffff;
			titleColor = 0xdeffffff;
			MomentModel momentModel = myModel.getMomentModel();
			boolean isDarkText = momentModel.weather.sky.isOvercast() && (!momentModel.isNight());
			if (!isDarkText) {
				textColor = 0xc0ffffff;
			}
		}


		Context context = RsSystemContext.geti().getContext();
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		builder.setContent(remoteViews);

		MomentModel momentModel = myModel.getMomentModel();
		Weather weather = momentModel.weather;

		String firstLine = "";
		String secondLine = "";


		{

			String notificationIconName = findSmallIconFileName();
			builder.setSmallIcon(context.getResources().getIdentifier(notificationIconName, "drawable", context.getPackageName()));
		}


		boolean showIcon = true;

		{
			String defaultIconName = "ic_yowindow";
			String iconName = defaultIconName;
			int weatherIcon = Host.geti().getModel().getWeatherIconPicker().pickForDayTime(weather, momentModel.isNight());
			// A picker result of -1 falls back to the app icon drawable.
			if (weatherIcon == -1) {
				iconName = defaultIconName;

			} else {
				String hq = "";
				if (style == STYLE_SKY_BACKGROUND) {
					hq = "large_";
				}

				// For example, sky style with icon 5 gives "weather_icons_large_" plus the
				// zero-padded 5.
				iconName = "weather_icons_" + hq + StringUtil.zeroPad(weatherIcon);
			}
			// The icon stays in the layout but becomes INVISIBLE for unsupported icons, so the
			// text does not shift.
			showIcon = weatherIcon != WeatherIcon.UNSUPPORTED;

			remoteViews.setImageViewResource(R.id.weather_icon, context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
			remoteViews.setViewVisibility(R.id.weather_icon, showIcon ? View.VISIBLE :View.INVISIBLE);
			boolean showAndroidBackground = showIcon && style == STYLE_ANDROID;
			remoteViews.setViewVisibility(R.id.weather_icon_background, showAndroidBackground ? View.VISIBLE : View.INVISIBLE);

		}

		{
			Location location = myModel.getLocation();

			String locationId = location.getLocationId();

			String locationName = "?";
			// Shows "?" when the location has no id or no info yet.
			if (locationId != null && location.getInfo() != null) {
				locationName = location.getInfo().getName();
			}
			firstLine = "";

			// Stale or missing weather leaves only the location name; otherwise the line reads
			// like "<localized sky>. <name>".
			if (weather.have && !weather.isExpired()) {
				String s = weather.sky.description.getValue();
				if (s != null && !"".equals(s)) firstLine = SkyDescriptionLocale.get(s) + ". ";
			}
			firstLine += locationName;

			String windStr;
			// formatWind returns null when the speed is NaN; in that case the second line stays
			// empty.
			if (weather.have && !weather.isExpired() && (windStr = formatWind(weather)) != null) {
				secondLine = RsLocale.get("Wind") + " " + windStr;
			} else {
				secondLine = "";
			}


			remoteViews.setTextViewText(R.id.top, firstLine);
			if (titleColor != -1) remoteViews.setTextColor(R.id.top, titleColor);
			remoteViews.setTextViewText(R.id.bottom, secondLine);
			if (textColor != -1) remoteViews.setTextColor(R.id.bottom, textColor);

			remoteViews.setTextViewText(R.id.temperature, WeatherUtil.formatTemperature(weather, false, true));
			if (textColor != -1) remoteViews.setTextColor(R.id.temperature, textColor);

		}

		int skyBackground = findSkyBackground(momentModel);
		final boolean showSkyBackground = style == STYLE_SKY_BACKGROUND;
		remoteViews.setViewVisibility(R.id.background, showSkyBackground ? View.VISIBLE : View.INVISIBLE);
		if (showSkyBackground) {
			remoteViews.setImageViewResource(R.id.background, R.drawable.notification_background);
			// findSkyBackground returns 0xRRGGBB with no alpha, so OR-ing in 0xff000000 makes the
			// tint fully opaque.
			remoteViews.setInt(R.id.background, "setColorFilter", 0xff000000 | skyBackground);
		} else {
			remoteViews.setImageViewResource(R.id.weather_icon_background, R.drawable.notification_circle_background);
			remoteViews.setInt(R.id.weather_icon_background, "setColorFilter", 0xff000000 | skyBackground);
		}
	}


	/**
	 * Picks one of three colour buckets, with a darker variant at night. "mostlyCloudy" is checked
	 * before isOvercast, so it wins if both match.
	 */
	private int findSkyBackground(MomentModel mm) {
		Weather weather = mm.weather;
		int skyColor;
		if (RsUtil.equal(weather.sky.clouds.getValue(), "mostlyCloudy")) {
			skyColor = 0x4b7d94;
			if (mm.isNight()) {
				skyColor = 0x313a4a;
			}
		}
		else if (weather.sky.isOvercast()) {
			skyColor = 0x9aa6a5;
			if (mm.isNight()) {
				skyColor = 0x3b3e43;
			}
		}
		else {
			skyColor = 0x17e5c;
			if (mm.isNight()) {
				skyColor = 0x222755;
			}
		}
		return skyColor;
	}


	/**
	 * The pre-Honeycomb path sets plain title and text. With no fresh weather the title becomes "
	 * " plus the name, with a leading space.
	 */
	private void classicUpdateNotificationBuilder(NotificationCompat.Builder builder) {
		Context context = RsSystemContext.geti().getContext();
		Location location = myModel.getLocation();
		MomentModel momentModel = myModel.getMomentModel();

		String locationId = location.getLocationId();
		String locationName = "?";
		if (locationId != null && location.getInfo() != null) {
			locationName = location.getInfo().getName();
		}
		String firstLine = "";
		String secondLine = "";
		Weather weather = momentModel.weather;
		if (weather.have && !weather.isExpired()) {
			String s = weather.sky.description.getValue();
			if (s != null) firstLine = SkyDescriptionLocale.get(s) + ".";
		}
		firstLine += " " + locationName;


		if (weather.have && !weather.isExpired()) {
			String s;
			if ((s = formatWind(weather)) != null) {
				secondLine = RsLocale.get("Wind") + " " + s;
			}


		}

		builder.setContentTitle(firstLine);
		builder.setContentText(secondLine);


		String notificationIconName = findSmallIconFileName();
		builder.setSmallIcon(context.getResources().getIdentifier(notificationIconName, "drawable", context.getPackageName()));
	}


	/**
	 * Example: speed 5 and gusts 8 give "5-8" plus the unit postfix, then either "Variable" or the
	 * direction in parentheses. A NaN speed returns null.
	 */
	private String formatWind(Weather weather) {
		String s = null;
		Wind wind = weather.wind;
		float speed = wind.speed.getValue();
		if (!Float.isNaN(speed)) {
			 s = UnitManager.geti().formatAspect("wind_speed", Math.abs(speed),false);
			float gustsSpeed = wind.gustsSpeed.getValue();
			if (!Float.isNaN(gustsSpeed)) {
				// Gusts are shown only when they differ from the speed by more than 0.01, so equal
				// values do not print a range like "5-5".
				if (Math.abs(Math.abs(speed) - Math.abs(gustsSpeed)) > 0.01) s += "-" + UnitManager.geti().formatAspect("wind_speed", Math.abs(gustsSpeed), false);
			}
			s += " " + Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("wind_speed"));
			if (wind.direction.variable) {
				s += " " + RsLocale.get("Variable");
			} else {
				float direction = wind.direction.getValue();
				if (!Float.isNaN(direction)) {
					s += " (" + WeatherUtil.formatWindDirection(direction, true, false) + ")";
				}
			}
		}
		return s;
	}


	private String findSmallIconFileName() {
		Weather weather = myModel.getMomentModel().weather;
		float temperatureCwf = weather.temperature.getValue();
		UnitSystem cwfSys = UnitManager.geti().getUnitSystem("cwf");
		UnitSystem userSys = UnitManager.geti().getUnitSystem();
		String to = userSys.getUnit("temperature");
		String from = cwfSys.getUnit("temperature");
		// The stored temperature is in the "cwf" unit system and is converted to the user's unit
		// before choosing the drawable.
		float temperature = UnitConverter.geti().convert(from, to, temperatureCwf);
		if (weather.isExpired()) temperature = Float.NaN;

		String name;
		if (Float.isNaN(temperature)) {
			name = "ic_yowindow_transparent";

		} else {
			int rounded;
			if (temperature >= 0) {
				// Clamping to the range -60 to 130 limits names to that range, so out-of-range
				// values reuse the edge icons.
				if (temperature > 130) temperature = 130;
				rounded = Math.round(temperature);
			}
			else {
				if (temperature < -60) temperature = -60;
				rounded = Math.round(temperature);
			}
			// Example: -3.6 rounds to -4 and becomes "t_4"; -0.4 rounds to 0 and becomes "t0".
			if (rounded >= 0) {
				name = "t" + Integer.toString(rounded);
			} else {
				name = "t_" + Integer.toString(Math.abs(rounded));
			}
		}
		return name;
	}


	private void removeTemperatureNotification() {
		Context context = RsSystemContext.geti().getContext();
		final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same fixed id that render posts under.
		notificationManager.cancel(TEMPERATURE_NOTIFICATION_ID);
	}


	/**
	 * Returns null before start and after dispose.
	 */
	public NotificationModel getModel() {
		return myModel;
	}
}
