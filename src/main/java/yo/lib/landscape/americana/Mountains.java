/*
 * Builds two snow-capped static mountain layers, named mountain1 and mountain2, at the distances
 * 5000 and 12000 taken from DISTANCES.
 */
package yo.lib.landscape.americana;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Mountains extends LandscapePart {
	public static float[] DISTANCES = { 5000.0F, 12000.0F };

	public Mountains() {
		super("mountains");

		for (int i = 0; i < DISTANCES.length; i++) {
			float distance = DISTANCES[i];
			String objectName = "mountain" + (i + 1);
			StaticObjectPart mountain = new StaticObjectPart(objectName, distance);
			mountain.snowInWinter = true;
			add(mountain);
		}
	}
}
