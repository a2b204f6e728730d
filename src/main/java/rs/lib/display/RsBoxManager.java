package rs.lib.display;

/**
 * The box registry of a stage. Boxes lay themselves out in the stage's transform pass, so
 * there is nothing here to release yet.
 */
public class RsBoxManager {
    public void dispose() {
    }
}
