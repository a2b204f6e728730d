/*
 * Drives one plane through a takeoff, tick by tick: it enters from off-screen, speeds up along the
 * ground, and switches to flight once it passes the takeoff radius measured from the land's
 * center. It then climbs and tilts until it is far enough past the far edge to finish. A jet sound
 * loop follows the plane's pan and volume. Callers set xSpeed, left and right before start.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.event.Event;
import rs.lib.sound.RsGaplessLoop;
import rs.lib.sound.RsSoundManager;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;

public class PlaneTakeoffScript extends PlaneScript {
	private static final String STATE_RUNNING = "running";
	private static final String STATE_FLYING = "flying";
	private String myState;
	private RsGaplessLoop mySoundLoop;
	private float myOffscreenDistance;
	private float myLandWidth;
	public float left;
	public float right;
	public float takeoffDistance;
	
	
	public PlaneTakeoffScript (PlanePart planePart) {
		super(planePart);
		myState = STATE_RUNNING;
		left = 0;
		right = 100;
		takeoffDistance = 100;
		// NaN marks the radius as unset so doStart picks a random one in [-400, 100); calling
		// setTakeoffRadius first keeps a fixed value.
		myTakeoffRadius = Float.NaN;
		myLandWidth = myPlane.getLandscape().getLand().getWidth();
	}

	protected void doStart() {
		myLastTickMs = System.currentTimeMillis();

		if (Float.isNaN(myTakeoffRadius)) {
			myTakeoffRadius = RandomUtil.rangeFloat(-400, 100);
		}
		
		// Three seconds of travel at the starting speed, so xSpeed 595 gives 1785. It also sets
		// the finish point and the width of the sound fade.
		myOffscreenDistance = 3000*Math.abs(getActor().xSpeed)/1000;

		// Start off-screen on the side the plane comes from
		getActor().setX(getActor().xSpeed > 0 ? -myOffscreenDistance : myLandWidth+myOffscreenDistance);
		
		RsSoundManager soundManager = myPlane.getSoundManager();
		if (soundManager != null) {
			mySoundLoop = new RsGaplessLoop(soundManager, "yolib/jet1_loop.ogg");
			mySoundLoop.priority = 1;
			mySoundLoop.setPlay(isPlay());
			mySoundLoop.run(true);
		}

	}
	
	protected void doFinish () {
		if (mySoundLoop != null) {
			mySoundLoop.dispose();
			mySoundLoop = null;
		}
	}
	
	protected void doPlay (boolean play) {
		super.doPlay(play);
		if (play) {
			myLastTickMs = System.currentTimeMillis();
		}
		
		if (mySoundLoop != null) mySoundLoop.setPlay(play);
	}

	protected void doTick (Event event) {
		
		float vectorScale = myPlane.getVectorScale();
		
		Actor2d actor = getActor();
		long now = System.currentTimeMillis();
		// Wall-clock milliseconds divided by D.slowFactor; doStart and doPlay reset myLastTickMs
		// so a pause gives no large jump.
		float dt = (now - myLastTickMs)/D.slowFactor;
		myLastTickMs = now;
		
		float dx = actor.xSpeed*dt/1000;
		float newX = actor.getX()+dx;
		actor.setX(newX);
		// Signed distance past the center in the direction of travel. It is negated for leftward
		// motion, so it grows as the plane advances either way.
		float dcenter = actor.getX() - myLandWidth/2;
		if (dx < 0) dcenter = -dcenter;
		float absDcenter = Math.abs(dcenter);

		float halfLandWidth = myLandWidth / 2;

		if (newX > left  && newX < right) {
			float da = 45.9375f*dt/1000*vectorScale;
			actor.xSpeed += dx < 0 ? -da : da;
		}
		
		if (myState == STATE_RUNNING) {
			if (dcenter > myTakeoffRadius) {
				myState = STATE_FLYING;
			}
		}
		else
		if (myState == STATE_FLYING) {
			if (dcenter > myOffscreenDistance+halfLandWidth) {
				finish();
				return;
			}
	        float dy = actor.ySpeed*dt/1000*0.7f*vectorScale;
	        float newY = actor.getY() + dy;
	        float ddy = -300*dt/1000*vectorScale;
	        actor.ySpeed += ddy;
	        
	        actor.setY(newY);
	        
	        float ang1 = 0;
	        
	        float ang2 = 5.25f;
	        
	        float dist = vectorScale*850;
	        // Tilt goes from 0 to 5.25 degrees while dcenter-myTakeoffRadius runs from -5 to 850
	        // scaled units. It is mirrored for rightward flight and converted to radians.
	        float angle = MathUtil.linearMap(dcenter-myTakeoffRadius, -5*vectorScale, dist, ang1, ang2);
	        actor.setRotation((float) (angle * (dx > 0 ? -1 : 1) * Math.PI / 180));
		}
		
		if (mySoundLoop != null) {
			float pan = actor.getX() / myLandWidth * 2 - 1;
			
			
			float vol = 0.8f;
			// Fade out while the plane is beyond the land edge
			if (absDcenter > halfLandWidth) {
				// Linear fade to zero at myOffscreenDistance past the edge: a half width of 500,
				// offscreen 300 and absDcenter 650 give 0.8 * 0.5 = 0.4.
				vol *= 1 - (absDcenter - halfLandWidth) / myOffscreenDistance;
			}
			
			mySoundLoop.setPan(pan);
			mySoundLoop.setVolume(vol);
		}
		

	}
	
	public void setTakeoffRadius (float r) {
		myTakeoffRadius = r;
	}

	private float myTakeoffRadius;

	
}
