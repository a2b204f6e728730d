package rs.lib;

/**
 * Directions of an actor: 1 right, 2 left, 3 away from the viewer, 4 towards the viewer.
 */
public class RsDirection {
    /** 1 for right and away, -1 for left and towards. */
    public static int getSign(int direction) {
        return direction == 1 || direction == 3 ? 1 : -1;
    }
}
