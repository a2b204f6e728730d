/*
 * Spawns and animates bursts of gift particles thrown from a Moroz. launchGifts ensures a particle
 * container sits right after the Moroz in its parent and maps the Moroz origin into that
 * container. It then builds a random number of boxes, stripes or stars with random colour, size
 * and velocity, and starts them. Started particles register through particleStarted and leave
 * through particleStopped, and tick advances every registered one each frame.
 * dropParticleContainer makes the next launch build a fresh container.
 */
package yo.lib.town.man.moroz;

import java.util.ArrayList;

import rs.lib.actor.Actor2d;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.ParticleManager;

public class GiftParticleHost {
	private static final int RANDOM = 1;
	private static final int STARS = 2;
	private static final int STAR_YELLOW = 0xffe868;
	/**
	 * Read as six (body, ribbon) pairs for boxes; stripes take any single entry.
	 */
	private static final int[] GIFT_BOX_COLORS = {0x11c4ff, 0x84e1ff, 0xff7bb9, 0xffccc7, 0x73dc4a, 0x9aef79, 0xffa500, 0xffca68, 0xfee558, 0xfff5c0, 0xffffff, 0xdc6262};
	private static int ourContainerId = 0;
	private DisplayObjectContainer myParticleContainer;
	private Moroz myMoroz;
	private ArrayList<GiftParticle> myParticles = new ArrayList();
	private Point myTempPoint = new Point();
	public ParticleManager particleManager;
	public float scale = 1;
	/**
	 * Downward acceleration per squared time unit; GiftParticle.tick multiplies it by scale.
	 */
	public float groundAcceleration = (float) Math.pow(0.02f, 2);
	
	public GiftParticleHost (Moroz moroz) {
		myMoroz = moroz;
		scale = 1;
	}
	
	public void dispose() {
		if (myParticleContainer != null) {
			myParticleContainer = null;
		}
	}
	
	public void tick(float dt) {
		int n = myParticles.size();
		// A stopping particle removes itself during its own tick, so the loop steps i back and
		// shrinks n. The next particle, now at the same index, is therefore not skipped.
		for (int i=0; i < n; i++) {
			GiftParticle particle = myParticles.get(i);
			particle.tick(dt);
			// a stopped particle has removed itself from the list
			if (!particle.running) {
				i--;
				n--;
			}
		}
	}
	
	
	
	public void launchGifts () {
		// The container is rebuilt when it is missing or detached from any parent.
		if (myParticleContainer == null || myParticleContainer.parent == null) {
			DisplayObjectContainer parent = myMoroz.parent;
			int morozIndex = parent.children.indexOf(myMoroz);
			myParticleContainer = new DisplayObjectContainer();
			myParticleContainer.name = "particleContainer";
			// pseudoZ defaults to the Moroz z plus 1. When a sibling follows the Moroz and has a
			// z, it is the midpoint instead: Moroz z 10 and next z 14 give 12.
			float particleHazeZ = myMoroz.getZ() + 1;
			
			if (morozIndex < parent.children.size() -1) {
				
				float hazeZ = Actor2d.getDobZ(parent.getChildAt(morozIndex+1));
				
				if (!Float.isNaN( hazeZ)) {
					particleHazeZ = myMoroz.getZ() + (hazeZ - myMoroz.getZ())/2;
				}
				
			}
			
			myParticleContainer.pseudoZ = particleHazeZ;
			// Inserted at the index right after the Moroz.
			parent.addChildAt(myParticleContainer, morozIndex +1);
		} 	
					
					
		myTempPoint.x = 0;
		myTempPoint.y = 0;
		// The Moroz origin is mapped to global and then into the container; every particle starts
		// there.
		Point globalPoint = DisplayUtil.localToGlobal(myMoroz, myTempPoint);		
		Point particleContainerPoint = DisplayUtil.globalToLocal(myParticleContainer, globalPoint);

		// Speeds, gravity and stop thresholds follow the Moroz's drawn size; scale is 1 when
		// getScale times vectorScale is 0.35.
		scale = myMoroz.getScale() * myMoroz.vectorScale /0.35f;
						
		// launch gift particles
		int particleCount = RandomUtil.rangeInt(8, 20);
		int particleType = RANDOM;
		
		// One launch in ten is stars only.
		if (Math.random() < 0.1) {
			particleType = STARS;
		}
		
		GiftParticle particle = null;
		float xSpeedAdd = 0, ySpeedAdd = 0, xSpeed = 0, ySpeed = 0 ;

		float multiplier = (float) (0.8 + Math.random() * 0.4);
		
		// The second Math.random is a fresh roll, so the 1.5 burst comes in 10% of launches and
		// the 2.5 burst in 0.9 × 0.05 = 4.5%.
		if (Math.random() < 0.1) {
			multiplier = 1.5f;
			particleCount = 20;
		} else if (Math.random() < 0.05) {
			multiplier = 2.5f;
			particleCount = 28;
		}
		
		for (int i=0; i < particleCount; i++) {
			float rand = (float) Math.random();
			xSpeedAdd = 0;
			
			if (particleType == RANDOM) {
				// Mixed bursts are about 30% boxes, 60% stripes and 10% stars; boxes get 20 extra
				// horizontal speed.
				if (rand < 0.3) {
					particle = randomiseGiftBox();
					xSpeedAdd = 20;
				} else if (rand < 0.9) {
					particle = randomiseGiftStripe();
				} else {
					particle = randomiseGiftStar();
				}
			} else if (particleType == STARS) {
				particle = randomiseGiftStar();
			}
			
			particle.x = particleContainerPoint.x;
			particle.y = particleContainerPoint.y;
			
			// For example, a box with random 0.5, multiplier 1 and scale 1 gets (20 + 25) / 1000 =
			// 0.045, then a random sign.
			xSpeed = (float) ((xSpeedAdd + Math.random() * 50 * multiplier ) / 1000 * scale);
			if (Math.random() < 0.5) {
				xSpeed = -xSpeed;
			}	
			particle.xSpeed = (xSpeed);
			// A negative y speed throws the particle upward, at 0.15 plus up to 0.2 × multiplier,
			// times scale.
			ySpeed = (float) ( - (150 + Math.random() * 200 * multiplier) / 1000 * scale);
			particle.ySpeed = ySpeed;
			// Each particle gets its own ground line up to 10 × scale below the launch point,
			// which spreads where the gifts settle.
			particle.yGround = (float) (particleContainerPoint.y + Math.random() * 10 * scale);
			particle.rotation = (float) (Math.random() * Math.PI * 2);
			
			myParticleContainer.addChild(particle.getMc());
			
			if (particleManager != null) {
				particleManager.add(particle.getMc());
			}
			
			particle.start();
		}		
	}
	
