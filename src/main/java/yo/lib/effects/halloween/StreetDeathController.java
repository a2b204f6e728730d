/*
 * Builds one Death from the "DeathSymbol" sprite and adds it to the parent on start. Each time
 * Death finishes, onFinish restarts it at a random vector point with a random direction and float
 * delay, so it loops until disposed. vectorPoints must be set before start.
 */
package yo.lib.effects.halloween;

import rs.lib.Projector2d;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.LandscapePoint;
import yo.lib.town.street.StreetLife;

public class StreetDeathController {
	
	private DisplayObjectContainer myParent;

	private StreetLife myStreetLife;

	private Death myDeath;
	
	private final EventListener onFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			StreetDeathController.this.randomLocationStart();
		}
	};
	public LandscapePoint[] vectorPoints = null;
	
	public StreetDeathController(StreetLife streetLife, DisplayObjectContainer parent){
		
		myParent = parent;
		myStreetLife = streetLife;
		DisplayObject dobDeath = myStreetLife.getLandscape().getLand().spriteTree.buildDobForKey("DeathSymbol");
		myDeath = new Death(myStreetLife.getLandscape(), dobDeath);
		myDeath.setZOrderUpdateEnabled(true);
		
		// Reference depth at which a tap sound plays at base volume, scaled like the scene.
		myDeath.identityVolumeZ = 805f*myStreetLife.getVectorScale(); 
		
		myDeath.setProjector(myStreetLife.projector);
		
		myDeath.onFinish.add(onFinish);
		
		
	}
	
	public void dispose(){
		// Removes Death only while it is attached to a parent.
		if(myDeath.parent != null){
			myParent.removeChild(myDeath);
		}
		myDeath.onFinish.remove(onFinish);
		myDeath.dispose();
		myDeath = null;
	}

	public void start() {
		
		myParent.addChild(myDeath);
		
		randomLocationStart();
		
	}

	private void randomLocationStart() {
		
		Projector2d projector = myStreetLife.projector;
		float vectorScale = myStreetLife.getVectorScale();
		
		// vectorPoints must be non-null and non-empty; coordinates are in vector units and are
		// multiplied by vectorScale.
		LandscapePoint point = (LandscapePoint) RandomUtil.arrayValue(vectorPoints);
		
		myDeath.setX(point.x*vectorScale);
		// A NaN y places Death at 0.
		myDeath.setY(Float.isNaN(point.y) ? 0 : point.y*vectorScale);
		// point.z holds a screen y, which the projector turns into a depth.
		myDeath.setZ(projector.getZForScreenY(point.z*vectorScale));
		myDeath.updateZOrder();
		
		myDeath.setDirection(Math.random()<0.5 ? 1 : 2);

		// Float time is chosen between 10 and 25 seconds.
		myDeath.floatDelayMs = (float) ((10 + 15*Math.random())*1000);
		
		myDeath.start();
		
	}

}
