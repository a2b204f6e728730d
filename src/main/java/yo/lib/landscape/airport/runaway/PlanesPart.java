/*
 * Populates an airport landscape with planes: flights, each a takeoff or a landing with equal
 * odds, and small planes crossing on the taxiway. Each kind of event has its own timer. Each
 * flight tick spawns one flight. The next flight is scheduled when a takeoff or landing finishes,
 * or when a takeoff could not create a plane. Each taxi tick spawns a plane and reschedules at
 * once. Planes are child parts of either the taxi or the take-off layer. Sprites come from a
 * preloaded sprite tree under the landscape's planes texture directory, and sounds come from a
 * pool that exists only when a sound manager does.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.actor.ActorHorizontalRunScript;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;
import rs.lib.sound.RsSoundPool;
import rs.lib.task.CompositeTask;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapePart;

public class PlanesPart extends LandscapePart {
	private static final float TAXI_WAY_Y = 5;
	private static final float RUNWAY_Y = 18;
	private static final float FPS = 100;

	public static final String[] PLANE_SYMBOL_NAMES = {
		"Aerobus1", "Aerobus2", "Aerobus3", "Boing1"
	};

	private static long ourCounter = 0;

	public static boolean DEBUG_BAN_SPAWN = false;

	private SpriteTreeLoadTask myPreloadTask;

	/**
	 * This tick does not reschedule. The next flight is scheduled when a takeoff or landing
	 * finishes, or when no plane could be made for a takeoff.
	 */
	private EventListener tickSpawnFlight = new EventListener() {

		@Override
		public void onEvent (Event event) {
			spawnFlight();
		}

	};

	private Runnable spawnTakeoff= new Runnable() {
		public void run() {
			PlanePart p = addRandomPlane(myTakeOffPart);
			if (p != null) takeOff(p);
			else scheduleSpawnFlight();
		};
	};

	/**
	 * Disposes the finished plane and starts the wait for the next flight, keeping one flight at a
	 * time.
	 */
	private Script.Callback onTakeoffFinish = new Script.Callback () {
		public void onEvent (Script s) {
			PlaneScript ps = (PlaneScript)s;
			ps.getPlane().dispose();
			scheduleSpawnFlight();
		}
	};

	private Runnable spawnLanding = new Runnable() {
		public void run() {
			PlanePart p = addRandomPlane(myTakeOffPart);
			if (p != null) {
				Actor2d actor = p.getActor();
				boolean toLeft = toFlyLeft();

				// Negative X scale with flipX chosen by direction, the same pattern takeOff and
				// spawnTaxi use.
				actor.setScaleX(-1);
				actor.setX(-actor.getWidth() / 2);
				
				// Starts 50 to 120 units above RUNWAY_Y, scaled, so y is between -102 and -32
				// times the vector scale.
				float y = (float)((RUNWAY_Y - (50+Math.random()*70)) * getVectorScale());
				actor.setY(y);
				actor.setFlipX(toLeft);

				// Small planes get 250*1.5*0.7 = 262.5 per second, the others 350, both scaled,
				// and the sign is flipped below for leftward flights.
				actor.xSpeed = 250 * (p.isSmall() ? 1.5f : 2) * 0.7f * getVectorScale();
				actor.ySpeed = 56 * getVectorScale();
				if (toLeft)
				{
					actor.setX(myLandscape.getLand().getWidth()+actor.getWidth()/2);
					actor.xSpeed = -actor.xSpeed;
				}

				PlaneLandingScript script = new PlaneLandingScript(p);
				
				script.getTimer().setDelay(10);
				
				// The left bound extends 200 scaled units past the left edge.
				script.left = -actor.getWidth() / 2 - 200*getVectorScale();
				script.right = myLandscape.getLand().getWidth() + actor.getWidth() / 2;
				
				script.yLand = RUNWAY_Y*getVectorScale();

				script.onFinishCallback = onLandingFinish;
				
				p.runScript(script);
			}
		};
	};

	private Script.Callback onLandingFinish = new Script.Callback() {
		public void onEvent (Script s) {
			PlaneScript ps = (PlaneScript)s;
			ps.getPlane().dispose();
			scheduleSpawnFlight();
		}
	};

	private RsSoundPool mySoundPool;

	protected void doContributePreloadTask(CompositeTask preloadTask, YoStage stage) {
		String shapeDir = myLandscape.getTextureDir()+"/planes";
		myPreloadTask = new SimpleSpriteTreeLoadTask(stage.getRenderer(), shapeDir);
		preloadTask.add(myPreloadTask);
	}

	protected void doInit() {
		if (this.getSoundManager() != null) mySoundPool = new RsSoundPool(this.getSoundManager());
	}
	protected void doDispose () {
		if (mySoundPool != null) mySoundPool.dispose();
		// Cancels a preload still in progress before disposing whatever sprite tree it has
		// produced.
		if (myPreloadTask != null) {
			if (myPreloadTask.isRunning()) myPreloadTask.cancel();
			
			SpriteTree tree = myPreloadTask.getSpriteTree();
			if (tree != null) tree.dispose();
			
			myPreloadTask = null;
		}
	}

	protected void doStart () {
	}

	/**
	 * Resets the first-spawn flag and flight count so each attach starts with a 1-second first
	 * flight. Listeners are added after scheduling, which is before any tick can arrive.
	 */
	protected void doAttach () {
		myIsFirstSpawn = true;
		myFlightCount = 0;
		if (isPlay()) {
			scheduleSpawnFlight();
			scheduleSpawnTaxi();
		}
		mySpawnFlightTimer.onTick.add(tickSpawnFlight);
		mySpawnTaxiTimer.onTick.add(tickSpawnTaxi);
	}
	protected void doDetach() {
		mySpawnFlightTimer.onTick.remove(tickSpawnFlight);
		mySpawnTaxiTimer.onTick.remove(tickSpawnTaxi);
		mySpawnFlightTimer.stop();
		mySpawnTaxiTimer.stop();
	}

	protected void doPlay (boolean play) {
		if (mySoundPool != null) mySoundPool.setPlay(play);
		
		if (!play) {
			mySpawnFlightTimer.stop();
			mySpawnTaxiTimer.stop();
		}
		else {
			// Resuming restarts both timers with fresh random delays rather than resuming the
			// remaining time.
			scheduleSpawnFlight();
			scheduleSpawnTaxi();
		}
	}

	/**
	 * Debug keys: q forces a takeoff, w a landing and e a taxi. It returns false for any other
	 * name.
	 */
	protected boolean doSpecialEvent(String name) {
		boolean found = true;
		
		if (RsUtil.equal(name, "q")) {
			callSpawnFunction(spawnTakeoff);
		}
		else
		if (RsUtil.equal(name, "w")) {
			callSpawnFunction(spawnLanding);
		}
		else
		if (RsUtil.equal(name, "e")) {
			callSpawnFunction(spawnTaxi);
		}
		else {
			found = false;
		}
		
		return found;
	}

	private void spawnFlight() {
		myFlightCount++;
		if (Math.random() < 0.5) {
			callSpawnFunction(spawnTakeoff);
		}
		else {
			callSpawnFunction(spawnLanding);
		}
	}
	
	private boolean toFlyLeft() {
		// Positive wind makes planes travel leftward, for both takeoff and landing.
		return (stageModel.getWindSpeed2d() > 0);
	}


	private PlanePart addRandomPlane(LandscapePart parent) {
		// Index from 0 to PLANE_SYMBOL_NAMES.length-1, each equally likely.
		int i = (int)Math.floor(Math.random()*PLANE_SYMBOL_NAMES.length);
		return addPlane(parent, PLANE_SYMBOL_NAMES[i]);
	}

	public void debugTakeOff () {
		String symbolName = PLANE_SYMBOL_NAMES[0];
		PlanePart p = addPlane(myTakeOffPart, symbolName);

		Actor2d actor = p.getActor();
		actor.setScaleX(-1);
		// Fixed first symbol and takeoff radius -400, with the takeoff distance set to 200 scaled
		// units instead of 400.
		actor.setX(400*getVectorScale());
		actor.setY(RUNWAY_Y*getVectorScale());
		actor.xSpeed = 595 * getVectorScale();
		actor.ySpeed = 0;

		PlaneTakeoffScript script = new PlaneTakeoffScript(p);
		
		script.setTakeoffRadius(-400);
		
		script.getTimer().setDelay(10);
		
		script.left = -actor.getWidth() / 2;
		script.right = myLandscape.getLand().getWidth() + actor.getWidth() / 2;

		script.takeoffDistance = 200*getVectorScale();
		
		
		script.onFinishCallback = onTakeoffFinish;
		
		p.runScript(script);
	}
	
	private void takeOff(PlanePart p) {
		Actor2d actor = p.getActor();

		boolean toLeft = toFlyLeft();

		actor.setScaleX(-1);
		actor.setX(-actor.getWidth() / 2);
		actor.setY(RUNWAY_Y*getVectorScale());
		actor.setFlipX(toLeft);

		// Ground speed 595 scaled units per second. The takeoff radius is left unset, so the
		// script picks a random one.
		actor.xSpeed = 595 * getVectorScale();
		actor.ySpeed = 0;
		if (toLeft)
		{
			actor.setX(myLandscape.getLand().getWidth()+actor.getWidth()/2);
			actor.xSpeed = -actor.xSpeed;
		}

		PlaneTakeoffScript script = new PlaneTakeoffScript(p);
		
		script.getTimer().setDelay(10);
		
		script.left = -actor.getWidth() / 2;
		script.right = myLandscape.getLand().getWidth() + actor.getWidth() / 2;

		script.takeoffDistance = 400*getVectorScale();
		
		
		script.onFinishCallback = onTakeoffFinish;
		
		p.runScript(script);
	}

	/**
	 * scheduleSpawnFlight and scheduleSpawnTaxi set the delay before every start, so the 1000
	 * given here is replaced.
	 */
	private Timer mySpawnFlightTimer = new Timer(1000,1);
	private Timer mySpawnTaxiTimer = new Timer(1000,1);
	private int myFlightCount = 0;
	private boolean myIsFirstSpawn = true;
	
	private void scheduleSpawnFlight () {
		if (PlanesPart.DEBUG_BAN_SPAWN || D.SCREEN_SHOOTING || D.VIDEO_CAPTURE) return;
		
		// Delays are 5 to 20 s, then 20 to 60 s after more than five flights; the first flight
		// after attach always waits 1 s.
		long delay = (long) RandomUtil.rangeFloat(5000, 20000);
		if (myFlightCount > 5) {
			delay = (long) RandomUtil.rangeFloat(20000, 60000);
		}
		
		if (myIsFirstSpawn) {
			myIsFirstSpawn = false;
			delay = 1000;
		}
		
		mySpawnFlightTimer.setDelay(delay);
		mySpawnFlightTimer.start();
	}    

	private void scheduleSpawnTaxi () {
		// Unlike flights, taxis are not blocked by D.VIDEO_CAPTURE. After more than five flights
		// the range narrows from 30–120 s to 20–60 s.
		if (PlanesPart.DEBUG_BAN_SPAWN || D.SCREEN_SHOOTING) return;
		long delay = (long) RandomUtil.rangeFloat(30000, 120000);
		if (myFlightCount > 5) {
			delay = (long) RandomUtil.rangeFloat(20000, 60000);
		}
		mySpawnTaxiTimer.setDelay(delay);
		mySpawnTaxiTimer.start();
	}

	
	public PlanePart addPlane (LandscapePart parent, String symbolName) {
		// The static counter gives each actor a unique name and advances even when the part is
		// then dropped.
		String name = "plane" + (ourCounter++) + "_mc";
		PlanePart p = new PlanePart(symbolName);
		
		// The actor is read only after the part is added. A part without one is removed again and
		// null is returned, which callers must check.
		parent.add(p);

		Actor2d actor = p.getActor();
		
		// No actor for this symbol, drop the part
		if (actor == null) {
			parent.remove(p);
			p = null;
		}
		else {
			actor.name = name;
		}

		return p;
	}


	private LandscapePart myTaxiPart;
	private LandscapePart myTakeOffPart; 

	public PlanesPart(String vectorName, String scriptClassName) {
		super(vectorName, scriptClassName);
		
		myTaxiPart = new LandscapePart("taxi_mc");
		this.add(myTaxiPart);
		
		myTakeOffPart = new LandscapePart("take_off");
		this.add(myTakeOffPart);
	}

	private Runnable spawnTaxi = new Runnable()
	{
		public void run() {
			PlanePart p = addRandomPlane(myTaxiPart);
			if (p == null) return;

			Actor2d actor = p.getActor();
			
			// Taxi planes are drawn at two-thirds size, mirrored like the others.
			actor.setScaleX(-0.6666667f);
			actor.setScaleY(0.6666667f);
			

			boolean left = Math.random() < 0.5;
			float dr = 100*getVectorScale();
				
			ActorHorizontalRunScript script = new ActorHorizontalRunScript(actor);
			// Start and end points lie dr beyond half the plane's width outside each edge, and the
			// sound fades over that same dr.
			script.left = -actor.getWidth() / 2 - dr;
			script.right = myLandscape.getLand().getWidth() + actor.getWidth() / 2 + dr;
			
			script.soundScreenWidth = myLandscape.getLand().getWidth();
			script.soundFadeDistance = dr;
				
			
			actor.setX(script.left);
			actor.xSpeed = 80 * getVectorScale();

			if (left) {
				actor.setX(script.right); 
				actor.xSpeed = -actor.xSpeed;
				
			}

			actor.setY(TAXI_WAY_Y*getVectorScale());
			actor.setFlipX(left);
			
			script.onFinishCallback = onTaxiFinish;
			
			p.runScript(script);
		}
	};

	private Script.Callback onTaxiFinish = new Script.Callback() {
		public void onEvent (Script s) {
			ActorHorizontalRunScript script = (ActorHorizontalRunScript)s;
			Actor2d actor = script.getActor();
			// Reads the owning part back from the actor's data field to dispose it.
			PlanePart p = (PlanePart)actor.data;
			p.dispose();
		}
	};
	
	
	private EventListener tickSpawnTaxi = new EventListener() {

		@Override
		public void onEvent (Event event) {
			callSpawnFunction(spawnTaxi);
			scheduleSpawnTaxi();
		}

	};

	private void callSpawnFunction (Runnable f) {
		f.run();
	}

	public SpriteTree getSpriteTree () {
		// Null before the preload task is contributed and after dispose.
		return  myPreloadTask == null ? null : myPreloadTask.getSpriteTree();
	}

	public LandscapePart getTakeOffPart () { return myTakeOffPart; }
	
	public RsSoundPool getSoundPool() {
		return mySoundPool;
	}

}
