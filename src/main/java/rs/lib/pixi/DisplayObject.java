/*
 * Node of a 2D scene graph that holds local position, scale, rotation, pivot, alpha, visibility,
 * clip rectangle and color transform. World values are computed lazily. Setters set this object's
 * out-of-date flags, and the matching getters recompute from the parent chain through the parent's
 * own getters, so a read pulls fresh values up the tree. Each object is bound to the thread that
 * created it: that thread must have a registered thread controller, and mismatched threads are
 * reported. Lifecycle signals are created only when first requested, and each is dispatched only
 * if it exists.
 */
package rs.lib.pixi;

import android.opengl.GLES20;
import android.os.Looper;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.display.DisplayTrace;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

public class DisplayObject {
    /**
     * Threshold under which a setter treats the new value as unchanged and skips invalidation.
     * setX(5f) when x is already 5f returns early.
     */
    protected static final float EPS = 1E-8f;
    public String name;
    public float distance = Float.NaN;
    public float pseudoZ = Float.NaN;
    public Rectangle myClipRect;
    public DisplayObject mask;
    protected boolean myIsDisposed = false;
    /**
     * parent container, null if object is not added
     */
    public DisplayObjectContainer parent = null;
    /**
     * reference to Stage. null outside of stage hierarchy
     */
    public Stage stage = null;
    public Rectangle hitArea = null;
    public boolean buttonMode = false;
    /** Whether touches are routed to this object; only containers get them. */
    protected boolean myInteractive = false;
    /**
     * @defaultValue GLES20.GL_EQUAL
     */
    public int maskStencilFunction = GLES20.GL_EQUAL;
    private float myScaleX = 1;
    private float myScaleY = 1;
    private float myRotation = 0;
    private float myX;
    private float myY;
    private float myPivotX;
    private float myPivotY;
    protected float myAlpha = 1;
    private boolean myIsVisible = true;
    protected boolean myRenderable = false;
    private boolean myWorldVisible = true;
    /**
     * Out-of-date flags start true, so the first read of each world value computes it.
     */
    protected boolean myWorldVisibleOutOfDate = true;
    private Rectangle myWorldClipRect = new Rectangle(0, 0, 0, 0);
    protected boolean myWorldClipRectOutOfDate = true;
    private float[] myCustomTransform = null;
    /**
     * Nine floats. Entries 0 to 2 hold the first row (a, b, tx) and entries 3 to 5 the second row
     * (d, e, ty), as used by updateWorldTransform.
     */
    protected final float[] myWorldTransform = Util.createMat3x3();
    protected boolean myWorldTransformOutOfDate = true;
    private float myWorldAlpha = 1;
    protected boolean myWorldAlphaOutOfDate = true;

    protected boolean myUpdateIsEnable = false;

    private Signal onAdded;
    private Signal onAddedToStage;
    private Signal onRemoved;
    private Signal onRemovedFromStage;
    /**
     * signal is dispatched when object world transform is updated
     */
    private Signal onWorldTransformChange;

    protected int myColor = 0;
    /**
     * 4x2 color transform. null if isn't used
     */
    protected float[] myColorTransform;

    /**
     * composite updatedColor over all hierarchy
     */
    protected float[] myCompositeColorTransform;
    protected boolean myColorTransformInvalid = false;

    /**
     * thread that creates and updates the object
     */
    public Thread thread = Thread.currentThread();
    private IThreadController myThreadController;

    /**
     * Static, so the bad-thread report in updateTransform is logged once per process, not once per
     * object.
     */
    private static boolean ourReported = false;

