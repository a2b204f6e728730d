/*
 * Builds a multi-line text dump of a display tree for debug logging. format returns null for a
 * null root; otherwise deepFormat writes one line per object with its visibility, label, position
 * and any non-default properties, then recurses into container children with two more spaces of
 * indent.
 */
package rs.lib.display;

import java.math.BigDecimal;
import java.util.Iterator;

import rs.lib.D;
import rs.lib.actor.Actor2d;
import rs.lib.font.TextField;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Sprite;

public class DisplayTrace {
	
	static public String format(DisplayObject d) {
		return d == null ? null : deepFormat(d, "", 1);
	}

	static private String deepFormat(DisplayObject o, String indent, float limit) {
		String out = "" + indent;		
		if (!o.isVisible()) out += "[INVISIBLE]";
		String name = o.name;
		if (o instanceof MovieClip) out += "[MovieClip] ";
		// Unnamed text objects are labelled with their quoted text, and any other unnamed object
		// falls back to its class name.
		if (o instanceof BitmapText && name == null) name = "[txt] \"" + ((BitmapText)o).getText() + "\"";
		if (o instanceof TextField && name == null) name = "[txt] \"" + ((TextField)o).getText() + "\"";
		if (name == null) name = o.getClass().getName();
		try {
			// new BigDecimal prints the exact decimal value of the float. A NaN or infinite
			// coordinate makes it throw NumberFormatException, so the catch keeps only the label
			// and logs the raw values.
			out += name + ", x=" + new BigDecimal(o.getX()).toString() + ", y=" + new BigDecimal(o.getY()).toString(); 
		}
		catch (RuntimeException exc) {
			out += name;
			D.severe(exc.toString() + "\n o.x=" + o.getX() + ", o.y=" + o.getY() + ", name=" + name);
		}
		if (o instanceof Sprite) {
			Sprite sprite = (Sprite)o;
			out += ", width="  + sprite.getWidth() + ", height=" + sprite.getHeight();
		}
		if (o.getPivotX() != 0 || o.getPivotY() != 0) {
			out += ", pivotX=" + o.getPivotX() + ", pivotY=" + o.getPivotY();			
		}		
		// rotation is in radians, printed in degrees
		if (!Float.isNaN(o.getRotation()) && o.getRotation() != 0) out += ", angle=" + o.getRotation() * 180 / Math.PI;
		if (o instanceof Actor2d) out += ", actor.z=" + ((Actor2d)o).getZ();
		if (!Float.isNaN(o.pseudoZ)) out += ", pseudoZ=" + o.pseudoZ;
		if (o instanceof Sprite) {
		}
		if (o instanceof RsBox) {
			RsBox box = (RsBox)o;
			out += ", size: " + box.getWidth() + ", " + box.getHeight();
		}
		if (o instanceof MovieClip) {
			MovieClip mc = (MovieClip)o;
			out += ", currentFrame=" + mc.getCurrentFrame() + ", numFrames=" + mc.getNumFrames();
		}
		if (o.getAlpha() != 1) out += ", alpha=" + o.getAlpha();
		
		float sx = o.getScaleX();
		float sy = o.getScaleY();
		// A non-unit scale goes on its own line with the same indent, so one object can take two
		// lines.
		if (sx != 1 || sy != 1) out += "\n" + indent + "scaleX=" + sx + ", scaleY=" + sy;
		
		out += "\n";
		// Children are appended depth-first in container order, each one indent level deeper.
		if (o instanceof DisplayObjectContainer) {
			DisplayObjectContainer  container = (DisplayObjectContainer)o;
			Iterator<DisplayObject> iter = container.children.iterator();
			while (iter.hasNext()) out += deepFormat(iter.next(), indent + "  ", limit + 1);			
		}
		return out;
	}
	
}
