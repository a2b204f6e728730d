package rs.lib.pixi;

/**
 * A display object that draws itself with its own GL calls. RenderCache calls doInit() once per
 * GL context through PixiRenderer.initializeRenderable(), then render() each frame.
 */
public abstract class CustomRenderable extends DisplayObject {
    protected abstract void doInit();

    /** Draws with the given projection; RenderCache sets its own GL state again afterwards. */
    protected abstract void render(float[] projection);
}