    /**
     * Throws unless RsThreadManager knows a controller for the creating thread. In beta builds it
     * also refuses the Android main thread.
     */
    public DisplayObject() {
        myThreadController = RsThreadManager.getThreadController(Thread.currentThread());
        if (myThreadController == null) {
            throw new RuntimeException("ThreadController not found for current thread=" + Thread.currentThread());
        }
        if (D.beta) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                throw new RuntimeException("PIXI.DisplayObject created on main thread");
            }
        }
    }

    /**
     * Repeated calls return at once. The object is detached from its parent before the doDispose
     * hook runs, and thread is cleared last.
     */
    public void dispose() {
        if (myIsDisposed) return;
        myIsDisposed = true;
        if (parent != null) {
            parent.removeChild(this);
        }
        doDispose();
        thread = null;
    }

    protected void doDispose() {
    }

    /**
     * Logs a stack trace when called from a thread other than the creator, unless the controller
     * is disposing. Subclass work in doUpdateTransform runs only when myUpdateIsEnable is set.
     */
    protected void updateTransform() {
        if (!ourReported && thread != Thread.currentThread() && !getThreadController().isDisposing()) {
            ourReported = true;
            D.severeStackTrace("DisplayObject.updateTransform() bad thread=" + Thread.currentThread() + ", myThread=" + thread + ", disposed=" + myIsDisposed +
                ", this...\n" + DisplayTrace.format(this));
        }

        if (myUpdateIsEnable) {
            doUpdateTransform();
        }
    }


    /**
     * Without a hitArea the result is false. x and y are compared in the same space as hitArea.
     */
    public boolean hitTest(float x, float y) {
        return hitArea != null && hitArea.containsCoords(x, y);
    }

    public void setVisible(boolean visible) {
        if (myIsVisible == visible) return;
        myIsVisible = visible;
        invalidateWorldVisible();
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setInteractive(boolean interactive) {
        myInteractive = interactive;
    }

    public boolean isInteractive() {
        return myInteractive;
    }

    /**
     * world visibility considering all parent's containers
     */
    public boolean isWorldVisible() {
        if (myWorldVisibleOutOfDate)
            updateWorldVisible();
        return myWorldVisible;
    }


    public float[] getWorldTransform() {
        if (myWorldTransformOutOfDate)
            updateWorldTransform();
        return myWorldTransform;
    }

    public float getWorldAlpha() {
        if (myWorldAlphaOutOfDate)
            updateWorldAlpha();
        return myWorldAlpha;
    }

    /**
     * override to carry out actions when object is added to stage. remember to remove listeners back when removed
     */
    protected void doStageAdded() {
    }

    /**
     * override to carry out actions when object is removed from stage.
     */
    protected void doStageRemoved() {
    }


    /**
     * On add, stage is assigned before doStageAdded and the signal, so both see it. On remove, the
     * signal and doStageRemoved run while stage is still set, and it is cleared afterwards.
     * Setting the same stage again does nothing.
     */
    protected void setStage(Stage stage) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread() && !getThreadController().isDisposing()) {
            D.severeStackTrace("DisplayObject.setStage() bad thread=" + Thread.currentThread() + ", myThread=" + thread);
        }
        if (this.stage == stage) return;
        if (stage != null) {
            this.stage = stage;
            doStageAdded();
            if (onAddedToStage != null)
                onAddedToStage.dispatch(null);
        } else {
            if (onRemovedFromStage != null) {
                onRemovedFromStage.dispatch(null);
            }
            doStageRemoved();
            this.stage = null;
        }
    }

    public IThreadController getThreadController() {
        return myThreadController;
    }

    public void setX(float x) {
        if (Math.abs(x - myX) < EPS) {
            return;
        }

        myX = x;
        invalidateWorldTransform();
    }

    public float getX() {
        return myX;
    }

    public void setY(float y) {
        if (Math.abs(y - myY) < EPS) {
            return;
        }

        myY = y;
        invalidateWorldTransform();
    }

    public float getY() {
        return myY;
    }

    public void setScaleX(float scaleX) {
        if (Math.abs(scaleX - myScaleX) < EPS) {
            return;
        }

        myScaleX = scaleX;
        invalidateWorldTransform();
    }

    /**
     * horizontal scale, 1 - normal
     */
    public float getScaleX() {
        return myScaleX;
    }

    public void setScaleY(float scaleY) {
        if (Math.abs(scaleY - myScaleY) < EPS) {
            return;
        }

        myScaleY = scaleY;
        invalidateWorldTransform();
    }

    public float getScaleY() {
        return myScaleY;
    }

    /**
     * horizontal pivot. in position units
     */
    public void setPivotX(float pivotX) {
        if (Math.abs(pivotX - myPivotX) < EPS) {
            return;
        }

        myPivotX = pivotX;
        invalidateWorldTransform();
    }

    public float getPivotX() {
        return myPivotX;
    }

    public void setPivotY(float pivotY) {
        if (Math.abs(pivotY - myPivotY) < EPS) {
            return;
        }

        myPivotY = pivotY;
        invalidateWorldTransform();
    }

    public float getPivotY() {
        return myPivotY;
    }

    /**
     * rotation in radians
     */
    public void setRotation(float rotation) {
        if (Math.abs(rotation - myRotation) < EPS) {
            return;
        }

        myRotation = rotation;
        invalidateWorldTransform();
    }

    public float getRotation() {
        return myRotation;
    }

    public void setClipRect(Rectangle clipRect) {
        myClipRect = clipRect;
        invalidateWorldClipRect();
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public Rectangle getWorldClipRect() {
        if (myWorldClipRectOutOfDate)
            updateWorldClipRect();
        return myWorldClipRect;
    }


    /**
     * Marks the clip rectangle stale as well, because a world clip rectangle comes from the local
     * clip mapped through the world transform.
     */
    protected final void invalidateWorldTransform() {
        invalidateWorldTransform(false);
    }

    protected void invalidateWorldTransform(boolean skipText) {
        myWorldTransformOutOfDate = true;
        myWorldClipRectOutOfDate = true;

    }

    protected void invalidateWorldAlpha() {
        myWorldAlphaOutOfDate = true;
    }

    protected void invalidateWorldClipRect() {
        myWorldClipRectOutOfDate = true;
    }

    protected void invalidateWorldVisible() {
        myWorldVisibleOutOfDate = true;
    }

    /**
     * Multiplies down the parent chain: alpha 0.5 under a parent with world alpha 0.8 gives 0.4.
     * Without a parent it is the object's own alpha.
     */
    protected void updateWorldAlpha() {
        if (!myWorldAlphaOutOfDate) {
            return;
        }

        if (parent != null) {
            myWorldAlpha = myAlpha * parent.getWorldAlpha();
        }
        else {
            myWorldAlpha = myAlpha;
        }

        myWorldAlphaOutOfDate = false;
    }

    protected void updateWorldTransform() {
        // A root object gets the identity matrix.
        if (parent == null) {
            myWorldTransform[0] = 1;
            myWorldTransform[1] = 0;
            myWorldTransform[2] = 0;
            myWorldTransform[3] = 0;
            myWorldTransform[4] = 1;
            myWorldTransform[5] = 0;
            myWorldTransform[6] = 0;
            myWorldTransform[7] = 0;
            myWorldTransform[8] = 1;
        }
        else {
            float[] pt = parent.getWorldTransform();
            float pa = pt[0];
            float pb = pt[1];
            float pc = pt[2];
            float pd = pt[3];
            float pe = pt[4];
            float pf = pt[5];
            float la, lb, lc, ld, le, lf;

            // A custom transform replaces the local matrix built from position, scale, rotation
            // and pivot. Its first six entries use the same layout as myWorldTransform.
            if (myCustomTransform != null) {
                la = myCustomTransform[0];
                lb = myCustomTransform[1];
                lc = myCustomTransform[2];
                ld = myCustomTransform[3];
                le = myCustomTransform[4];
                lf = myCustomTransform[5];
            }
            else {

                float cos = 1;
                float sin = 0;
                if (myRotation != 0) {
                    sin = (float)Math.sin(myRotation);
                    cos = (float)Math.cos(myRotation);
                }

                // Builds the local matrix so that the pivot point lands on (x, y). With no
                // rotation, scale 2, pivotX 10 and x 100: la is 2 and lc is 100 - 20 = 80, so the
                // pivot maps to 2*10 + 80 = 100.
                la = cos * myScaleX;
                lb = -sin * myScaleY;
                lc = myX - myPivotX * la - myPivotY * lb;
                ld = sin * myScaleX;
                le = cos * myScaleY;
                lf = myY - myPivotY * le - myPivotX * ld;

            }

            // World equals parent times local, using the top two rows of each matrix.
            myWorldTransform[0] = pa * la + pb * ld;
            myWorldTransform[1] = pa * lb + pb * le;
            myWorldTransform[2] = pa * lc + pb * lf + pc;
            myWorldTransform[3] = pd * la + pe * ld;
            myWorldTransform[4] = pd * lb + pe * le;
            myWorldTransform[5] = pd * lc + pe * lf + pf;

            myWorldTransformOutOfDate = false;

            // Listeners are told after the new matrix and the cleared flag are in place.
            if (onWorldTransformChange != null) {
                onWorldTransformChange.dispatch(null);
            }
        }
    }

    /**
     * With a parent clip of positive area, the object either inherits it or intersects it with its
     * own clip mapped to global space. With a parent area of zero or less, only the object's own
     * clip is used. If neither exists, the rectangle is all zeros, which descendants treat as no
     * clip.
     */
    protected void updateWorldClipRect() {
        if (myWorldClipRectOutOfDate) {
            if (parent != null) {
                Rectangle parentRect = parent.getWorldClipRect();
                if (parentRect.area() > 0) {
                    if (myClipRect == null) {
                        myWorldClipRect.x = parentRect.x;
                        myWorldClipRect.y = parentRect.y;
                        myWorldClipRect.width = parentRect.width;
                        myWorldClipRect.height = parentRect.height;
                    }
                    else {
                        DisplayUtil.rectLocalToGlobal(this, myClipRect, myWorldClipRect);
                        // Intersection example: parent (0,0,100,100) and own global
                        // (50,50,100,100) give left 50, top 50, right 100, bottom 100, so the
                        // result is (50,50,50,50).
                        float left = Math.max(parentRect.x, myWorldClipRect.x);
                        float top = Math.max(parentRect.y, myWorldClipRect.y);
                        float right = Math.min(parentRect.x + parentRect.width, myWorldClipRect.x + myWorldClipRect.width);
                        float bottom = Math.min(parentRect.y + parentRect.height, myWorldClipRect.y + myWorldClipRect.height);

                        myWorldClipRect.x = left;
                        myWorldClipRect.y = top;
                        myWorldClipRect.width = right - left;
                        myWorldClipRect.height = bottom - top;
                    }
                }
                else if (myClipRect != null) {
                    DisplayUtil.rectLocalToGlobal(this, myClipRect, myWorldClipRect);
                }
                else {
                    myWorldClipRect.x = 0;
                    myWorldClipRect.y = 0;
                    myWorldClipRect.width = 0;
                    myWorldClipRect.height = 0;
                }
            }
            myWorldClipRectOutOfDate = false;
        }
    }


    /**
     * The object is world-visible only if it and every ancestor are visible.
     */
    protected void updateWorldVisible() {
        if (!myWorldVisibleOutOfDate) {
            return;
        }

        if (parent != null) {
            myWorldVisible = myIsVisible && parent.isWorldVisible();
        }
        else {
            myWorldVisible = myIsVisible;
        }

        myWorldVisibleOutOfDate = false;
    }

    protected void doUpdateTransform() {
    }

    public void setCustomTransform(float[] customTransform) {
        myCustomTransform = customTransform;
        customTransformUpdated();
    }

    public float[] getCustomTransform() {
        return myCustomTransform;
    }

    /**
     * Call this after editing the array returned by getCustomTransform in place, so the world
     * matrix is rebuilt.
     */
    public void customTransformUpdated() {
        invalidateWorldTransform();
    }

    public void dragged() {
    }

    public void setAlpha(float alpha) {
        if (Math.abs(alpha - myAlpha) < EPS) {
            return;
        }

        myAlpha = alpha;
        invalidateWorldAlpha();
    }

    public float getAlpha() {
        return myAlpha;
    }

    public int getColor() {
        return myColor;
    }

    /**
     * Skips the work when the color is unchanged. Otherwise it fills the object's color vector
     * with 0,0,0,1 followed by the channel values divided by 255: 0xFF8000 gives 1, about 0.502,
     * and 0, then a trailing 0.
     */
    public void setColor(int color) {
        if (myColor != color) {
            myColor = color;

            float[] ctv = requestColorTransform();
            ctv[0] = 0;
            ctv[1] = 0;
            ctv[2] = 0;
            ctv[3] = 1f;
            ctv[4] = ((myColor >> 16) & 0xff) / 255f;
            ctv[5] = ((myColor >> 8) & 0xff) / 255f;
            ctv[6] = (myColor & 0xff) / 255f;
            ctv[7] = 0;

            updateColorTransform();
        }
    }

    /**
     * gives naturally looking color change. 0 color results to black, white - to normal color
     */
    public void setColorLight(int color) {

        float[] ctv = requestColorTransform();

        CtvUtil.colorLightTransform(ctv, color);

        updateColorTransform();
    }

    /**
     * Null removes the transform. Otherwise the values are written into the object's own vector,
     * which is created if needed, so the caller's array reference is not kept.
     */
    public void setColorTransform(float[] value) {
        if (value == null) {
            myColorTransform = null;
        }
        else {
            if (myColorTransform == null) {
                myColorTransform = CtvUtil.createVector();
            }

            CtvUtil.copy(value, myColorTransform);
        }

        updateColorTransform();
    }

    /**
     * use to batch color transform changes. NOTE: dont forget to call applyColorTransform() or object wont be updated
     */
    public void invalidateColorTransform() {
        myColorTransformInvalid = true;
    }

    public void applyColorTransform() {
        updateColorTransform();
    }

    /**
     * Empty hook here. Each color setter ends by calling it, so subclasses apply the new transform
     * in this method.
     */
    public void updateColorTransform() {
    }

    public float[] getColorTransform() {
        return myColorTransform;
    }

    public float[] getCompositeColorTransform() {
        return myCompositeColorTransform;
    }

    /**
     * Creates the vector on first use, so setColor and setColorLight always have an array to write
     * into.
     */
    public float[] requestColorTransform() {
        if (myColorTransform == null)
            myColorTransform = CtvUtil.createVector();
        return myColorTransform;
    }


    public Signal getOnAdded() {
        if (onAdded == null) {
            onAdded = new Signal();
        }
        return onAdded;
    }

    /**
     * For a Sprite whose texture's base is not registered with its TextureManager, this throws in
     * beta builds. The doAdded hook then runs before the onAdded signal.
     */
    public void afterAdded() {
        if (this instanceof Sprite) {
            Sprite sprite = (Sprite)this;
            if (sprite.getTexture() != null) {
                BaseTexture texture = sprite.getTexture().getBaseTexture();

                boolean isRegistered = texture.getTextureManager().debugIsTextureRegistered(texture);
                if (!isRegistered && D.beta) {
                    throw new RuntimeException("texture is not registered, texture.path=" + texture.getPath() + ", disposed=" + texture.isDisposed());
                }
            }
        }

        doAdded();
        if (onAdded != null) {
            onAdded.dispatch(null);
        }
    }

    public Signal getOnRemoved() {
        if (onRemoved == null) {
            onRemoved = new Signal();
        }
        return onRemoved;
    }

    public Signal getOnWorldTransformChange() {
        if (onWorldTransformChange == null) {
            onWorldTransformChange = new Signal();
        }
        return onWorldTransformChange;
    }

    /**
     * The doRemoved hook runs before the onRemoved signal, the same order afterAdded uses.
     */
    public void afterRemoved() {
        doRemoved();
        if (onRemoved != null) {
            onRemoved.dispatch(null);
        }
    }

    protected void doAdded() {
    }

    protected void doRemoved() {
    }


    public Signal getOnAddedToStage() {
        if (onAddedToStage == null) {
            onAddedToStage = new Signal();
        }
        return onAddedToStage;
    }

    public Signal getOnRemovedFromStage() {
        if (onRemovedFromStage == null) {
            onRemovedFromStage = new Signal();
        }
        return onRemovedFromStage;
    }
}
