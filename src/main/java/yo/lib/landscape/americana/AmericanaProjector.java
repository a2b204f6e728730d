/*
 * Street projector for the Americana landscape that bends the y of far objects so they follow the
 * second house line's parallax rather than the street's. It subscribes to the landscape's parallax
 * change signal and re-dispatches it as onYProjectionChange, so projected positions are
 * recomputed; dispose unsubscribes.
 */
package yo.lib.landscape.americana;

import rs.lib.Projector2d;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.stage.landscape.Landscape;

public class AmericanaProjector extends Projector2d {
	private static final float NEAR_Z = 975.0F;
	private static final float FAR_Z = 1095.0F;
	private Landscape myLandscape;
	private final EventListener onParallaxChange = new EventListener() {
		public void onEvent(Event e) {
			onYProjectionChange.dispatch(null);
		}
	};

	public AmericanaProjector(Landscape landscape) {
		this.myLandscape = landscape;
		landscape.onParallaxChange.add(this.onParallaxChange);
	}

	public void dispose() {
		this.myLandscape.onParallaxChange.remove(this.onParallaxChange);
	}

	public float projectY(float magnitude, float z) {
		float y = super.projectY(magnitude, z);
		float S = this.myLandscape.getVectorScale();
		// Up to the near line (975 times the vector scale) the base projection is left unchanged.
		if (z <= NEAR_Z * S) {
			return y;
		}
		// Beyond the near line, the parallax shift moves from the street distance towards the second line distance
		float distance = MathUtil.linearMap(z, NEAR_Z * S, FAR_Z * S, AmericanaLandscape.STREET_PARALLAX_DISTANCE, AmericanaLandscape.SECOND_LINE_PARALLAX_DISTANCE);

		float baseShiftY = this.myLandscape.projectShiftAtDistance(AmericanaLandscape.STREET_PARALLAX_DISTANCE).y;
		// Adds only the extra shift beyond the street shift, so the offset is zero at the near
		// line and y has no jump there.
		return y + (this.myLandscape.projectShiftAtDistance(distance).y - baseShiftY);
	}
}
