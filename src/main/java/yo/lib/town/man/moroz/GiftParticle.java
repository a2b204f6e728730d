/*
 * Moves one gift sprite as a bouncing body. tick applies gravity above its ground line, ground
 * friction, damped bounces and spin, then writes position and rotation to the sprite. start
 * registers the particle with the host and stop unregisters it, which is how the host keeps its
 * list of live particles.
 */
package yo.lib.town.man.moroz;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

public class GiftParticle {
	public float x = 0;
	public float y = 0;
	public float xSpeed = 0;
	public float ySpeed = 0;
	public float rotation = 0;
	public float elasticity = 0.4f;
	public float stripeRotation = 0;
	public float stripeRotationSpeed = 0.6f;
	public float yGround = 0;
	public boolean box = false;
	public boolean stripe = false;
	public boolean running = false;
	
	private static long ourId = 0;
	/**
	 * A static counter gives every particle a distinct sprite name.
	 */
	private long myId = ourId++; 
	private GiftParticleHost myHost;
	protected DisplayObject myMc;
	private float myStartScaleX;
	private float myStartScaleY;
	
	public GiftParticle(GiftParticleHost host, DisplayObjectContainer mc) {
		myHost = host;
		myMc = mc;
		myMc.name="particle-"+myId;

		myMc.setInteractive(false);

	}
	
	public void start() {
		running = true;
		myStartScaleX = myMc.getScaleX();
		myStartScaleY = myMc.getScaleY();
		myHost.particleStarted(this);
	}
	
	public void stop() {
		myHost.particleStopped(this);
		running = false;
	}
	
	public void tick(float dt) {
		// A long frame is clamped to a step of 50.
		if (dt > 50) dt = 50;
		
		// y grows downward, so gravity acts only while the particle is above yGround.
		float ay = y < yGround ? myHost.groundAcceleration * myHost.scale : 0;
		
		float axFriction = 0;
		
		if (y == yGround && xSpeed != 0) {
			float mue = 1.5f;
			axFriction = - mue*xSpeed / 1000;
			// Friction is dropped when one step would reverse the direction of motion; the
			// particle stops instead.
			if ((xSpeed + axFriction*dt)*xSpeed < 0) {
				xSpeed = 0;
				axFriction = 0;
			}
			
		}
		
		xSpeed += axFriction*dt;
		
		ay = ay*dt;
		
		if (ySpeed*(ySpeed + ay) == -1)
			ay = 0;
					
		// Gravity is skipped on a step that would carry the particle past the ground.
		ySpeed += y + (ySpeed + ay)*dt > yGround ? 0 : ay;
			
		x += xSpeed*dt;
		y += ySpeed*dt;
		
		// On a bounce, e.g. ySpeed 0.3 with elasticity 0.4 becomes -0.12, and xSpeed loses a
		// quarter.
		if (ySpeed > 0 && y > yGround ) {
			y = yGround;
			xSpeed *= 0.75;
			ySpeed *= elasticity;
			ySpeed = -ySpeed;
			if (Math.abs(ySpeed) < 0.01f * myHost.scale) {
				ySpeed = 0;
				if (xSpeed == 0) {
					stop();
					return;
				}
			}
		}	
		
		if (Math.abs(xSpeed) < 0.005f*myHost.scale) {
			xSpeed = 0;
			if (ySpeed == 0) {
				stop();
				return;
			}
		}
		
		// Spin follows horizontal speed. For example, xSpeed 0.02 at scale 1 gives 0.003, below
		// the 0.0055 minimum, so a box instead turns at the minimum until it would pass 0 or 2π
		// and then rests at 0.
		float maxRotationSpeed = 0.15f * xSpeed /myHost.scale;
		float minRotationSpeed = 0.0055f;
		if (box && xSpeed != 0 && Math.abs(maxRotationSpeed) < minRotationSpeed) {
			if (rotation != 0) {
				float increment = xSpeed > 0? minRotationSpeed : -minRotationSpeed;
				if (!((increment > 0 && rotation +increment*dt > 2*Math.PI)) && !(increment < 0 && rotation + increment*dt < 0))
					rotation += increment*dt;
				else
					rotation = 0;
			}
		} else {
			rotation += maxRotationSpeed*dt;
		}
		
		// Wraps rotation into [0, 2π) for values down to -2π.
		rotation =  (float) ((2* Math.PI + rotation) % (2 * Math.PI));
						
		myMc.setX(x);
		myMc.setY(y);
		myMc.setRotation(rotation);

	}

	public DisplayObject getMc() {
		return myMc;
	}
}