	private GiftParticle randomiseGiftBox() {		
		DisplayObjectContainer giftMc = (DisplayObjectContainer) myMoroz.getStreetLife().getActorsSpriteTree().buildDobForKey("GiftBox");
		DisplayObject ribbonMc = giftMc.getChildByName("ribbon");
		DisplayObject bodyMc = giftMc.getChildByName("body");
		
		int[] colors = GIFT_BOX_COLORS;
		// floor(random × 6) picks a pair from 0 to 5; its even entry colours the body and its odd
		// entry the ribbon.
		int randomColorPairIndex = (int) Math.floor(Math.random() * colors.length / 2);
		int bodyColor = colors[randomColorPairIndex * 2];
		int ribbonColor = colors[randomColorPairIndex * 2 + 1];
		
		bodyMc.setColor(bodyColor);
		ribbonMc.setColor(ribbonColor);
		
		
		float scale = (float) ((0.4d + Math.random() * 0.4d) * myMoroz.getScale());
		giftMc.setScaleX(scale);
		giftMc.setScaleY(scale);
		
		GiftParticle particle = new GiftParticle(this, giftMc);
		particle.box = true;
  		particle.elasticity = 0.4f + (float) Math.random() * 0.0f;
		return particle;
	}
	
	private GiftParticle randomiseGiftStar() {
		DisplayObjectContainer starMc = (DisplayObjectContainer) myMoroz.getStreetLife().getActorsSpriteTree().buildDobForKey("GiftStar");
		starMc.setColor(STAR_YELLOW);
		float scale = (float) ((0.3d + Math.random() * 0.4d) * myMoroz.getScale());
		starMc.setScaleX(scale);
		starMc.setScaleY(scale);
		
		GiftParticle particle = new GiftParticle(this, starMc);
		particle.box = false;
		particle.elasticity = (float) (0.4 + Math.random() * 0.1);
		return particle;
	}
	
	private GiftParticle randomiseGiftStripe() {
		DisplayObjectContainer starMc = (DisplayObjectContainer) myMoroz.getStreetLife().getActorsSpriteTree().buildDobForKey("GiftStripe");
		starMc.setColor(RandomUtil.intArrayValue(GIFT_BOX_COLORS));
		float scale = (float) ((0.3d + Math.random() * 0.2d) * myMoroz.getScale());
		starMc.setScaleX(scale);
		starMc.setScaleY(scale);
		
		GiftParticle particle = new GiftParticle(this, starMc);
		particle.stripe = true;
		particle.elasticity = 0.2f;
		particle.stripeRotationSpeed = 0;
		return particle;
	}
	
	/**
	 * The next launchGifts then creates and inserts a new container.
	 */
	public void dropParticleContainer() {
		myParticleContainer = null;
	}
	
	public void particleStarted(GiftParticle particle) {
		myParticles.add(particle);
	}
	
	/**
	 * Called from GiftParticle.stop, which runs inside the particle's tick within this host's tick
	 * loop.
	 */
	public void particleStopped(GiftParticle particle) {
		int index = myParticles.indexOf(particle);
		myParticles.remove(index);
	}
}
