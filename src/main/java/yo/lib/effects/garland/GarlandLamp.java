/*
 * Drives one bulb of a Garland. The bulb is tinted with a fixed color and starts transparent. Each
 * tick sets its alpha from a triangle wave over the host's time and period, offset by a random
 * start phase. The glow child is tinted white once, at construction, using host.glowAlpha.
 */
package yo.lib.effects.garland;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

public class GarlandLamp {
	
	public float startPhase = 0;
	
	private float[] colorTransform = CtvUtil.createVector();
	
	private DisplayObject myDob;
	private Garland myHost;
	
	private int myColor = 0xffffff;
	private DisplayObject myBulb;
	private DisplayObject myGlow;
	/**
	 * NaN lets the first tick through; after that, frameFraction is added each tick. With 0.25 the
	 * sums run 0.25, 0.5, 0.75, 1, so the lamp updates every fourth tick.
	 */
	private float myFrameThrottle = Float.NaN;


	public GarlandLamp(Garland host, DisplayObject dob, int color){
		
		myHost = host;
		myDob = dob;
		myColor = color;
		
		if(dob instanceof DisplayObjectContainer){
			
			DisplayObjectContainer dobc = (DisplayObjectContainer)dob;
			
			dobc.setInteractive(false);
			
			myBulb = dobc.getChildByName("bulb");
			myGlow = dobc.getChildByName("glow");
			
			if(myGlow != null){
				CtvUtil.colorTransform(myGlow.requestColorTransform(), 0xffffff, myHost.glowAlpha);
				myGlow.applyColorTransform();
			}
		
		}
		
		// -- make it pixilated
		if(dob instanceof Sprite){
			((Sprite)dob).filtering = Sprite.FILTER_NEAREST;
		}
		
		CtvUtil.colorTransform(myDob.requestColorTransform(), myColor, 0);
		myDob.applyColorTransform();
		
		startPhase = (float)Math.random();

	}
	
	public void tick(){
		
		if(!Float.isNaN(myFrameThrottle)){
			myFrameThrottle += myHost.frameFraction;
			
			if(myFrameThrottle<1){
				return;
			}
		}
		myFrameThrottle = 0f;
		
		double phase = ((double)myHost.time)/myHost.period + startPhase;
		// Triangle wave: a phase fraction of 0 or 1 gives x=1, and 0.5 gives x=0.
		float x = (float)Math.abs(2.0*(phase%1) - 1.0);
		
		if(myHost.time == 0){
			x = 1;
		}
		
		float y = 1;
		
		if(x<myHost.offPhase){
			y = 0;
		}
		else{
			// Maps x above offPhase linearly to 0..maxBulbAlpha; with offPhase 0.5, x 0.75 gives
			// 0.5, so the bulb is dark for half of each cycle.
			y = (x - myHost.offPhase)*myHost.maxBulbAlpha/(1-myHost.offPhase);
		}
		
		CtvUtil.colorTransform(myDob.requestColorTransform(), myColor, y);
		myDob.applyColorTransform();
	}

	public void setScale(float scale) {
		
		myDob.setScaleX(scale);
		myDob.setScaleY(scale);
	}
	
	
}
