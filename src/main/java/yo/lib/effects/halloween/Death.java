/*
 * Runs a floating landscape actor that fades in, bobs on a sine wave and fades out when its float
 * timer runs out, then dispatches onFinish. The state moves from IDLE through FLOAT, set by start,
 * to FINISH, and tick does nothing in FINISH. A tap calls wingsFlap, which gives an upward kick
 * and adds 5 s to the timer. It also plays a random sound, panned by screen x and scaled by
 * inverse-square depth. Stage light changes retint the body and face and reset the fade target.
 */
package yo.lib.effects.halloween;

import rs.lib.color.CtvUtil;
import rs.lib.display.TapListener;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.sound.RsSoundPool;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Displays an actor who flies
 *
 */
public class Death extends LandscapeActor {
	
	/**
	 * Only full or light deltas retint; other model changes are ignored.
	 */
	private EventListener onStageModelChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			YoStageModelDelta delta = (YoStageModelDelta)((DeltaEvent)event).delta;
			if(delta.all || delta.light){
				Death.this.updateLight();
			}
		}
	};
	
	private static final int IDLE = 0;
	private static final int FLOAT = 1;
	private static final int FINISH = 2;


	private TapListener.Handler onTap = new TapListener.Handler() {		
		@Override
		public void handle(RsMotionEvent e) {
			Death.this.wingsFlap();
			makeTapSound();
		}
	};	
	public String[] tapSoundNames = new String[]{
		"man_laugh-01",
		"woman_laugh-01",
		"dog-08",
		"horse_neigh-01",
		"sheep1", 
	};
	public Signal onFinish = new Signal();

	private int myState = IDLE;
	
	public float floatDelayMs = 5000;
	
	private float myFloatTimerMs = -1;
	
	private boolean myActive = false;
	
	/**
	 * Alpha moves toward this target at 0.0002 per ms, so a full 0→1 fade takes 5000 ms.
	 */
	private float myTargetAlpha = 1;
	
	private float myAlphaSpeed = 0.0002f;
	
	private float myYPhase = 0;
	private float myYPhaseSpeed = 0.01f;
	
	private float myBaseY = 0;
	private float myFlyAltitude = 0;
	public float identityVolumeZ = Float.NaN;
	
	private float[] ct = CtvUtil.createVector();
	private float[] airCt = CtvUtil.createVector();
	private DisplayObject myBodyOb;
	private DisplayObject myFaceOb;
	private TapListener myTapListener = new TapListener();

	public Death(Landscape landscape, DisplayObject dob) {
		super(landscape, dob);
		
		name = "death";
		
		setInteractive(true);
		
		DisplayObjectContainer cont = getContainer();
		
		myBodyOb = cont.getChildByName("body");
		// This is the body child's own alpha, separate from the actor-level fade in tick.
		myBodyOb.setAlpha(0.6f);
		myFaceOb = cont.getChildByName("face");
		
		landscape.getStageModel().onChange.add(onStageModelChange);
		updateLight();
		
		// Starts invisible; start sets a non-zero target so the actor fades in.
		setAlpha(0f);

		myTapListener.add(this, onTap);
		
	}

	@Override
	public void doDispose(){
		
		myLandscape.getStageModel().onChange.remove(onStageModelChange);
		
		myTapListener.remove();
		
		super.doDispose();
	}

	@Override
	public void tick(float deltaMs) {
		
		super.tick(deltaMs);
		
		if(myState == FINISH){
			return;
		}
		
		if(getAlpha() != myTargetAlpha){
			float delta = myAlphaSpeed*deltaMs;
			if(myTargetAlpha<getAlpha()){
				delta = -delta;
			}
			setAlpha(getAlpha()+delta);
			// Snaps to the target when a step overshoots it. Reaching 0 while inactive ends the
			// cycle.
			if((delta>0f) == (getAlpha() > myTargetAlpha)){
				setAlpha(myTargetAlpha);
				if(myTargetAlpha == 0f && !myActive){
					finish();
				}
			}
		}
		
		
		
		if(myState == FLOAT){
			
			myFloatTimerMs -= deltaMs;
			
			// When the timer expires the actor is deactivated. If it is already invisible it
			// finishes at once; otherwise updateFade sets the target to 0 and the fade-out
			// finishes it later.
			if(myFloatTimerMs < 0){
				myFloatTimerMs = -1;
				myActive = false;
				
				if(getAlpha() == 0){
					finish();
					return;
				}
				else{
					updateFade();
				}
				
			}
			
			// wingsFlap makes ySpeed negative (upward). This term pulls it back each ms, and
			// altitude is clamped at 0, so the actor rises, falls back and stops.
			if(ySpeed != 0){
				ySpeed += 0.00002f * getZScale() * myLandscape.getVectorScale() * deltaMs;
				myFlyAltitude = Math.min(0, myFlyAltitude + ySpeed*deltaMs);
				if(myFlyAltitude == 0){
					ySpeed = 0;
				}
			}
			
			
			// The phase advances per tick, not per ms, so one bob takes 100 ticks with an
			// amplitude of 10*zScale*vectorScale.
			myYPhase = (myYPhase + myYPhaseSpeed)%1;
			setY((float) (myBaseY - (myFlyAltitude + 10*getZScale()*myLandscape.getVectorScale()*Math.sin(myYPhase*Math.PI*2))));
			
			
		}
		
		
	}


	/**
	 * Position must be set before calling, because the base Y is captured from the current Y.
	 */
	public void start() {
		
		myActive = true;
		myState = FLOAT;
		myFloatTimerMs = floatDelayMs;
		
		myBaseY = getY();
		myFlyAltitude = 0;
		ySpeed = 0;
		
		updateFade();
		
	}

	private void finish() {
		
		setY(myBaseY);
		
		
		myState = FINISH;
		
		onFinish.dispatch(null);
		
	}

	private void updateLight() {
		
		if(myLandscape != null){
			
			float d = distance;
			
			// Without an explicit distance, depth is converted from z using pixelsPerMeter.
			if(Float.isNaN(d)){
				d = getZ()/myLandscape.pixelsPerMeter;
			}
			
			myLandscape.getStageModel().findColorTransform(ct, d); 
			myLandscape.getStageModel().findColorTransform(airCt, d, "light"); 
			myBodyOb.setColorTransform(ct);
			myFaceOb.setColorTransform(airCt);
			
			
			
			updateFade();
			
		}
		
	}

	private void updateFade() {
		
		boolean dark = myLandscape.getStageModel().light.findAmbientLightLuminance() < 0.5;
		
		if(dark){
			if(myActive){
			}
		}
			
		// The target is 1 when ambient luminance is below 0.5, 0.7 otherwise, and 0 whenever the
		// actor is inactive.
		myTargetAlpha = dark ? 1f : 0.7f;
		
		if(!myActive){
			myTargetAlpha = 0f;
		}
			
		
	}

	public void wingsFlap() {
		
		ySpeed = -(float)((0.150 * getZScale() * myLandscape.getVectorScale()));
		myFloatTimerMs += 5000;
		
	}
	
	private void makeTapSound() {
		
		RsSoundPool soundPool = this.getLandscape().getYoStage().getSoundPool();
		if(soundPool != null){
			RsSoundPool.Sound sound = soundPool.requestSound("yolib/" + RandomUtil.arrayValue(tapSoundNames));
			// Screen x 0 gives -1 and the full landscape width gives 1; the result is clamped
			// below.
			float pan = 2f*this.getScreenX()/myLandscape.getWidth() - 1f;
			
			if(identityVolumeZ == -1){
				throw new Error("identityVolumeZ is not defined");
			}
			// Volume is 0.4 when myZ equals identityVolumeZ; doubling myZ quarters it to 0.1.
			float volume = 0.4f*(identityVolumeZ*identityVolumeZ/(myZ*myZ));
			
			
			sound.pan = pan;
			sound.pan = Math.min(1, Math.max(-1, sound.pan));
			
			sound.volume = Math.min(1, Math.max(0, volume));
			
			sound.start();
		}
	}

}
