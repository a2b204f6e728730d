/*
 * Static accessors for general app flags and values, stored as keys on the shared options JSON
 * that getNode fetches from the Options singleton on every call. Getters return a fixed default
 * when a key is absent, so a fresh install reads as "tutorial not done", "status bar shown", and
 * so on. Most setters write the key and then call Options.geti().invalidate(). The mark-style
 * setters return early once their flag is already true. Parallax, fun and per-landscape flags live
 * in nested objects that only the write paths create.
 */
package yo.host.model.options;

import android.text.format.DateUtils;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

public class OptionsGeneral {
	public static boolean isTutorialComplete() {
		return JsonUtil.getBoolean(getNode(), "tutorialComplete", false);
	}


	public static void setTutorialComplete(boolean v) {
		JsonUtil.setAttribute(getNode(), "tutorialComplete", v);
		// The invalidate call comes after the JSON is changed, so whatever Options does on
		// invalidation sees the new value; reads need no such call because they fetch the node
		// again each time.
		Options.geti().invalidate();
	}


	public static boolean isTutorialInspectorComplete() {
		return JsonUtil.getBoolean(getNode(), "tutorialInspectorComplete", false);
	}


	public static void setTutorialInspectorComplete(boolean v) {
		JsonUtil.setAttribute(getNode(), "tutorialInspectorComplete", v);
		Options.geti().invalidate();
	}


	public static boolean wasHudSwipedDown() {
		return JsonUtil.getBoolean(getNode(), "wasHudSwipedDown", false);
	}


	public static void markHudSwipedDown() {
		// The early return keeps a repeated mark from writing and invalidating again; nothing in
		// this class clears the flag, so once set it stays true.
		if (wasHudSwipedDown()) return;

		JsonUtil.setAttribute(getNode(), "wasHudSwipedDown", true);
		Options.geti().invalidate();
	}


	public static boolean wasHudSwipedUp() {
		return JsonUtil.getBoolean(getNode(), "wasHudSwipedUp", false);
	}


	public static void markHudSwipedUp() {
		if (wasHudSwipedUp()) return;

		JsonUtil.setAttribute(getNode(), "wasHudSwipedUp", true);
		Options.geti().invalidate();
	}


	public static boolean isStatusBarVisible() {
		// Defaults to true, so the status bar counts as visible until it is turned off explicitly.
		return JsonUtil.getBoolean(getNode(), "showStatusBar", true);
	}


	public static void setStatusBarVisible(boolean v) {
		JsonUtil.setAttribute(getNode(), "showStatusBar", v);
		Options.geti().invalidate();
	}


