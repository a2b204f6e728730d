package yo.skyeraser.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import yo.skyeraser.core.editor.LayersCoordinator;

/**
 * Move helper is responsible for handling moving gestures
 */
public class TouchMoveHelper {

    public static final String LOG_TAG = "TouchMoveHelper";
    //the matrix which is used to transform scale image
    private final Matrix positionMatrix;
    //temporary matrix to hold new transformations
    private Matrix tempPositionMatrix = new Matrix();
    //array, which is used to get matrix info. Used to avoid allocations
    private float[] matrixBuffer = new float[9];
    //the image is being moved right at the moment, or not
    private boolean inProgress = false;

    private final LayersCoordinator layersCoordinator;

    public TouchMoveHelper(Matrix positionMatrix, LayersCoordinator layersCoordinator) {
        this.positionMatrix = positionMatrix;
        this.layersCoordinator = layersCoordinator;
    }

    //the previous point with the latest index. Used to calculate movement
    private float lastX;
    private float lastY;

    //currently tracked pointer id. Can be changed if that pointer goes up and another pointer stays the latest
    private int primaryPointerId = MotionEvent.INVALID_POINTER_ID;

    private Point previousPrimaryPoint;

    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = true;

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember where we started pointer 0 (we'll want to move with it)
                /*
                 * No need to handle possibility
                 * of invalid pointer here, since we are sure that first pointer is active
                 */
                primaryPointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                inProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // While paused, moves are reported as unhandled and lastX/lastY are left alone;
                // resume re-reads them.
                if (!inProgress) {
                    eventHandled = false;
                    break;
                }
                // Find the index of the active pointer
                final int currentPointerIndex = event.findPointerIndex(primaryPointerId);

                // Calculate the distance moved
                float currentX = event.getX(currentPointerIndex);
                float currentY = event.getY(currentPointerIndex);
                // The delta is taken from the previous move, not from ACTION_DOWN, so each event
                // applies only its increment.
                float dx = event.getX(currentPointerIndex) - lastX;
                float dy = event.getY(currentPointerIndex) - lastY;

                //translate an image
                tempPositionMatrix.reset();
                tempPositionMatrix.postTranslate(dx, dy);

                Matrix correctMoveMatrix;
                // The coordinator may replace the translation with a corrected one, or return null
                // to reject the move.
                if ((correctMoveMatrix = layersCoordinator.getCorrectMoveMatrix(tempPositionMatrix)) != null) {
                    positionMatrix.postConcat(correctMoveMatrix);
                    // The returned matrix becomes the scratch matrix, so it is reset and
                    // overwritten on the next move.
                    tempPositionMatrix = correctMoveMatrix;
                } else {
                    //move was not applied
                    lastX = currentX;
                    lastY = currentY;
                    eventHandled = false;
                    break;
                }
                tempPositionMatrix.getValues(matrixBuffer);

                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // This returns false even though pointer tracking was updated.
                handlePointerUp(event);
                eventHandled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // UP and CANCEL end the gesture, and the event is reported as handled.
                reset();
                break;
            default:
                eventHandled = false;
                break;
        }
        return eventHandled;
    }

    /**
     * This is the distance between pointers 0 and 1, so the event must carry at least two
     * pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        //noinspection SuspiciousNameCombination
        return (float) Math.sqrt(x * x + y * y);
    }

    private void handlePointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        // Pointer indices can shift when a pointer lifts, so the primary pointer is always looked
        // up by id.
        if (pointerId == primaryPointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            previousPrimaryPoint = new Point();
            previousPrimaryPoint.set((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
            // During ACTION_POINTER_UP the lifted pointer is still in the event, so the other of
            // indices 0 and 1 takes over.
            primaryPointerId = pointerIndex == 0 ? event.getPointerId(1) : event.getPointerId(0);
            final int newPointerIndex = event.findPointerIndex(primaryPointerId);
            // Restarting from the new pointer's own position keeps its first move from jumping by
            // the gap between the two fingers.
            lastX = event.getX(newPointerIndex);
            lastY = event.getY(newPointerIndex);
            Logger.v(LOG_TAG, "handlePointerUp: switching to pointer %d, lastX=%f, lastY=%f", newPointerIndex, lastX, lastY);
        } else {
            final int primaryPointerIndex = event.findPointerIndex(primaryPointerId);
            lastX = event.getX(primaryPointerIndex);
            lastY = event.getY(primaryPointerIndex);
        }
    }

    /**
     * Re-reading the position before re-enabling keeps the first move after a pause from including
     * motion made while paused.
     */
    public void resume(MotionEvent event) {
        Logger.v(LOG_TAG, "resume: event=%s", event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP) {
            handlePointerUp(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int pointerIndex = event.findPointerIndex(primaryPointerId);
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
        }
        inProgress = true;
    }

    /**
     * The pointer id and last position are kept, so resume can continue the same gesture.
     */
    public void pause() {
        Logger.v(LOG_TAG, "pause");
        inProgress = false;
    }

    public void reset() {
        inProgress = false;
        lastX = 0;
        lastY = 0;
        // This equals -1, the initial value.
        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
        previousPrimaryPoint = null;
    }

    public boolean isInProgress() {
        return inProgress;
    }

}
