/*
 * A NewMan that throws a burst of gift particles on every tap and advances them each frame after
 * its own tick. On exit it lets go of the particle container, so the next burst builds one afresh.
 */
package yo.lib.town.man.moroz;

import rs.lib.pixi.RsMotionEvent;

import yo.lib.town.creature.CreatureContext;
import yo.lib.town.man.NewMan;

public class Moroz extends NewMan {
	private GiftParticleHost myParticleHost;
	
	public Moroz(CreatureContext context) {
		super(context);
		
		profileProjection = true;
		canBeBig = false;
		myParticleHost = new GiftParticleHost(this);
	}
	
	protected void doDispose () {
		myParticleHost.dispose();
		super.doDispose();
	}
	
	public void tick (float dt) {
		super.tick(dt);		
		myParticleHost.tick(dt);
	}
	
	@Override
	protected void doTap(RsMotionEvent e) {
		super.doTap(e);
		launchGifts();
	}
	
	public void launchGifts () {
		myParticleHost.launchGifts();	
	}
	
	@Override
	protected boolean doNeedUmbrellaHand () {
		// The umbrella hand is needed only when the role is MOROZ.
		return (role == MOROZ);	
	}
	
	@Override
	public void exited () {		
		super.exited();
		myParticleHost.dropParticleContainer();
	}
	
	public GiftParticleHost getParticleHost () {
		return myParticleHost;
	}
}
