package yo.lib.stage.landscape;

import android.util.DisplayMetrics;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.Range;
import rs.lib.display.DisplayUtil;
import rs.lib.display.MovieClipSetSource;
import rs.lib.display.RsBox;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Point;
import rs.lib.pixi.Size;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

import yo.lib.animals.horse.Horse;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.parts.HouseSmokePart;
import yo.lib.stage.model.ILandscapeModel;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Landscape display box.
 * Contains root landscape part, land part, parallax and scrolling state of the landscape.
 */
public class Landscape extends RsBox implements ILandscapeModel{
	
	public static boolean DISABLE_SMOKE = false;
	public static final float DEFAULT_FLASH_SCALE = 1.3333334f;
	
	public String dir;
	
	/**
	 * Subdirectory of dir for texture atlas images
	 */
	public String textureDpiDir;
	public LandscapeInfo info;

	private Exception myContentError;
	private TextureAtlasLoadTask[] myHorseAtlasTasks;
	private MovieClipSetSource[] myHorseSources;
	
	protected ILandscapeHost myHost;
	protected YoStage myYoStage;
	
	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent)event).delta;
			try {
				// The subclass sees the delta before the part tree does. Any exception is reported
				// as a crash.
				doStageModelChange(delta);
				myRootPart.stageModelChange(delta);
			}
			catch (Exception e) {
				D.crash("Landscape.onStageModelChange(), landscape=" + Landscape.this + ", errorId=" + e.getMessage() + "\nstack trace...\n" + RsUtil.formatStackTrace(e));
			}
		}
	};
	
	private EventListener onInfoChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			LandscapeInfoDelta delta = (LandscapeInfoDelta)((DeltaEvent)event).delta;
			doInfoChange(delta);
			// Invalidated after the subclass has handled the delta, so the next layout sees its
			// changes.
			invalidate();
		}
	};
	
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			doOptionsChange();
		}
	};
	
	public Signal onContentErrorChange = new Signal();
	public Signal onHostEvent = new Signal();
	public Signal onSeasonLoadFinish = new Signal();
	
	/**
	 * Triggered after all parallax properties of all parts were set. Can trigger safely if nothing was changed
	 */
	public Signal onParallaxChange = new Signal();
	public SkyLine skyLine = null;
	/**
	 * A pixels per meter ratio, which is needed to calculate the distance of an object from its pseudoZ
	 */
	public float pixelsPerMeter = 1.0f;
	
	private float myFlashScale = DEFAULT_FLASH_SCALE;
	protected float myLandScale = 1;
	private float myParallaxFocalLength = 1f;
	private float myParallaxDistanceToLand = 500f;
	private Point myParallaxProjectResult = new Point();
	/**
	 * Radius of rotation of land around two perpendicular axes
	 */
	private Point myLandParallaxRadiusVector = new Point(40f, 10f);
	/**
	 * Actual shift vector of land in relation to the center when scrolling
	 */
	private Point myLandParallaxVector = new Point(0f, 0f);
	/**
	 * Half of the scroll distance that is used by parallax scrolling
	 */
	private float myLandParallaxScrollRadius = 0;
	/**
	 * Projection of shift vector of land in relation to the center on the X axis when scrolling
	 */
	private float myLandParallaxScroll = 0;
	/**
	 * Part of the scroll distance that is used by parallax scrolling
	 */
	private float myParallaxPercentOfScroll = 0.1f;
	private float myScrollX = 0;
	private float myXScrollStart = 0;
	private float myXScrollDistance = 0;
	
	protected Point myTempPoint = new Point();
	
	private int mySeasonLoadRequestCounter = 0; 
	
	protected int myViewportWidth;
	protected int myViewportHeight;
	
	protected LandscapeRootPart myRootPart;
	protected LandPart myLandPart;
	
	public Landscape() {
		myIsPlay = false;
		
		myViewportWidth = 200;
		myViewportHeight = 200;
		
		myRootPart = new LandscapeRootPart(this);
		myLandPart = new LandPart("land");
		myRootPart.add(myLandPart);
	}
	
	public final void init(YoStage yoStage, LandscapeInfo info){
		myYoStage = yoStage;
		this.info = info;
		dir = info.getDirUrl();
		myLandScale = 1f;
		
		int dpiId = -1;
		if (DeviceProfile.uiDpiId == 4 || DeviceProfile.uiDpiId == 3 || DeviceProfile.uiDpiId == 2){
			dpiId = 3;
		}

		// Horse and cow atlases are only prepared here. Loading starts on the first
		// requestHorseSource for that role.
		myHorseAtlasTasks = new TextureAtlasLoadTask[2];
		myHorseSources = new MovieClipSetSource[2];

		TextureAtlasLoadTask task;
		
		task = new TextureAtlasLoadTask(yoStage.getRenderer(), "horse");
		task.dpiId = dpiId;
		task.filtering = Sprite.FILTER_BILINEAR;
		myHorseAtlasTasks[0] = task;
		task = new TextureAtlasLoadTask(yoStage.getRenderer(), "cow");
		task.dpiId = dpiId;
		task.filtering = Sprite.FILTER_BILINEAR;
		myHorseAtlasTasks[1] = task;
		
		myRootPart.init();

		// Runs last, so subclasses see the stage, info and initialized root part.
		doInit();
	}

	protected void doInit() {
	}

	public final Task createPreloadTask(YoStage yoStage) {
		CompositeTask chain = new CompositeTask();
		chain.setName(chain.getName() + "Landscape, " + name);
		myRootPart.contributePreloadTask(chain, yoStage);
		doContributePreloadTask(chain, yoStage);
		return chain;
	}
	
	/**
	 * Requires init() to have run, because the horse task and source arrays are created there.
	 */
	@Override protected void doDispose() {
		TextureAtlas atlas;
		atlas = myHorseAtlasTasks[0].getAtlas();
		if(atlas != null) {
			atlas.dispose();
		}
		atlas = myHorseAtlasTasks[1].getAtlas();
		if(atlas != null) {
			atlas.dispose();
		}
		myHorseAtlasTasks = null;

		MovieClipSetSource source;
		source = myHorseSources[0];
		if(source != null) {
			source.dispose();
		}
		source = myHorseSources[1];
		if(source != null) {
			source.dispose();
		}
		myHorseSources = null;
		super.doDispose();
	}

	@Override protected void doContentPlay(boolean value) {
		myRootPart.setPlay(value);
	}

	/**
	 * Attach to landscape host
	 * @param landscapeHost
	 */
	public final void attach(ILandscapeHost landscapeHost) {
		attach(landscapeHost, null);
	}
	
	/**
	 * Attach to landscape host, optionally replacing the landscape info
	 * @param landscapeHost
	 * @param landscapeInfo - new landscape info to use, may be null
	 */
	public final void attach(ILandscapeHost landscapeHost, LandscapeInfo landscapeInfo){
		myHost = landscapeHost;
		invalidate();
		
		doAttach();
		myRootPart.attach();
		
		// Info listeners are registered only when new info is passed. After attach(host) alone,
		// info and option changes do not trigger layout.
		if(landscapeInfo != null){
			info = landscapeInfo;
			info.onChange.add(onInfoChange);
			info.getOptions().onChange.add(onOptionsChange);
		}

		getStageModel().onChange.add(onStageModelChange);
	}

	/**
	 * Detach from landscape host
	 */
	public final void detach(){
		getStageModel().onChange.remove(onStageModelChange);
		if(info != null){
			info.onChange.remove(onInfoChange);
			info.getOptions().onChange.remove(onOptionsChange);
		}
		
		myRootPart.detach();
		myHost = null;
		
		doDetach();
	}
	
	@Override protected void doBeforeChildrenDispose() {
		// The part tree is disposed before the display children.
		myRootPart.dispose();
	}
	
	protected void doContributePreloadTask(CompositeTask chain, YoStage yoStage) {
	}

	protected void doAttach() {
	}

	protected void doDetach() {
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) {
	}
	
	public final void setViewport(int viewportWidth, int viewportHeight){
		if(myViewportWidth != viewportWidth || myViewportHeight != viewportHeight){
			if(Float.isNaN(viewportWidth) || Float.isNaN(viewportHeight)){
				D.severe("Landscape.setViewWidth(), unexpected input, viewportWidth=" + viewportWidth + ", viewportHeight=" + viewportHeight);
				return;
			}
			myViewportWidth = viewportWidth;
			myViewportHeight = viewportHeight;
			invalidate();
		}
	}

	public float getViewportWidth(){
		return myViewportWidth;
	}

	public float getViewportHeight(){
		return myViewportHeight;
	}

	@Override protected void doLayout() {
		// Layout is skipped until the content is visible and the land is attached. The scroll
		// state keeps its previous values until then.
		if(!isContentVisible()){
			return;
		}
		
		if(getHost() == null || !getLand().isAttached()){
			return;
		}
		
		// check if it is portrait orientation
		boolean isPortrait = myViewportWidth < myViewportHeight;
		
		SkyModel skyModel = getHost().getStageModel().getSkyModel();
		
		myLandScale = 1;
		int landHeightFromTop;
		int landWidth;
		int landHeight;

		LandscapeInfo.OrientationInfo orientationInfo = isPortrait ? info.getPortraitInfo() : info.getLandscapeInfo();
		
		if(wantSky()){
			
			Range r = getYoStage().getWidthRange();
			myLandScale = r.getEnd() / myLandPart.getWidth();
			if(!isPortrait && myYoStage.isParallaxEnabled()){
				// In landscape orientation with parallax, the land's horizontal wiggle on both
				// sides is excluded. With width 1000, radius 40 and vector scale 1.3333334, w is
				// about 893.
				float w = myLandPart.getWidth() - myLandParallaxRadiusVector.x * getVectorScale() * 2;
				myLandScale = r.getEnd() / w;
			}
			if(isPortrait){
				// In portrait, a configured x range overrides the scale so that exactly that range
				// fills the viewport width.
				r = info.getPortraitXRange();
				if(r != null){
					myLandScale = myViewportWidth / (r.getEnd() - r.getStart());
				}
			}
			
			// When an undisclosed size is given, this scale replaces the one computed above. The
			// land fits inside both the viewport width and the height the HUD leaves clear.
			if(orientationInfo != null && orientationInfo.getUndisclosedSize() != null){
				// use additional scale to disallow parts of the landscape to be hidden behind the UI
				
				Size s = orientationInfo.getUndisclosedSize();
				if(myYoStage.getHudDisclosureY() == 0){
					D.severeStackTrace("myYoStage.getHudDisclosureY() is 0");
				}
				
				// A zero HUD disclosure is logged, but layout continues using the full viewport
				// height.
				int h = myViewportHeight - myYoStage.getHudDisclosureY();
				
				float widthScale = myViewportWidth / s.width;
				float heightScale = h / s.height;
				
				// fit both width and height into the undisclosed area
				if(widthScale > heightScale){
					myLandScale = heightScale;
				}
				else {
					myLandScale = widthScale;
				}
				
				// The scale never drops below the one at which the land just covers the viewport
				// width.
				float scaleMin = myViewportWidth / myLandPart.getWidth();
				if(myLandScale < scaleMin){
					myLandScale = scaleMin;
				}
			}
			
			landWidth = (int)(myLandPart.getWidth() * myLandScale);
			landHeight = (int)(myLandPart.getHeight() * myLandScale);
			
			landHeightFromTop = myViewportHeight - landHeight;

			if(myYoStage.isParallaxEnabled()){
				// Lowers the land by one vertical parallax radius so it can move that far up or
				// down without exposing an edge.
				landHeightFromTop += myLandParallaxRadiusVector.y * getVectorScale() * myLandScale;
			}

			//
			// shift land by the orientation pivot
			//
			int pivotShiftY = 0;
			if(orientationInfo != null){
				pivotShiftY = (int)((myLandPart.getHeight() - orientationInfo.getPivot().y) * myLandScale);
				landHeightFromTop += pivotShiftY;
			}
			
			//
			// get sky height
			//
			int skyTopY = myViewportHeight;

			// A horizon level of -1 means no horizon, and the sky then reaches the viewport
			// bottom.
			int horizonLevel = myLandPart.getSkyHorizonLevel();
			if(horizonLevel != -1){
				horizonLevel = (int)(horizonLevel * myLandScale) + pivotShiftY;
				int skyBottomY = pivotShiftY + myViewportHeight - landHeight + horizonLevel;
				
				if(myLandPart.getSkyLevelRange() != null){
					// The sky level range bounds the sky bottom from below by its start, and the
					// sky top may not lie below the sky bottom.
					int minSkyBottomY = (int)(horizonLevel + myLandPart.getSkyLevelRange().getStart() * myLandScale);
					skyTopY = (int)(horizonLevel + myLandPart.getSkyLevelRange().getEnd() * myLandScale);
					if(skyBottomY < minSkyBottomY){
						skyBottomY = minSkyBottomY;
					}
					if(skyBottomY <= skyTopY){
						skyTopY = skyBottomY;
					}
				}
				else {
					skyTopY = skyBottomY;
				}
				
				landHeight = landHeight - horizonLevel + skyTopY;
			}
			
			if(myYoStage.isParallaxEnabled()){
				skyTopY += myLandParallaxRadiusVector.y * getVectorScale() * myLandScale * 2;
			}
			
			int horizonScreenY;
			horizonScreenY = horizonLevel + landHeightFromTop;
			// The sky top never lies below the horizon on screen.
			if(skyTopY > horizonScreenY) skyTopY = horizonScreenY;

			if(skyModel != null){
				//
				// setup sky model
				//
				float scale = landWidth / SkyModel.DEFAULT_WIDTH;
				// The 160 dpi baseline gives, for example, 320 dpi → 2 * 1.2 = 2.4.
				if(RsUtil.equal(info.getType(), "picture")){
					// pictures scale the sky by screen density
					scale = (DeviceProfile.dpi / DisplayMetrics.DENSITY_DEFAULT * 1.2f);
				}
				// Sky size is given in sky units. For non-picture landscapes the width equals
				// SkyModel.DEFAULT_WIDTH.
				float skyWidth = landWidth / scale;
				float skyHeight = skyTopY / scale;
				skyModel.setScale(scale);
				skyModel.setSize(skyWidth, skyHeight);
				skyModel.setSunAzimuthWidth(getYoStage().getWidthRange().getStart() / scale);
			}
		}
		else{
			float width = myViewportWidth;
			float height = myViewportHeight;
			
			if(myYoStage.isParallaxEnabled()){
				height += myLandParallaxRadiusVector.y * getVectorScale() * myLandScale * 2;
				if(!isPortrait){
					width += myLandParallaxRadiusVector.x * getVectorScale() * 2;
				}
			}
			float scaleX = width / myLandPart.getWidth();
			float scaleY = height / myLandPart.getHeight();

			// Cover fit: the larger scale fills both dimensions and crops the overflow.
			myLandScale = Math.max(scaleX, scaleY);
			
			landWidth = (int)(myLandPart.getWidth() * myLandScale);
			landHeight = (int)(myLandPart.getHeight() * myLandScale);
			
			landHeightFromTop = myViewportHeight - landHeight;

			if(myYoStage.isParallaxEnabled()){
				landHeightFromTop += myLandParallaxRadiusVector.y * getVectorScale() * myLandScale;
			}
		}
		
		myLandPart.getDob().setX(0);
		myLandPart.getDob().setY(landHeightFromTop);
		myLandPart.getDob().setScaleX(myLandScale);
		myLandPart.getDob().setScaleY(myLandScale);

		boolean fireResize = false;
		if(myWidth != landWidth || myHeight != landHeight){
			fireResize = true;
		}
		
		if(fireResize){
			myWidth = landWidth;
			myHeight = landHeight;
		}
		
		if(myRootPart.isStarted()){
			myRootPart.layout();
		}
		
		// Resize is dispatched only after the root part has laid out, so listeners see the updated
		// parts.
		if(fireResize){
			onResize.dispatch(new Event("resize"));
		}

		float xWiggleDist = 0;
		if(myYoStage.isParallaxEnabled()){
			xWiggleDist = myLandParallaxRadiusVector.x * getVectorScale() * myLandScale;
		}
		
		// Scrollable width is the scaled land minus the viewport minus the horizontal wiggle on
		// both sides. For example, land 1000 at scale 1 with viewport 400 and no wiggle gives 600.
		myXScrollDistance = myLandPart.getWidth() * myLandScale - myViewportWidth - 2 * xWiggleDist;
		
		// A share of the scroll range is held back for parallax. With 600 and the default 0.1, the
		// radius is 30 and the remaining distance is 540.
		myLandParallaxScrollRadius = myXScrollDistance * myParallaxPercentOfScroll / 2;
		myXScrollDistance -= myLandParallaxScrollRadius * 2;
		
		if(myXScrollDistance < 0){
			myXScrollDistance = 0;
		}
		// Scroll runs from myXScrollStart (the left limit) down to myXScrollStart -
		// myXScrollDistance. In the example that is -30 to -570.
		myXScrollStart = -(xWiggleDist + myLandParallaxScrollRadius);

		// put land to center horizontally
		myScrollX = 0;
		// Land is centered only when it is wider than the viewport. Otherwise the scroll stays 0.
		if(landWidth > myViewportWidth){
			myScrollX = myXScrollStart - myXScrollDistance / 2;
		}

		if(orientationInfo != null){
			// The pivot offset is added after centering and is not clamped to the scroll range.
			myScrollX += ( myLandPart.getWidth() / 2 - orientationInfo.getPivot().x) * myLandScale;
		}

		myLandParallaxScroll = 0;
		
		reflectParallax();
	}
	
	public void onScroll(float x, float y) {
		// Only the horizontal delta is used; y is ignored.
		setScroll(myScrollX + x, 0);
	}
	
	
	public void setScrollXRatio(float value){
		// Ratio 0 is the start edge and 1 is the far edge. The int cast truncates toward zero.
		setScroll((int)(myXScrollStart - myXScrollDistance * value), 0);
	}
	
	private void setScroll(float x, float y){
		float xMax = myXScrollStart;
		float xMin = xMax - myXScrollDistance;
		
		if(x > xMax){
			x = xMax;
		}
		else if(x < xMin){
			x = xMin;
		}
		myScrollX = x;

		myLandParallaxScroll = 0;
		if(myXScrollDistance != 0){
			// Maps the clamped scroll onto ±myLandParallaxScrollRadius: the start edge gives
			// +radius, the middle 0 and the far edge -radius. With radius 30 and distance 540,
			// scroll -300 gives ((-300+30)/540+0.5)*2*30 = 0.
			myLandParallaxScroll = ((myScrollX - myXScrollStart) / myXScrollDistance + 0.5f) * 2f * myLandParallaxScrollRadius;
		}
		
		reflectParallax();
	}


	protected void doInfoChange(LandscapeInfoDelta delta){
	}
	
	protected void doOptionsChange(){
	}
	
	/**
	 * @return true if landscape uses sky, so sky should be used as background layer.
	 */
	@Override public boolean wantSky() {
		return true;
	}
	
	/**
	 * @return true if landscape wants mist, so mist should be drawn above it
	 */
	@Override public boolean wantSkyMist(){
		return true;
	}
	
	@Override public boolean wantMist(){
		return false;
	}
	

	/**
	 * Check how much light goes through the land
	 * @param x X position on sky
	 * @param y Y position on sky
	 * @param radius Radius on sky
	 * @return float how much light is able to go through sky to land
	 */
	@Override public float getSunShineThroughLevel(float x, float y, float radius){
		return doGetSunShineThroughLevel(x, y, radius);
	}

	
	protected float doGetSunShineThroughLevel(float x, float y, float radius){

		Point p = myTempPoint;
		p.x = 0;
		p.y = myLandPart.getSkyHorizonLevel();
		p = DisplayUtil.localToGlobal(myLandPart.getDob(), p);
		// The horizon y is copied to a local because the loop and doGetLandPointAlpha overwrite
		// the shared temp point.
		float horizonY = p.y;
		
		// sample the center and 8 points on the circle, only points above the horizon count
		float uncoveredSum = 0;
		float a = 0;
		int N = 9;
		for(int i=0;i<N;i++){

			if(i == 0){
				p.x = x;
				p.y = y;
			}
			else{
				// Samples 1..8 lie on the circle at steps of 45 degrees, starting at angle 0.
				a = (float)((i-1)*Math.PI*2/(N-1));
				p.x = (float)(x + radius * Math.sin(a));
				p.y = (float)(y + radius * Math.cos(a));
			}
			
			// Only samples at least a pixel above the horizon count. Samples on or below it add
			// nothing.
			if(Math.ceil(p.y) <= horizonY-1){
				uncoveredSum += 1 - doGetLandPointAlpha(p.x, p.y);
			}
		}
		
		// Each of the 9 samples adds at most 1. For example, 9 uncovered samples above the horizon
		// give 1, and 3 give about 0.33.
		return Math.min(1f, uncoveredSum/N);
	}
	

	
	protected float doGetLandPointAlpha(float x, float y){
		// normalize and align to sky dome
		Point p = myTempPoint;
		p.x = x;
		p.y = y;
		p = DisplayUtil.globalToLocal(myLandPart.getDob(), p, p);
		Point sv = projectShiftAtDistance(getHost().getStageModel().getSkyModel().getDistance());
		p.x -= sv.x;
		p.y -= sv.y;
		p.x *= 0.75f;
		p.y *= 0.75f;
		// Without a skyLine every point counts as uncovered, so alpha is 0.
		return (skyLine != null) ? skyLine.isCovered(p) ? 1 : 0 : 0;
	}
	
	public void setupScreenshot(String url) {
	}
	
	public void setupVideoCapture(String url) {
	}


	/**
	 * Set focal length for calculation of parallax shift projection of objects laying on land
	 * @param value parallax focal length value
	 */
	public void setParallaxFocalLength(float value){
		// Does not reflect parallax; the new value is used on the next projection.
		if(myParallaxFocalLength != value){
			myParallaxFocalLength = value;
		}
	}
	/**
	 * Set distance to land for calculation of parallax shift projection of objects laying on land
	 * @param value parallax distance from land value
	 */
	public void setParallaxDistanceToLand(float value){
		if(myParallaxDistanceToLand != value){
			myParallaxDistanceToLand = value;
		}
	}
	/**
	 * Set parallax rotation angles 
	 * @param rx rotation around x
	 * @param ry rotation around y
	 */
	public void setParallaxRotation(float rx, float ry){
		// rx and ry are in radians. The shift never exceeds the radius vector.
		float x = (float)(Math.sin(rx) * myLandParallaxRadiusVector.x);
		float y = (float)(Math.sin(ry) * myLandParallaxRadiusVector.y);
		if(myLandParallaxVector.x != x || myLandParallaxVector.y != y){
			myLandParallaxVector.x = x;
			myLandParallaxVector.y = y;
			reflectParallax();
		}
	}
	/**
	 * Set parallax radius vector 
	 * @param x vector x
	 * @param y vector y
	 */
	public void setLandParallaxRadiusVector(float x, float y){
		// Nothing is invalidated here; the new radius is used on the next layout or rotation.
		myLandParallaxRadiusVector.x = x;
		myLandParallaxRadiusVector.y = y;
	}
	/**
	 * Set percent of scroll along X axis that is used by parallax
	 * @param percent value of percent of scroll along X axis that is used by parallax
	 */
	public void setParallaxPercentOfScroll(float percent){
		// Used on the next layout only.
		myParallaxPercentOfScroll = percent; 
	}

	protected void reflectParallax(){
		
		deepReflectParallax(myRootPart);
		onParallaxChange.dispatch(null);
	}

	private void deepReflectParallax(LandscapePart part){
		if(part == null){
			return;
		}
		// A part that sets its own parallax handles its whole subtree, so its children are not
		// visited. Parts without a display object, or with parallax set lower down, are descended
		// into.
		if(part.isParallaxSetInDescendant() || part.getDob() == null){
			ArrayList<LandscapePart> children = part.myChildren;
			int n = children.size();
			for(int i = 0; i < n; i++){
				deepReflectParallax(children.get(i));
			}
		}
		else{
			part.reflectParallax();
		}
	}
	
	/**
	 * Project XY shift of the point laying on land at given distance that usually lays upright, above horizon line
	 * @param distance distance to the landscape point
	 * @return XY shift vector from normal position below or above nominal landscape position if landscape rotates or shifts
	 */
	public Point projectShiftAtDistance(float distance){
		// The same Point is returned on every call, so a caller must copy it before calling again.
		Point result = myParallaxProjectResult;
		// by default all objects are shifted by land translation vector,
		// parallax shift is scaled by the ratio of land distance to object distance
		result.x = myScrollX / myLandScale;
		result.y = 0;
		
		// A NaN distance gets only the plain scroll shift, with no rotation or parallax-scroll
		// terms.
		if(!Float.isNaN(distance)){
			// Parallax factor: 1 for an object at the land distance, smaller for farther ones.
			// With the defaults (500, 1), distance 500 gives 1 and distance 1001 gives 0.5.
			float f = (myParallaxDistanceToLand + myParallaxFocalLength) / (myParallaxFocalLength + distance);
			
			if(myYoStage.isParallaxEnabled()){
				result.x -= myLandParallaxVector.x * getVectorScale() * f;
				result.y -= myLandParallaxVector.y * getVectorScale() * f;
			}
			
			result.x += (myLandParallaxScroll / myLandScale) * f;
		}
		
		return result;
	}

	public MovieClipSetSource getHorseSource(int role) {
		return myHorseSources[role];
	}

	/**
	 * Roles 0 and 1 are the only valid indexes. A cached source is returned synchronously, before
	 * this method returns.
	 */
	public void requestHorseSource(final int role, final MovieClipSetSource.Callback callback) {
		if(myHorseSources[role] != null) {
			callback.onReady(myHorseSources[role]);
			return;
		}

		final TextureAtlasLoadTask task = myHorseAtlasTasks[role];
		if(task.isFinished()) {
			requestHorseSource(role, task, callback);
		}
		else {
			// The listener removes itself after one call. Several pending requests share one load,
			// and the task is started only if it is not already running.
			task.onFinishSignal.add(new EventListener() {
				@Override public void onEvent(Event event) {
					task.onFinishSignal.remove(this);
					requestHorseSource(role, task, callback);
				}
			});
			if(!task.isRunning()) {
				task.start();
			}
		}
	}


	private void requestHorseSource(final int role, final TextureAtlasLoadTask task, final MovieClipSetSource.Callback callback) {
		task.requestAtlas(new TextureAtlasLoadTask.Callback() {
			@Override public void onReady(TextureAtlas atlas) {
				if(atlas == null){
					callback.onReady(null);
				}
				else if(myHorseSources == null){ // landscape was disposed meanwhile
					D.severeStackTrace("myHorseSources is null");
					callback.onReady(null);
				}
				else{
					// Requests that waited for the same load share the first source.
					if (myHorseSources[role] == null) myHorseSources[role] = createHorseSource(role, atlas);
					callback.onReady(myHorseSources[role]);
				}
			}
		});
	}
	
	
	private MovieClipSetSource createHorseSource(int role, TextureAtlas atlas){
		MovieClipSetSource source = null;

		if(atlas != null){
			ArrayList<MovieClip> list = new ArrayList<MovieClip>();
			Horse.TrackInfo[] tracks = null;
			if(role == 0){
				tracks = Horse.HORSE_TRACKS_INFO;
			}
			else if(role == 1){
				tracks = Horse.COW_TRACKS_INFO;
			}
			for(int i = 0; i < tracks.length; i++) {
				Horse.TrackInfo trackInfo = tracks[i];
				Texture[] texs = new Texture[trackInfo.nframes];
				for(int j = 0; j < texs.length; j++) {
					// Frame names are the track name, an underscore and the zero-padded frame
					// index.
					texs[j] = atlas.createTexture(trackInfo.name + "_" + StringUtil.zeroPad(j));
				}
				MovieClip clip = new MovieClip(texs);
				clip.name = trackInfo.name;
				
				float scale = 1;
				// Frame scale is relative to dpiId 1. An atlas with dpiId -1 keeps scale 1 before
				// the per-role factor.
				int atlasDpiId = texs[0].getBaseTexture().dpiId;
				if(atlasDpiId != -1){
					scale = DeviceProfile.getScaleForDpiId(atlasDpiId) / DeviceProfile.getScaleForDpiId(1);
				}
				if(role == 0){
					scale *= 0.5f;
					clip.setPivotX(28.5f * scale);
					clip.setPivotY(56f * scale);
					if(trackInfo.name == "turn"){
						clip.setPivotX(clip.getPivotX() + 11 * scale);
					}
				}
				else if(role == 1){
					scale *= 0.25f;
					clip.setPivotX(59f * scale);
					clip.setPivotY(80f * scale);
					if(trackInfo.name == "turn"){
						clip.setPivotX(clip.getPivotX() + 32f * scale);
						clip.setPivotY(clip.getPivotY() - 2f * scale);
					}
				}
				list.add(clip);
			}

			source = new MovieClipSetSource(list.toArray(new MovieClip[list.size()]));
		}
		
	return source;
	}

	public void specialEvent(String eventType){
		myRootPart.specialEvent(eventType);
	}
	
	public final ILandscapeHost getHost(){
		return myHost;
	}
	
	public final LandscapeRootPart getRootPart(){
		return myRootPart;
	}
	
	public final LandPart getLand(){
		return myLandPart;
	}
	
	public final YoStageModel getStageModel(){
		return myYoStage.getModel();
	}

	public void setFlashScale(float value){
		myFlashScale = value;
	}
	
	/**
	 * All parallax radii are multiplied by this value.
	 */
	public float getVectorScale(){
		return myFlashScale;
	}

	public void nestAtDistance(DisplayObjectContainer container, DisplayObject dob, float distance){
		int i = 0;
		// Children are ordered far to near. The new object goes before the first visible child
		// that is nearer than distance, or at the end if there is none. On ties it goes after the
		// existing children.
		int n = container.children.size();
		for(; i < n; i++){
			DisplayObject child  = container.getChildAt(i);
			if(child.isVisible()){
				float d = child.distance;
				// When pseudoZ is set it takes precedence over distance and is converted to meters
				// with pixelsPerMeter.
				if(!Float.isNaN(child.pseudoZ)){
					d = child.pseudoZ / pixelsPerMeter;
				}
				if(d < distance){
					break;
				}
			}
		}
		container.addChildAt(dob, i);
	}

	
	/**
	 * Ask if this landscape waits and load season textures now
	 * @return true, if textures are waiting
	 */
	public boolean isSeasonLoading(){
		return mySeasonLoadRequestCounter != 0;
	}

	public void notifyOnSeasonLoadStart(){
		mySeasonLoadRequestCounter++;
	}

	/**
	 * Every call must pair with an earlier notifyOnSeasonLoadStart. An extra finish throws, and
	 * the signal fires only when the count returns to zero.
	 */
	public void notifyOnSeasonLoadFinish(Task task){
		mySeasonLoadRequestCounter--;
		if(mySeasonLoadRequestCounter < 0){
			throw new RuntimeException("mySeasonLoadRequestCounter < 0");
		}
		if(mySeasonLoadRequestCounter == 0){
			onSeasonLoadFinish.dispatch(null);
		}
	}
	
	
	public String getTextureDir() {
		String d = dir;
		if(textureDpiDir != null) {
			d += "/" + textureDpiDir;
		}
		return d;
	}

	public float getLandScale() {
		return myLandScale;
	}
	
	protected void setContentError(Exception e){
		// Compared by reference. Setting the same exception again does not dispatch.
		if(myContentError != e){
			myContentError = e;
			onContentErrorChange.dispatch(null);
		}
	}

	public void dispatchHostEvent(LandscapeHostEvent event) {
		onHostEvent.dispatch(event);
	}

	public Exception getContentError(){
		return myContentError;
	}
	
	public YoStage getYoStage(){
		return myYoStage;
	}

	public static void addHouseSmokePart(LandscapePart part, float x, float y, float scale){
		if (DISABLE_SMOKE) return;
		HouseSmokePart p = new HouseSmokePart(scale);
		p.setLocation(x, y);
		part.add(p);
	}

	@Override
	public String toString() {
		return super.toString() + ", info...\n" + info;
	}
	
}
