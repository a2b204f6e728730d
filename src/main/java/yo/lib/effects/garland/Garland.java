/*
 * Shows a garland of lamps inside a display container. The garland is visible only while the scene
 * is dark for humans and a NewYearMonitor says garlands should show. It subscribes to the ticker
 * only while visible, playing and in a dynamic style. Each child of the container becomes a
 * GarlandLamp the first time tickAll runs. Every tick sets a shared time that the lamps read to
 * work out their brightness. Visibility changes go through validateContentVisible, which then
 * calls validateContentPlay.
 */
package yo.lib.effects.garland;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;

import yo.lib.stage.landscape.monitors.NewYearMonitor;

public class Garland {

	public static final int STYLE_DYNAMIC_COLOR = 1;
	public static final int STYLE_STATIC_WHITE = 2;
	public static final int STYLE_STATIC_COLOR = 3;
	public static final int STYLE_DYNAMIC_WHITE = 4;
	
	/**
	 * Palette for the colored styles; pickNewLampColor draws uniformly from all six entries, so
	 * white bulbs also appear in colored garlands.
	 */
	static final int[] LIGHT_COLORS = new int[]{
			0xffffff,
			0xfff600,
			0x0091ff,
			0x42ff61,
			0xffa422,
			0xff3434
	};
	
	private ArrayList<GarlandLamp> myLamps;
	
	private NewYearMonitor myNewYearMonitor;
	private boolean myDarkForHuman;
	
