/*
 * Walks a man along a list of street locations, consuming the list from the front. doStart takes
 * the first location as the starting point, and startNextRouteSegment always aims at the current
 * head. Each segment is a sub-script (leaving an entrance, a street walk or an avenue walk). Its
 * finish listener removes the reached head, selects it as the man's location, and then either
 * starts the next segment or finishes once the list is empty. For a route [A, B, C], A is taken at
 * start, B on the first finish and C on the second, which empties the list and ends the script.
 */
package yo.lib.town.man;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;

import yo.lib.town.creature.StreetWalkScript;
import yo.lib.town.street.Avenue;
import yo.lib.town.street.EntranceLocation;
import yo.lib.town.street.Street;
import yo.lib.town.street.StreetLocation;

public class ManRouteScript extends ManScript {
	/**
	 * Each listener removes itself from the finished script's signal, so it fires once per
	 * segment. A cancelled sub-script ends the chain without touching the route.
	 */
	private EventListener onStreetWalkFinish = new EventListener() { public void onEvent(Event e) {
		Script script = ((Script.ScriptEvent)e).script;
		script.onFinishSignal.remove(this);
		if (script.isCancelled() ) return;
		if (myMan.isDisposed() ) return;
		if (myRoute.size() == 0 ) {
			/* Path is over - stop walking now
			 */
			finish();
		} else {
			// The reached target becomes the man's current location before the emptiness check, so
			// the last location is selected before finishing.
			myMan.selectStreetLocation(myRoute.remove(0));
			if (myRoute.size() == 0 )
				finish();
			else
				startNextRouteSegment();
		}
	}};

	private EventListener onAvenueWalkFinish = new EventListener() { public void onEvent(Event e) {
		Script script = ((Script.ScriptEvent)e).script;
		script.onFinishSignal.remove(this);
		if (script.isCancelled() ) return;
		if (myRoute.size() == 0 ) {
			finish();
		} else {
			// Unlike the street listener, a disposed man still consumes the route head here, and
			// finish follows when that head was the last one.
			if (!myMan.isDisposed())
				myMan.selectStreetLocation(myRoute.remove(0));
			if (myRoute.size() == 0 )
				finish();
			else
				startNextRouteSegment();
		}
	}};

	private EventListener onExitEntrance = new EventListener() { public void onEvent(Event e) {
		ManScript script = (ManScript)((Script.ScriptEvent)e).script;
		script.onFinishSignal.remove(this);
		if (!script.isCancelled() ) {
			// This head is the location whose z was passed to createExitScript when the exit
			// started.
			StreetLocation location = myRoute.remove(0);
			myMan.selectStreetLocation(location);
			if (myRoute.size() == 0 ) {
				D.severe("ManRouteScript.onDoorwayScriptFinish(), myPath.length == 0, finish");
				finish();
			}
			else {
				startNextRouteSegment();
			}
		}
	}};

	/**
	 * Remaining locations, mutated in place by this script; the caller's list is stored directly,
	 * not copied.
	 */
	private ArrayList<StreetLocation> myRoute;

	public ManRouteScript(Man man, ArrayList<StreetLocation> route) {
		super(man);
		if (route.size() == 0)
			D.severe("ManRouteScript(), route is empty");
		myRoute = route;
	}

	protected void doStart() {
		StreetLocation location = myRoute.remove(0);
		// Reference comparison: the location is reselected only when the man is not already at
		// this exact object.
		if (myMan.streetLocation != location) {
			myMan.selectStreetLocation(location );
		}
		startNextRouteSegment();
	}

	/**
	 * The body animation is stopped only while the man still exists, and exited is reported only
	 * when the script was not cancelled.
	 */
	protected void doFinish() {
		if (!myMan.isDisposed())
			myMan.getBody().stopAnimation();
		if (!myIsCancelled)
			myMan.exited();
	}

	/**
	 * Picks the segment type from where the man stands and where the head lies, checked in this
	 * order: leaving an entrance, entering one, walking a street, walking an avenue.
	 */
	private void startNextRouteSegment() {
		if (myRoute.size() == 0 ) {
			D.severe("startNextPathSegment(), myPath is empty");
		} else {
			StreetLocation location = myRoute.get(0);
			if (myMan.streetLocation instanceof EntranceLocation ) {
				EntranceLocation streetLocation = (EntranceLocation)myMan.streetLocation;
				Street street = (Street)location.road;
				Script script = streetLocation.createExitScript(myMan, location.z);
				script.onFinishSignal.add(onExitEntrance);
				runSubScript(script);
			} else if (location instanceof EntranceLocation ) {
				EntranceLocation entranceLocation = (EntranceLocation)location;
				// A busy entrance replaces the whole route with one random entrance on the same
				// street, passing 1 when the man's direction is 1 and 2 otherwise. The method then
				// recurses to walk there.
				if (entranceLocation.isBusy()) {
					myRoute.clear();
					Street street = (Street)location.road;
					StreetLocation mayBeDesiredLocation = myMan.getStreetLife().getMenController().randomiseStreetEntrance(
							street, myMan.getDirection() == 1 ? 1 : 2);
					myRoute.add(mayBeDesiredLocation);
					startNextRouteSegment();
				} else {
					// The enter script runs on the man directly rather than as a sub-script, and
					// this script attaches no finish listener to it.
					Script script = entranceLocation.createEnterScript(myMan);
					myMan.runScript(script);
				}
			} else if (myMan.streetLocation.road instanceof Street) {
				Street street = (Street)myMan.streetLocation.road;
				float targetX = location.x;
				// A NaN x on an avenue target is resolved to the avenue's x at the man's current z
				// for the target's direction.
				if (location.road instanceof Avenue) {
					Avenue targetAvenue = (Avenue)location.road;
					if (Float.isNaN(targetX))
						targetX = targetAvenue.getXForZ(myMan.getZ(), location.direction);
				}
				StreetWalkScript script = new StreetWalkScript(myMan, street);
				script.autoExit = false;
				script.setTargetAnchor(location.anchor );
				script.setTargetX(targetX);
				script.checkTargetOnTick = true;
				script.onFinishSignal.add(onStreetWalkFinish);
				runSubScript(script);
			} else if (myMan.streetLocation.road instanceof Avenue) {
				Avenue avenue = (Avenue)myMan.streetLocation.road;
				float targetZ = location.z;
				if (location.road instanceof Street) {
					Street targetStreet = (Street)location.road;
					// A NaN z on a street target is filled with a random z on that street.
					if (Float.isNaN(targetZ))
						targetZ = targetStreet.randomiseZ();
				}
				// The direction is 3 when moving to a larger z and 4 otherwise; it is set before
				// getXForZ, which reads it.
				myMan.setDirection(targetZ > myMan.getZ()? 3 : 4);
				ManAvenueWalkScript script = new ManAvenueWalkScript(myMan, avenue);
				script.setTargetZ(targetZ);
				script.setTargetX(avenue.getXForZ(targetZ, myMan.getDirection()));
				script.checkTargetOnTick = true;
				script.onFinishSignal.add(onAvenueWalkFinish);
				runSubScript(script);
			}
		}
	}
}
