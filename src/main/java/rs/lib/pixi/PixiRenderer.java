/*
 * Acts as a GLSurfaceView renderer that draws a Stage. Surface creation records the GL thread and
 * creates the stage once. The first surface change after each creation invalidates textures and
 * custom renderables, rebuilds the render cache, sets the projection and dispatches
 * onSurfaceCreated. Each frame runs the queued beforeDrawCalls, renders, then runs the
 * afterDrawCalls and the frame callback. While the app is paused and the wait timer has ticked,
 * frames dispatch onPausedRender instead of drawing. Rendering also sleeps to hold the target fps,
 * measures the real fps, and ticks the thread controller and the stage ticker.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.D;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.sound.RsSoundManager;
import rs.lib.sound.RsSoundPool;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.IThreadController;
import rs.lib.util.Timer;

public class PixiRenderer implements GLSurfaceView.Renderer {
	

	/**
	 * With this false, the debug sound branch in onDrawFrame never runs.
	 */
	private static final Boolean PAUSED_RENDER_HUNTING = false;
	public Stage stage;
	private Timer myWaitPausedRenderTimer;
	private int myWidth;
	private int myHeight;
	private final float[] myProjMatrix = Util.createMat4x4();
	private final AbstractGLThreadController myThreadController;
	/**
	 * Holds the hash codes of custom renderables that were initialized on the current surface.
	 * Renderables with equal hashCode share one entry.
	 */
	private final Vector<Integer> myRenderables = new Vector<Integer>();

	private long myLastTime=0;

	private static final int DEFAULT_FPS = 50;

	private int myFps;
	private long myFrameMs;

	private int myTimer = 0;
	private int myFrameCount = 0;
	private int myMeasuredFps = 0;

	/**
	 * Set by onSurfaceCreated so that only the next onSurfaceChanged performs the full rebuild;
	 * later size changes only resize.
	 */
	private boolean mySurfaceChangedAfterCreateWaiting = true;
	private TextureManager myTextureManager;

	public ArrayList<Runnable> beforeDrawCalls;
	public ArrayList<Runnable> afterDrawCalls;
	/**
	 * Set through onAppPauseChange. myNotifyOnPausedRender is set when the wait timer ticks and
	 * cleared on resume.
	 */
	public boolean myIsAppPaused = false;
	public boolean myNotifyOnPausedRender = false;
	private boolean myIsDisposed=false;
	
	public boolean keepBitmapsInMemory = true;
	private RenderCache myRenderCache;
	/** Dispatched on the GL thread; App listens on the GL view's signal, which relays this one. */
	public Signal onSurfaceCreated = new Signal();
	public Signal onPausedRender = new Signal();
	public Runnable onDrawFrameCallback = null;
	
	private RsSoundManager mySoundManager;
	private RsSoundPool mySevereSoundPool;
	private long myDebugLastSoundStart = -1;

	/**
	 * Fires when the wait timer ticks. From the next frame on, onDrawFrame dispatches
	 * onPausedRender instead of drawing.
	 */
	private EventListener onDebugWaitStopTick = new EventListener () {

		@Override
		public void onEvent (Event event) {
			myNotifyOnPausedRender = true;
			
		}
	};
	
	public PixiRenderer(AbstractGLThreadController threadController){
		beforeDrawCalls = new ArrayList<Runnable>();
		afterDrawCalls = new ArrayList<Runnable>();
		myThreadController = threadController;
		myRenderCache = new RenderCache(this);
		myTextureManager = new TextureManager(this);
		myWaitPausedRenderTimer = new Timer(2000, 1);
		myWaitPausedRenderTimer.onTick.add(onDebugWaitStopTick);
		
		setFps(DEFAULT_FPS);
	}
	
	
	/**
	 * References are nulled, so createTexture(path, isAssetsPath) afterwards throws its explicit
	 * exception, and onAppPauseChange returns early before touching the timer.
	 */
	public void dispose(){
		myIsDisposed = true;
		myWaitPausedRenderTimer.onTick.remove(onDebugWaitStopTick);
		myWaitPausedRenderTimer = null;
		if(stage != null){
			stage.dispose();
			stage = null;
		}
		myRenderCache.dispose();
		myRenderCache = null;
		myTextureManager.dispose();
		myTextureManager = null;
	}

	@Override
	public void onSurfaceCreated (GL10 gl, EGLConfig config) {
		// The first surface records the GL thread, and the stage survives later surface
		// recreations.
		if(myThreadController.getThread() == null) myThreadController.setThread(Thread.currentThread());
		if(stage == null) stage = new Stage(this);
		
		mySurfaceChangedAfterCreateWaiting = true;
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if(myThreadController.isDisposing())return;
		
		// The wait timer is started once per pause: only when it is neither running nor has
		// already fired.
		if(myIsAppPaused  && !myNotifyOnPausedRender && !myWaitPausedRenderTimer.isRunning()){
			myWaitPausedRenderTimer.reset();
			myWaitPausedRenderTimer.start();
		}
		
		
		if(myWaitPausedRenderTimer.isRunning()){
		}
		
		if(myNotifyOnPausedRender){
			
			if(PAUSED_RENDER_HUNTING && D.debug){
			
				long ms = System.currentTimeMillis();
			
				if(myDebugLastSoundStart == -1 ||  ms - myDebugLastSoundStart > 1000){
					myDebugLastSoundStart = ms;
					if(mySevereSoundPool == null) mySevereSoundPool = new RsSoundPool(mySoundManager);
					mySoundManager.setVolume(0.5f);
					mySevereSoundPool.startSound("yolib/horse_snort-03");
				}
			}
			onPausedRender.dispatch(null);
			
		}else{
		
			// The size is captured before running, so runnables queued during the loop stay for
			// the next frame, and the subList clear removes only the ones that ran.
			int s = beforeDrawCalls.size();
			if(s != 0){
				for(int i=0;i<s;i++){
					beforeDrawCalls.get(i).run();
				}
				beforeDrawCalls.subList(0, s).clear();
			}
			render(stage);
		
			s = afterDrawCalls.size();
			if(s != 0){
				for(int i=0;i<s;i++){
					afterDrawCalls.get(i).run();
				}
				afterDrawCalls.subList(0, s).clear();
			}
			if(onDrawFrameCallback != null) {
				onDrawFrameCallback.run();
			}
		}
	}

	@Override
	public void onSurfaceChanged (GL10 gl, int width, int height) {
		if(mySurfaceChangedAfterCreateWaiting){
			mySurfaceChangedAfterCreateWaiting = false;
			// Textures and renderables are invalidated before the new cache is built, so they
			// reinitialize on the new surface. Resizing before the dispatch lets listeners see the
			// new size.
			invalidate();
			if(myRenderCache != null) myRenderCache.dispose();
			myRenderCache = new RenderCache(this);
			resize(width, height);
			onSurfaceCreated.dispatch(new Event("created"));
			stage.setSize(width, height);
		}
		else{
			resize(width, height);
			stage.setSize(width, height);
		}
		
	}
	
	public boolean bindTexture(BaseTexture baseTexture, int filtering){
		return myTextureManager.bindTexture(baseTexture, filtering);
	}

	public BaseTexture createTexture () {
		return myTextureManager.createTexture();
	}
	
	public BaseTexture createTexture(String path){
		return myTextureManager.createTexture(path, true);
	}
	
	public BaseTexture createTexture(String path, boolean isAssetsPath){
		if(myTextureManager == null)throw new RuntimeException("PixiRenderer.myTextureManager is null, myIsDisposed=" + myIsDisposed);
		return myTextureManager.createTexture(path, isAssetsPath);
	}
	public BaseTexture createTexture(PixelBuffer bitmap){
		return myTextureManager.createTexture(bitmap);
	}
	
	public BaseTexture createTexture(Bitmap bitmap){
		return myTextureManager.createTexture(bitmap);
	}
	
	
	
	/**
	 * Builds an orthographic projection from pixels to clip space, with y flipped. For width 800,
	 * x 0 maps to -1, x 400 to 0 and x 800 to 1; y 0 maps to 1. Entries are written only when the
	 * size changes.
	 */
	public void resize(int width, int height){
		if(myWidth != width || myHeight != height){
			myWidth = width;
			myHeight = height;
		
			myProjMatrix[0] = 2f / myWidth;
			myProjMatrix[5] = -2f / myHeight;
			myProjMatrix[12] = -1f;
			myProjMatrix[13] = 1f;
		}
	}
	
	/**
	 * Updates textures and transforms and draws first, then paces the frame. At 50 fps the frame
	 * time is 20 ms, so if 12 ms passed since the last render it sleeps 8 ms. dt accumulates in
	 * myTimer, and after 1000 ms the frames counted become the measured fps.
	 */
	public void render(Stage stage){
		myTextureManager.update();
		stage.updateTransform();
		GLES20.glViewport (0, 0, myWidth, myHeight);
		myRenderCache.render(stage, myProjMatrix);
		
		long ts = System.currentTimeMillis();
		if(myLastTime == 0){
			myLastTime = ts;
		} 
		else{
			long dt = ts - myLastTime;
			if(dt < myFrameMs){
				try {
					Thread.sleep(myFrameMs - dt);
					ts = System.currentTimeMillis();
					dt = ts - myLastTime;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			myLastTime = ts;
			myTimer += dt;
			if(myTimer >= 1000){
				myMeasuredFps = myFrameCount;
				myFrameCount = 0;
				myTimer = 0;
			}
			myFrameCount++;
		}

		myThreadController.tick();
		stage.getTicker().tick();
		
	}
	
	public int getMeasuredFps(){
		return myMeasuredFps;
	}
	
	public int getDrawCount() {
		return myRenderCache.getDrawCount();
	}
	
	public int getTotalQuadCount() {
		return myRenderCache.getTotalQuadCount();
	}
	
	public int getWidth () {
		return myWidth;
	}

	public int getHeight () {
		return myHeight;
	}
	
	/**
	 * Membership is by hashCode, not identity.
	 */
	public boolean isRenderableInitialized (CustomRenderable c) {
		return myRenderables.contains(c.hashCode());
	}

	/**
	 * Records the renderable before doInit, so isRenderableInitialized reports true even while
	 * doInit runs.
	 */
	public void initializeRenderable (CustomRenderable c) {
		myRenderables.add(c.hashCode());
		c.doInit();
	}

	public void onCustomRenderableDispose (CustomRenderable c) {
		myRenderables.removeElement(c.hashCode());
	}
	
	public void invalidate(){
		myTextureManager.invalidateTextures();
		myRenderables.clear();
	}
	
	/**
	 * The frame time truncates: 60 fps gives 16 ms. An fps of 0 gives 1000 / 0f, which is
	 * infinity, and that casts to Long.MAX_VALUE.
	 */
	public void setFps(int fps){
		if(myFps != fps){
			myFps = fps;
			myFrameMs = (long)(1000.0f / fps);
		}
	}
	
	public int getFps(){
		return myFps;
	}


	/**
	 * Resuming clears the paused-render flag and stops the timer, so drawing restarts on the next
	 * frame. Pausing only sets the flag; onDrawFrame starts the timer.
	 */
	public void onAppPauseChange (boolean isPaused) {
		if(myIsDisposed) return;
		if(!isPaused){
			myNotifyOnPausedRender = false;
			myWaitPausedRenderTimer.stop();
		}
		myIsAppPaused = isPaused;
		
	}


	public double getConsumedGpuMb () {
		return myTextureManager.consumedGpuMb;
	}


	public TextureManager getTextureManager () {
		return myTextureManager;
	}
	
	public IThreadController getThreadController(){
		return myThreadController;
	}
	
	

	public void setDebugSoundManager (RsSoundManager debugSoundManager) {
		mySoundManager = debugSoundManager;
	}
	
	public boolean isDisposed(){
		return myIsDisposed;
	}

}