	private EventListener onGarlandsVisibleChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			validateContentVisible();
		}
	};
	
	/**
	 * Attached to the ticker only while validateContentPlay allows it; static styles return early
	 * so time is not advanced.
	 */
	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			
			if(myStyle == STYLE_STATIC_COLOR || myStyle == STYLE_STATIC_WHITE){
				return;
			}
			
			// With D.slowFactor 2, time advances at half speed, so a 3500 ms period takes 7 s of
			// real time.
			time = (long)((double)System.currentTimeMillis()/D.slowFactor - myTimeShift);
			// -- so 1000 is 1000ms, which means 1 sec
			tickAll();
		}
	};

	/**
	 * Tuning values read by GarlandLamp on each tick; glowAlpha is copied from maxGlowAlpha at
	 * construction and is read only when a lamp is created.
	 */
	public float period = 3500f;
	public float maxBulbAlpha = 1f;
	public float frameFraction = 1f;
	public float lampScale = 1f;
	public float offPhase = 0.5f;
	public float maxGlowAlpha = 0.6f;	
	public float glowAlpha = maxGlowAlpha;
	
	private DisplayObjectContainer myParent;
	private boolean myIsPlay = false;
	private boolean myIsContentVisible = false;
	private boolean myIsContentPlay = false;

	private Ticker myTicker;
	private int myStyle = STYLE_DYNAMIC_COLOR;
	public long time = 0;
	
	protected long myTimeShift;
	
	/**
	 * The container starts hidden and non-interactive; it appears only once validateContentVisible
	 * passes. A null ticker throws, but dob is not checked.
	 */
	public Garland(DisplayObjectContainer dob, Ticker ticker){
		
		myParent = dob;
		
		if(ticker == null){
			throw new RuntimeException("ticker is null");
		}
		myTicker = ticker;
		myTimeShift = 0;
		
		dob.setVisible(false);
		dob.setInteractive(false);
	}
	
	public void dispose(){
		if(myTicker==null){
			D.severe("Garland is already disposed");
		}
		// The monitor is detached before myTicker is cleared, because setNewYearMonitor throws
		// once myTicker is null.
		setNewYearMonitor(null);
		myTicker.onTick.remove(tick);

		myTicker = null;
	}
	
	/**
	 * Moves the listener from the old monitor to the new one; passing null hides the garland.
	 */
	public void setNewYearMonitor(NewYearMonitor monitor){
		if(myTicker==null){
			throw new RuntimeException("myTicker is null");
		}
		
		if(myNewYearMonitor != null){
			myNewYearMonitor.onGarlandsVisibleChange.remove(onGarlandsVisibleChange);	
		}
		{
			myNewYearMonitor = monitor;
			if(myNewYearMonitor != null){
				myNewYearMonitor.onGarlandsVisibleChange.add(onGarlandsVisibleChange);	
			}
			validateContentVisible();
		}
	}
	
	public void setPlay(boolean value){
		if(myIsPlay != value){
			myIsPlay = value;
			validateContentPlay();
		}
	}
	
	
	/**
	 * Applies the ambient color transform to the whole container and records darkness; light
	 * scenes hide the garland.
	 */
	public void updateLight(float[] ctv, boolean isDarkForHuman) {
		
		myParent.setColorTransform(ctv);
		myDarkForHuman = isDarkForHuman;
		validateContentVisible();
	}

	
	private void validateContentVisible(){
		
		boolean visible = false;
		
		// Without a monitor the garland stays hidden.
		if(myDarkForHuman && myNewYearMonitor != null && myNewYearMonitor.toShowGarlands()){
			visible = true;
		}
		
		// Showing runs tickAll so lamps are built and painted before the first frame; unchanged
		// visibility returns without touching play state.
		if(myIsContentVisible != visible){
			myIsContentVisible = visible;
			myParent.setVisible(visible);
			
			if(visible){
				tickAll();
			}
		}
		else{
			return;
		}
		
		validateContentPlay();
		
	}
	
	private void validateContentPlay(){
		// Static styles never subscribe to the ticker, even when visible and playing.
		boolean play = myIsContentVisible && myIsPlay && (myStyle == STYLE_DYNAMIC_COLOR || myStyle == STYLE_DYNAMIC_WHITE);
		
		// This guard keeps the tick listener from being added twice.
		if(myIsContentPlay != play){
			myIsContentPlay = play;
			
			if(play){
				myTicker.onTick.add(tick);
			}
			else{
				myTicker.onTick.remove(tick);
			}
		}
	}
	
	/**
	 * Stores the style only. Lamp colors are fixed when the lamps are built, and play state is
	 * recalculated only on the next visibility or play change.
	 */
	public void setStyle(int style){
		myStyle = style;
	}
	
	
	private GarlandLamp createLamp(DisplayObject dobLamp){

		int lampBulbColor = pickNewLampColor();
		
		GarlandLamp lamp = new GarlandLamp(this, dobLamp, lampBulbColor);
		lamp.setScale(lampScale);
		dobLamp.setVisible(true);
		return lamp;
	}

	private int pickNewLampColor() {
		
		int lampBulbColor = 0xffffff;
		
		int n = LIGHT_COLORS.length; 
		// Math.random is below 1, so i stays within 0..n-1; for example 0.99*6 = 5.94 floors to 5.
		int i = (int) Math.floor(n*Math.random());
		
		if(myStyle == STYLE_DYNAMIC_COLOR || myStyle == STYLE_STATIC_COLOR){
			lampBulbColor = LIGHT_COLORS[i];
		}
		else if(myStyle == STYLE_DYNAMIC_WHITE || myStyle == STYLE_STATIC_WHITE){
			// white bulbs keep the default color
		}
		else{
			D.severe("unexpected style value, style=" + myStyle);
		}
		
		
		return lampBulbColor;
	}
	
	
	
	private void tickAll() {
		
		// Pinning time to 0 makes GarlandLamp.tick use full brightness.
		if(myStyle == STYLE_STATIC_COLOR || myStyle == STYLE_STATIC_WHITE){
			time = 0;
		}
		
		if(myParent instanceof DisplayObjectContainer){
			
			// Lamps are built once from the children present now; children added later are not
			// picked up.
			if(myLamps==null){
				
				myLamps = new ArrayList<GarlandLamp>();
				
				DisplayObjectContainer doc = myParent;
				
				
				int n = doc.children.size(); 
				for(int i=0; i<n; i++){
					
					// Each child is cast to DisplayObjectContainer, so any other child type throws
					// ClassCastException.
					DisplayObjectContainer dobChild = (DisplayObjectContainer)doc.getChildAt(i);					
					dobChild.setVisible(true);
					
					GarlandLamp lamp = createLamp(dobChild);
					myLamps.add(lamp);
				}
				
			}
			
			int n = myLamps.size();
			for(int i=0; i<n; i++){
				myLamps.get(i).tick();
			}
		}
		
		
	}


	
}
