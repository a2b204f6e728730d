/*
 * Maps points and rectangles between a display object's local space and the stage through its
 * world transform, and adds or removes a child by a flag. The transform is a float array t where
 * stage x is t[0]*x + t[1]*y + t[2] and stage y is t[3]*x + t[4]*y + t[5].
 */
package rs.lib.display;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.pixi.Rectangle;

/**
 * Converts coordinates between a display object and the stage, and nests objects.
 */
public class DisplayUtil {
    public static Point localToGlobal(DisplayObject dob, Point p) {
        return localToGlobal(dob, p, new Point());
    }

    /** out may be p. */
    public static Point localToGlobal(DisplayObject dob, Point p, Point out) {
        float[] t = dob.getWorldTransform();
        // Both input coordinates are read before out is written, which is what lets out be the
        // same point as p.
        float x = p.x;
        float y = p.y;
        out.x = t[0] * x + t[1] * y + t[2];
        out.y = t[3] * x + t[4] * y + t[5];
        return out;
    }

    public static Point globalToLocal(DisplayObject dob, Point p) {
        return globalToLocal(dob, p, new Point());
    }

    /** out may be p. */
    public static Point globalToLocal(DisplayObject dob, Point p, Point out) {
        float[] t = dob.getWorldTransform();
        // Removes the translation first, then applies the inverse of the 2x2 part. With a scale of
        // 2 and an x offset of 10, stage x 30 gives (2 * 20) / 4 = 10.
        float x = p.x - t[2];
        float y = p.y - t[5];
        float det = t[0] * t[4] - t[1] * t[3];
        out.x = (t[4] * x - t[1] * y) / det;
        out.y = (t[0] * y - t[3] * x) / det;
        return out;
    }

    /** The stage-aligned bounds of the rectangle's four corners. */
    public static void rectLocalToGlobal(DisplayObject dob, Rectangle r, Rectangle out) {
        float[] t = dob.getWorldTransform();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // All four corners are transformed, i = 0 to 3 giving top-left, top-right, bottom-right
        // and bottom-left, because under rotation any of them can be the extreme. A local 10 by 20
        // rectangle at 0,0 turned 90 degrees gives a 20 by 10 box.
        for (int i = 0; i < 4; i++) {
            float x = r.x + (i == 1 || i == 2 ? r.width : 0);
            float y = r.y + (i >= 2 ? r.height : 0);
            float gx = t[0] * x + t[1] * y + t[2];
            float gy = t[3] * x + t[4] * y + t[5];
            minX = Math.min(minX, gx);
            minY = Math.min(minY, gy);
            maxX = Math.max(maxX, gx);
            maxY = Math.max(maxY, gy);
        }
        out.x = minX;
        out.y = minY;
        out.width = maxX - minX;
        out.height = maxY - minY;
    }

    /** Adds the child to the container when nested is true, removes it when false. */
    public static void nest(DisplayObjectContainer container, DisplayObject child, boolean nested) {
        // Checking the parent first makes a repeated call with the same flag do nothing, and
        // removal happens only when this container is the parent.
        if (nested && child.parent != container) {
            container.addChild(child);
        } else if (!nested && child.parent == container) {
            container.removeChild(child);
        }
    }
}
