/*
 * Holds one landscape's metadata and converts it to and from JSON through writeJson and readJson;
 * the static loaders also point the dir url at the source file's folder or archive. Most setters
 * that change a value call requestDelta, which keeps one pending LandscapeInfoDelta and
 * invalidates a deferred action. When that action runs validate, the pending delta is detached and
 * dispatched on onChange as a "change" event, so changes made before then arrive together. Integer
 * fields use -1 for "not set", and the photo and mask urls are built by joining the dir url to
 * relative paths.
 */
package yo.lib.stage.landscape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Signal;
import rs.lib.json.JsonData;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.Point;
import rs.lib.pixi.Size;
import rs.lib.thread.DeferredAction;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

/**
 * Holds all info about the landscape - name, id, param ranges, etc...
 *  
 */


public class LandscapeInfo {

	
	public static final String NATIVE_ID_PREFIX = "com.yowindow.";
	public static final String PICTURE_ID_PREFIX = "picture.";
	
	public static final String MASK_FILE_NAME = "mask.png";
	public static final String PHOTO_FILE_NAME = "photo.jpg";
	public static final String THUMBNAIL_FILE_SUFFIX = ".thumbnail";
	public static final String JSON_FILE_EXTENSION = "ywlj";
	public static final String ZIP_FILE_EXTENSION = "yla";
	public static final String TYPE_PICTURE = "picture";
	public static final String TYPE_PLUGIN = "plugin";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_UNDISCLOSED_SIZE = "undisclosedSize";


	/**
	 * Per-orientation display data: a pivot point and a pixel size that must stay hidden;
	 * LandscapeInfo keeps one for landscape and one for portrait.
	 */
	public static class OrientationInfo {
		private Point myPivot;
		/**
		 * Dimensions in pixels of a space that should not be revealed to the user.
		 */
		private Size myUndisclosedSize;

		public Point getPivot() {
			return myPivot;
		}

		public void setPivot(Point pivot) {
			myPivot = pivot;
		}
		
		@Override
		public String toString() {
			return String.format(Locale.US, "pivotX=%f, pivotY=%f", myPivot.x, myPivot.y);
		}
		
		public Size getUndisclosedSize() {
			return myUndisclosedSize;
		}

		public void setUndisclosedSize(Size undisclosedSize) {
			myUndisclosedSize= undisclosedSize;
		}		
	}
	
	
	// main properties
	private String myId = null;
	private String myType = null;
	private String myName = null;
	/**
	 * The class is not written to JSON; LandscapeClassLoadTask instantiates it.
	 */
	private Class<Landscape> myClass;
	/**
	 * Absolute location of the landscape file itself; unlike the dir url it is never written to or
	 * read from JSON.
	 */
	private String myUrl = null;
	/**
	 * Base that getPhotoUrl and getMaskUrl prefix to the relative photo and mask paths; for
	 * archives it is the archive path itself.
	 */
	private String myDirUrl = null;
	private String myPhotoPath = null;
	private String myMaskPath = null;
	/**
	 * -1 means unset: writeJson then omits the key, readJson restores -1 when the key is absent,
	 * and isHorizonLevelSet tests for it.
	 */
	private int myHorizonLevel = -1;
	private int myHudConflictLevel = -1;
	
	private int myWidth = -1;
	private int myHeight = -1;
	/**
	 * Null when the JSON lacks the range or either bound is NaN.
	 */
	private Range mySkyLevelRange;
	private Range myPortraitXRange;

	private OrientationInfo myLandscapeInfo;
	private OrientationInfo myPortraitInfo;
	
	private JsonData myOptions;
	
	/**
	 * Runtime-only flag: not serialised, and changing it raises no delta.
	 */
	private boolean myWantSky = true;
	private boolean myIsComplete = false;

	/**
	 * Unchecked, so it leaves readJson and the loaders without appearing in any throws clause.
	 */
	public static class LandscapeFormatException extends RuntimeException {
		public LandscapeFormatException(String message) {
			super(message);
		}
	}

	/**
	 * Pending change record, null when nothing is pending; created by requestDelta and taken back
	 * to null by validate.
	 */
	private LandscapeInfoDelta myDelta = null;
	public Signal onChange = new Signal();
	
	
	public LandscapeInfo() {
		myOptions = new JsonData();
	}
	

	public void saveJson(File landscapeFile) throws IOException {

		JSONObject json = new JSONObject();
		writeJson(json);
		JsonUtil.save(landscapeFile, json);
	}

	public void saveJson(OutputStream stream) {
		JSONObject json = new JSONObject();
		writeJson(json);
		JsonUtil.save(stream, json);
	}