	public static Date getRateClickedGmt() {
		// With no stored click the default null reaches the parser; isRateClickedExpired treats a
		// null Date as "never clicked".
		return TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(getNode(), "rateClickedGmt", null));
	}


	public static void setRateClickedGmt() {
		// The current GMT time is stored as an ISO string, which getRateClickedGmt parses back
		// into a Date.
		String value = TimeUtil.formatIsoDateAndTime(TimeUtil.createGmt());
		JsonUtil.setAttribute(getNode(), "rateClickedGmt", value);
		Options.geti().invalidate();
	}


	/**
	 * True only once more than a day has passed since the rate click. Exactly one day is still not
	 * expired. With no stored click the result is
	 * false.
	 */
	public static boolean isRateClickedExpired() {
		Date date = getRateClickedGmt();
		if (date == null) return false;
		// Example: a click 25 hours ago gives dt = 90,000,000 ms, which is above DAY_IN_MILLIS
		// (86,400,000), so the result is true.
		long dt = (TimeUtil.createGmt().getTime() - date.getTime());
		return dt > DateUtils.DAY_IN_MILLIS;
	}


	public static boolean isRateOfferSeen() {
		return JsonUtil.getBoolean(getNode(), "rateOfferSeen", false);
	}


	public static void setRateOfferSeen(boolean v) {
		JsonUtil.setAttribute(getNode(), "rateOfferSeen", v);
		Options.geti().invalidate();
	}

	//Specify launch count at which to offer user to rate our application
	public static void setNextRateOfferLaunchCount(int v) {
		JsonUtil.setAttribute(getNode(), "nextRateOfferLaunchCount", v);
		Options.geti().invalidate();
	}


	public static int getNextRateOfferLaunchCount() {
		// Falls back to 30 launches when no target has been stored.
		return JsonUtil.getInt(getNode(), "nextRateOfferLaunchCount", 30);
	}


	public static void setAnyLandscapeWasSelected() {
		if (wasAnyLandscapeSelected()) return;
		JsonUtil.setAttribute(getNode(), "landscapeWasSelected", true);
		Options.geti().invalidate();
	}


	public static boolean wasAnyLandscapeSelected() {
		return JsonUtil.getBoolean(getNode(), "landscapeWasSelected", false);
	}


	public static void setNativeLandscapeSelected(String landscapeId) {
		if (wasNativeLandscapeSelected(landscapeId)) return;
		// Passing true creates the landscapesThatWereSelected object on the first write; each
		// selected landscape id becomes a key with value true.
		JsonUtil.setAttribute(getLandscapesThatWereSelectedNode(true), landscapeId, true);
		Options.geti().invalidate();

	}


	public static boolean wasNativeLandscapeSelected(String landscapeId) {
		// Passing false means a read never adds the nested object; an unknown id reads as false.
		return JsonUtil.getBoolean(getLandscapesThatWereSelectedNode(false), landscapeId, false);
	}

	public static void setLandscapeButtonTapped() {
		if (wasLandscapeButtonTapped()) return;
		JsonUtil.setAttribute(getNode(), "landscapeButtonTapped", true);
		Options.geti().invalidate();
	}

	public static boolean wasLandscapeButtonTapped() {
		return JsonUtil.getBoolean(getNode(), "landscapeButtonTapped", false);
	}


	public static boolean isShowUnlimitedVsFreeAlert() {
		return JsonUtil.getBoolean(getNode(), "showUnlimitedVsFreeAlert", true);
	}


	public static void setShowUnlimitedVsFreeAlert(boolean v) {
		JsonUtil.setAttribute(getNode(), "showUnlimitedVsFreeAlert", v);
		Options.geti().invalidate();
	}


	public static boolean isShowExternalStorageAlert() {
		return JsonUtil.getBoolean(getNode(), "showExternalStorageAlert", true);
	}


	public static void setShowExternalStorageAlert(boolean v) {
		JsonUtil.setAttribute(getNode(), "showExternalStorageAlert", v);
		Options.geti().invalidate();
	}


	public static boolean isParallaxEnabled() {
		// The flag sits inside a nested "parallax" object and defaults to true when it has not
		// been written.
		return JsonUtil.getBoolean(JsonUtil.getJson(getNode(), "parallax"), "enabled", true);
	}


	public static void setParallaxEnabled(boolean v) {
		// The nested object is created if missing, so the first write does not need the object to
		// exist already.
		JSONObject parallaxNode = JsonUtil.getJson(getNode(), "parallax", true);
		JsonUtil.setAttribute(parallaxNode, "enabled", v);
		Options.geti().invalidate();
	}


	public static int getLaunchCount() {
		return JsonUtil.getInt(getNode(), "launchCount", 0);
	}


	public static void setLaunchCount(int v) {
		JsonUtil.setAttribute(getNode(), "launchCount", v);
	}

	/**
	 Difference between device time and gmt time in minutes.
	 */
	public static int getGmtCorrectionMinutes() {
		// Defaults to 0, meaning no correction, until a value is stored.
		return JsonUtil.getInt(getNode(), "gmtCorrectionMinutes", 0);
	}


	public static void setGmtCorrectionMinutes(int v) {
		JsonUtil.setAttribute(getNode(), "gmtCorrectionMinutes", v);
		Options.geti().invalidate();
	}


	public static Date getAppDestroyTimestamp() {
		return TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(getNode(), "appDestroyTimestamp", null));
	}


	public static void setAppDestroyTimestamp(Date date) {
		// Stored in the same ISO format that getAppDestroyTimestamp parses.
		JsonUtil.setAttribute(getNode(), "appDestroyTimestamp", TimeUtil.formatIsoDateAndTime(date));
		Options.geti().invalidate();
	}


	public static boolean isImmersiveModeEnabled() {
		return JsonUtil.getBoolean(getNode(), "immersiveMode", false);
	}


	public static void setImmersiveModeEnabled(boolean v) {
		JsonUtil.setAttribute(getNode(), "immersiveMode", v);
		Options.geti().invalidate();
	}


	public static boolean isFunEnabled() {
		// Reads the "fun" object without creating it and defaults to enabled.
		return JsonUtil.getBoolean(getFunNode(false), "enabled", true);
	}


	public static void setFunEnabled(boolean v) {
		JsonUtil.setAttribute(getFunNode(true), "enabled", v);
		Options.geti().invalidate();
	}


	public static void setClientId(String v) {
		JsonUtil.setAttribute(getNode(), "clientId", v);
		Options.geti().invalidate();
	}


	public static String getClientId() {
		return JsonUtil.getAttribute(getNode(), "clientId", null);
	}

	public static int getInstallVersionCode() {
		// -1 marks "never recorded", which no real version code uses.
		return JsonUtil.getInt(getNode(), "installVersionCode", -1);
	}

	public static void setInstallVersionCode(int versionCode) {
		JsonUtil.setAttribute(getNode(), "installVersionCode", versionCode);
		Options.geti().invalidate();
	}

	private static JSONObject getFunNode(boolean createIfNull) {
		return JsonUtil.getJson(getNode(), "fun", createIfNull);
	}

	private static JSONObject getLandscapesThatWereSelectedNode(boolean createIfNull) {
		return JsonUtil.getJson(getNode(), "landscapesThatWereSelected", createIfNull);
	}


	/**
	 * Every getter and setter in this class starts from this node, so they all share the same
	 * Options JSON.
	 */
	private static JSONObject getNode() {
		return Options.geti().getJson();
	}
}