	/**
	 * The dir url read from the JSON is replaced by the archive name, so for "a.yla" with photo
	 * "photo.jpg", getPhotoUrl gives "a.yla/photo.jpg".
	 */
	public static LandscapeInfo loadJson(String zipFileName, InputStream in) throws IOException, JSONException {
		JSONObject json = JsonUtil.load(in);
		LandscapeInfo info = new LandscapeInfo();
		info.readJson(json);
		info.myDirUrl = zipFileName;
		return info;
	}

	/**
	 * The file's folder becomes the dir url.
	 */
	public static LandscapeInfo loadJson(File landscapeFile) throws IOException, JSONException {

		JSONObject json = JsonUtil.load(landscapeFile);
		LandscapeInfo info = new LandscapeInfo();
		info.readJson(json);
		info.myDirUrl = landscapeFile.getParent();
		return info;
	}


	public String serializeToString() {
		JSONObject json = new JSONObject();
		writeJson(json);
		return JsonUtil.format(json);
	}
	
	/**
	 * Malformed text is logged and ignored, leaving every field as it was; valid JSON without id
	 * or type still throws LandscapeFormatException from readJson.
	 */
	public void deserialize(String text) {
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
            D.severe(e);
            return;
		}  
		readJson(json);
	}

	/**
	 * The dir url goes under "url", the key readJson reads it back from.
	 */
	public synchronized void writeJson(JSONObject json) 
	{
		JsonUtil.setAttribute(json, "id", myId);
		JsonUtil.setAttribute(json, "type", myType);
		JsonUtil.setAttribute(json, "name", myName);
		JsonUtil.setAttribute(json, "url", myDirUrl);
		JsonUtil.setAttribute(json, "photo", myPhotoPath);
		JsonUtil.setAttribute(json, "mask", myMaskPath);

		// The range is written as a child object with "min" and "max", the shape parseRange reads
		// back.
		if(myPortraitXRange != null) {
			JSONObject portraitXRangeJson = JsonUtil.requestEmptyNode(json, "portraitXRange");
			JsonUtil.setAttribute(portraitXRangeJson, "min", myPortraitXRange.getStart());
			JsonUtil.setAttribute(portraitXRangeJson, "max", myPortraitXRange.getEnd());
		}
		
		if (myHorizonLevel != -1)
			JsonUtil.setAttribute(json, "horizonLevel", myHorizonLevel);
		if (myHudConflictLevel != -1) JsonUtil.setAttribute(json, "hudConflictLevel", myHudConflictLevel);
		if (myWidth != -1) JsonUtil.setAttribute(json, KEY_WIDTH, myWidth);
		if (myHeight != -1) JsonUtil.setAttribute(json, KEY_HEIGHT, myHeight);
		if (mySkyLevelRange != null) {
			JSONObject skyLevelRangeObj = JsonUtil.requestEmptyNode(json, "skyLevelRange");
			JsonUtil.setAttribute(skyLevelRangeObj, "min", mySkyLevelRange.getStart());
			JsonUtil.setAttribute(skyLevelRangeObj, "max", mySkyLevelRange.getEnd());
		}
		
		// Orientation blocks go last and only for orientations that are set.
		writePortraitAndLandscapeJson(json);
	}    	


	public synchronized void readJson(JSONObject json) 
	{
		// A null object changes nothing and raises no delta.
		if (json != null) 
		{
			myIsComplete = true;
			// id and type are checked before name, id or any other data field is assigned, so a
			// missing one throws and leaves those fields as they were.
			String id = JsonUtil.getAttribute(json, "id");
			if(id == null) 
				throw new LandscapeFormatException("no_id");
				
			String type = JsonUtil.getAttribute(json, "type");
			if(type == null) 
				throw new LandscapeFormatException("no_type");

			myName = JsonUtil.getAttribute(json, "name");
			
			myId = id;
			myType = type;
			// The "url" key fills the dir url, mirroring writeJson.
			myDirUrl = JsonUtil.getAttribute(json, "url");
			myPhotoPath = JsonUtil.getAttribute(json, "photo");
			myMaskPath = JsonUtil.getAttribute(json, "mask");
			// Absent integer keys fall back to -1, the same "unset" marker writeJson skips.
			myHorizonLevel = JsonUtil.getInt(json, "horizonLevel", -1);
			myHudConflictLevel = JsonUtil.getInt(json, "hudConflictLevel", -1);
			myWidth = JsonUtil.getInt(json, KEY_WIDTH, -1);
			myHeight = JsonUtil.getInt(json, KEY_HEIGHT, -1);
			mySkyLevelRange = parseRange(JsonUtil.getJson(json, "skyLevelRange"));
			myPortraitXRange = parseRange(JsonUtil.getJson(json, "portraitXRange"));
			myIsComplete = true;
			
			// Both orientations are replaced, so an orientation missing from the JSON becomes
			// null.
			parseLandscapeAndPortrait(json);
			
			// The whole read produces one delta, with no per-field flag set.
			requestDelta();
		}
	}

	public synchronized String getId() {
		return myId;
	}

	public synchronized void setId(String id) {
		// Only a real change requests a delta, so setting the same id again dispatches nothing.
		if(!RsUtil.equal(myId, id)) {
			myId = id;
			requestDelta();
		}
	}

	public synchronized String getType() {
		return myType;
	}

	public synchronized void setType(String type) {
		if(!RsUtil.equal(myType, type)) {
			myType = type;
			requestDelta();
		}
	}
	
	public synchronized String getName() {
		return myName;
	}
	
	
	public synchronized void setName(String name) {
		if(!RsUtil.equal(myName, name)) {
			myName = name;
			requestDelta();
		}
	}

	public synchronized Class<Landscape> getLandscapeClass() {
		return myClass;
	}

	/**
	 * Unlike the other setters, this requests a delta even when the class is the same.
	 */
	public synchronized void setLandscapeClass(Class<Landscape> landscapeClass) {
		myClass = landscapeClass;
		requestDelta();
	}

	public synchronized void setWantSky(boolean wantSky) {
		myWantSky = wantSky;
	}

	public synchronized boolean wantSky() {
		return myWantSky;
	}
	
	public synchronized int getWidth() {
		return myWidth;
	}

	public synchronized void setWidth(int width) {
		if(myWidth != width) {
			myWidth = width;
			requestDelta();
		}
	}

	public synchronized int getHeight() {
		return myHeight;
	}

	public synchronized void setHeight(int height) {
		if (myHeight != height) {
			myHeight = height;
			requestDelta();
		}
	}
	
	public synchronized Range getSkyLevelRange() {
		return mySkyLevelRange;
	}

	/**
	 * Like the photo, mask and dir setters, this raises no delta, so onChange listeners are not
	 * told.
	 */
	public synchronized void setPortraitXRange(Range range) {
		myPortraitXRange= range;
	}
	
	public synchronized Range getPortraitXRange() {
		return myPortraitXRange;
	}


	public synchronized JsonData getOptions() {
		return myOptions;
	}

	public synchronized void setPhotoPath(String photoPath) {
		myPhotoPath = photoPath;
	}
	
	public synchronized void setMaskPath(String maskPath) {
		myMaskPath = maskPath;
	}
	
	public void setUrl(String url) {
		myUrl = url;
	}
	
	public String getUrl() {
		return myUrl;
	}
	
	public synchronized void setDirUrl(String dir) {
		myDirUrl = dir;
	}

	public synchronized String getDirUrl() {
		return myDirUrl;
	}

	public synchronized String getPhotoUrl() {
		// Joins the dir url and relative path with "/", e.g. "/data/land" and "photo.jpg" give
		// "/data/land/photo.jpg".
		return myPhotoPath == null ? null : myDirUrl + "/" + myPhotoPath;
	}
	
	public synchronized String getMaskUrl() {
		return myMaskPath == null ? null : myDirUrl + "/" + myMaskPath;
	}

	/**
	 * Always requests a delta and marks horizonLevel in it, even if the level is unchanged.
	 */
	public synchronized void setHorizonLevel(int horizonLevel) {
		myHorizonLevel = horizonLevel;
		LandscapeInfoDelta delta = requestDelta();
		delta.horizonLevel = true;
	}
	
	public synchronized int getHorizonLevel() {
		return myHorizonLevel;
	}
	
	public synchronized int getHudConflictLevel() {
		return myHudConflictLevel;
	}

	/**
	 * Returns null when the object is absent or either bound is NaN; {"min":0.2,"max":0.6} gives
	 * Range(0.2, 0.6).
	 */
	private synchronized Range parseRange(JSONObject json) {
		if(json == null) {
			return null;
		}
		
		float min = JsonUtil.getFloat(json, "min");
		float max = JsonUtil.getFloat(json, "max");
		
		if(Float.isNaN(min) || Float.isNaN(max)) {
			return null;
		}
		
		return new Range(min, max);
	}

	/**
	 * Runs as the deferred action: under the object lock it detaches the pending delta, then
	 * dispatches it. A change made by a listener during the dispatch starts a fresh delta and
	 * invalidates the action again.
	 */
	private Runnable validate = new Runnable() {
		@Override public void run() {

			// copy and clear delta
			synchronized(LandscapeInfo.this) {
				if(myDelta != null) {
					LandscapeInfoDelta delta = myDelta;
					myDelta = null;
					DeltaEvent de = new DeltaEvent("change", delta);
					onChange.dispatch(de);
				}
			}
		}
	};
	
	private DeferredAction myValidateAction = new DeferredAction(validate, "Landscape.validate()");
	
	/**
	 * Asks the deferred action to run, which is how pending changes are pushed to onChange.
	 */
	public synchronized void apply() {
		myValidateAction.apply();
	}

	public boolean isHorizonLevelSet() {
		return myHorizonLevel != -1;
	}
	
	/**
	 * Clears both orientations without a delta; writeJson then omits the "landscape" and
	 * "portrait" blocks.
	 */
	public void resetDisplayModeParams() {
		myLandscapeInfo = null;
		myPortraitInfo = null;
	}

	/**
	 * Returns the same delta until validate detaches it, so setId then setName before validation
	 * yields one "change" event carrying both.
	 */
	public synchronized LandscapeInfoDelta requestDelta() {
		if(myDelta == null) {
			myDelta = new LandscapeInfoDelta();
		}
		
		myValidateAction.invalidate();
		
		return myDelta;
	}

	/**
	 * Writes {"pivot":{"x","y"},"undisclosedSize":{"width","height"}} under the given name; the
	 * pivot and undisclosed size must both be non-null.
	 */
	private void writeDisplayModeParamsJson(OrientationInfo orientationInfo, JSONObject json, String name) {
		JSONObject orientationJson = JsonUtil.requestEmptyNode(json, name);
		
		JSONObject pivotJson = JsonUtil.requestEmptyNode(orientationJson, "pivot");
		
		JsonUtil.setAttribute(pivotJson, "x", orientationInfo.getPivot().x);
		JsonUtil.setAttribute(pivotJson, "y", orientationInfo.getPivot().y);
		
		JSONObject undisclosedJson = JsonUtil.requestEmptyNode(orientationJson, KEY_UNDISCLOSED_SIZE);
		JsonUtil.setAttribute(undisclosedJson, KEY_WIDTH, orientationInfo.getUndisclosedSize().width);
		JsonUtil.setAttribute(undisclosedJson, KEY_HEIGHT, orientationInfo.getUndisclosedSize().height);
	}

	private void writePortraitAndLandscapeJson(JSONObject json) {

		OrientationInfo landscapeInfo = getLandscapeInfo();
		if(landscapeInfo != null) {
			writeDisplayModeParamsJson(landscapeInfo, json, "landscape");
		}
		
		OrientationInfo portraitInfo = getPortraitInfo();
		if(portraitInfo != null) {
			writeDisplayModeParamsJson(portraitInfo, json, "portrait");
		}
	}

	private OrientationInfo parseOrientationInfo(JSONObject json, String name) {
		
		// Returns null when the named block is absent; otherwise the pivot and undisclosed size
		// are read from its child objects.
		JSONObject orientationJson = JsonUtil.getJson(json, name);
		if(orientationJson != null) {
			
			JSONObject pivotJson = JsonUtil.getJson(orientationJson, "pivot");
			OrientationInfo orientationInfo = new OrientationInfo();
			orientationInfo.myPivot = new Point(JsonUtil.getInt(pivotJson, "x"), JsonUtil.getInt(pivotJson, "y"));
			
			JSONObject undisclosedJson = JsonUtil.getJson(orientationJson, KEY_UNDISCLOSED_SIZE);
			
			Size undisclosedSize = new Size();
			undisclosedSize.width = JsonUtil.getFloat(undisclosedJson, KEY_WIDTH);
			undisclosedSize.height = JsonUtil.getFloat(undisclosedJson, KEY_HEIGHT);
			orientationInfo.setUndisclosedSize(undisclosedSize);

			return orientationInfo;
		}
		
		return null;
	}
	
	private void parseLandscapeAndPortrait(JSONObject json) {
		
		myPortraitInfo = parseOrientationInfo(json, "portrait");
		myLandscapeInfo = parseOrientationInfo(json, "landscape");
	}


	public OrientationInfo getPortraitInfo() {
		return myPortraitInfo;
	}

	public OrientationInfo getLandscapeInfo() {
		return myLandscapeInfo;
	}


	public void setPortraitInfo(OrientationInfo info) {
		myPortraitInfo = info;
	}
	
	public void setLandscapeInfo(OrientationInfo info) {
		myLandscapeInfo = info;
	}
	
	/**
	 * Hex of the current time in milliseconds, so two calls in the same millisecond return the
	 * same value.
	 */
	public static String generateUid() {
		return StringUtil.hex(new Date().getTime());
	}

	@Override
	public synchronized String toString() {
		return "id: " + myId + "\nname: " + myName + "\ntype: " + myType;
	}
}
