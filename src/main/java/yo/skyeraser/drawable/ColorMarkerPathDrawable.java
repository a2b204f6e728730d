/*
 * Records a marker stroke twice: as a Path for drawing and as a queue of integer points, which it
 * later turns into pixel positions inside a given rectangle. addPoint feeds both the Path and the
 * history; draw renders the first point and, once there are at least two points, the whole path
 * shifted by the offsets. getPathPoints drains the history from the front, keeps only points
 * inside the bound rectangle and fills the gaps between consecutive recorded points with points
 * spaced by the calculation step, all made relative to the rectangle's top-left corner. Because it
 * drains the history, a second call without new points returns an empty list, while the Path stays
 * until reset.
 */
package yo.skyeraser.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import yo.skyeraser.utils.Logger;

public class ColorMarkerPathDrawable extends Drawable {
    public static final String LOG_TAG = "ColorMarkerPathDrawable";
    private final Paint myFirstPointPaint;
    private Paint myPaint;
    private Path myPath;

    private boolean myPathStarted;
    private Point myFirstPoint;

    /**
     * Spacing in pixels between interpolated points; it must be positive, since
     * calculatePathPoints divides the segment length by it.
     */
    private int myPathCalculationStep = 1;

    private Matrix myInvertedMatrix;
    private int myHorizontalOffset;
    private int myVerticalOffset;

    private Rect myPointFilterRect;
    private int myMinimumPointDistance;

    /**
     * Points in the order they were added, truncated to int; getPathPoints consumes it from the
     * front.
     */
    private ArrayDeque<Point> myPathHistory;

    public ColorMarkerPathDrawable() {
        myPaint = new Paint();
        myPath = new Path();

        myPaint.setAntiAlias(false);
        myPaint.setColor(Color.GREEN);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(0);

        myFirstPointPaint = new Paint();

        myFirstPointPaint.setColor(Color.GREEN);
        myFirstPointPaint.setStyle(Paint.Style.STROKE);
        myFirstPointPaint.setStrokeWidth(1);

        myPathHistory = new ArrayDeque<Point>();
    }

    @Override
    public void draw(Canvas canvas) {
        // Offsets shift stored coordinates into canvas space. The first point is drawn on its own
        // so a single tap is visible.
        if (myFirstPoint != null) {
            canvas.drawPoint(
                    myFirstPoint.x - myHorizontalOffset,
                    myFirstPoint.y - myVerticalOffset,
                    myFirstPointPaint
            );

            // The shared Path is moved by the offsets for drawing and moved back straight after,
            // so the stored coordinates stay unchanged. Once getPathPoints has drained the history
            // this branch is skipped and only the first point shows.
            if (myPathHistory.size() > 1) {
                myPath.offset(-myHorizontalOffset, -myVerticalOffset);
                canvas.drawPath(myPath, myPaint);
                myPath.offset(myHorizontalOffset, myVerticalOffset);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public void addPoint(float x, float y) {
        // When a filter rectangle is set, points outside it are dropped from both the path and the
        // history.
        if (myPointFilterRect != null && !myPointFilterRect.contains(((int)x), (int)y)) {
            Logger.v(LOG_TAG, "addPoint: skipping. Not in rect");
            return;
        }

        // The first accepted point starts the path and later points extend it with straight
        // segments. The path keeps float coordinates, while the history keeps truncated ints.
        if (!myPathStarted) {
            myFirstPoint = new Point(((int)x), (int)y);
            myPath.moveTo(x, y);
            myPathStarted = true;
        } else {
            myPath.lineTo(x, y);
        }
        myPathHistory.add(new Point(((int)x), (int)y));
    }

    public void reset() {
        myPath.reset();
        myPathHistory.clear();
        myFirstPoint = null;
        myPathStarted = false;
    }

    public Paint getPaint() {
        return myPaint;
    }

    public Path getPath() {
        return myPath;
    }

    public Deque<Point> getPathHistory() {
        return myPathHistory;
    }

    /**
     * Removes points from the front of the history until it finds one that lies inside rect and,
     * made relative to rect, is not already in existingPoints; it returns that point, or null once
     * the history is empty. Point equality compares x and y.
     */
    private Point getNextVisiblePoint(Rect rect, List<Point> existingPoints) {
        Deque<Point> pathPoints = getPathHistory();
        Point point = null;

        while ((point = pathPoints.pollFirst()) != null) {
            if (!rect.contains(point.x, point.y)) {
                Logger.v(LOG_TAG, "getNextVisiblePoint: %s skipping cause out of rect", point);
                continue;
            }

            Point relativePoint = new Point(point.x - rect.left, point.y - rect.top);
            if (existingPoints.contains(relativePoint)) {
                Logger.v(LOG_TAG, "getNextVisiblePoint: skipping %s cause already have such point", point);
                continue;
            }

            return point;
        }

        return point;
    }

    public List<Point> getPathPoints(Rect boundRect) {
        Logger.v(LOG_TAG, "getPathPoints: path size=%d", getPathHistory().size());

        ArrayList<Point> result = new ArrayList<Point>();
        Deque<Point> pathHistory = getPathHistory();
        Point prevPoint, nextPoint;
        prevPoint = null;

        while ((prevPoint = getNextVisiblePoint(boundRect, result)) != null) {
            Logger.v(LOG_TAG, "getPathPoints: processing point %s", prevPoint);

            result.add(new Point(prevPoint.x - boundRect.left, prevPoint.y - boundRect.top));

            // The following recorded point is only peeked, so the next getNextVisiblePoint call
            // still returns it. It may lie outside the rectangle, in which case only the
            // interpolated points that fall inside are kept.
            nextPoint = pathHistory.peekFirst();

            // Unlike recorded points, interpolated points are added without checking the result
            // list for duplicates.
            if (nextPoint != null) {
                List<Point> pathPoints = calculatePathPoints(prevPoint, nextPoint);

                int sum = 0;
                for (int i = 0; i < pathPoints.size(); i++) {
                    Point pathPoint = pathPoints.get(i);
                    if (boundRect.contains(pathPoint.x, pathPoint.y)) {
                        sum++;
                        Logger.v(LOG_TAG, "getPathPoints: adding subpoint %s", pathPoint);
                        result.add(new Point(pathPoint.x - boundRect.left, pathPoint.y - boundRect.top));
                    }
                }
                Logger.v(LOG_TAG, "getPathPoints: added %d subpoints", sum);
            }
        }
        Logger.v(LOG_TAG, "getPathPoints: result size=%d", result.size());
        return result;
    }

    /**
     * Returns points strictly between the two ends, at multiples of the step along the line,
     * truncated to int; both ends are excluded. From (0,0) to (3,4), with distance 5 and step 1,
     * offsets 1 to 4 give (0,0), (1,1), (1,2), (2,3), and offset 5 is skipped because it reaches
     * the end. Identical ends give distance 0 and no points.
     */
    private List<Point> calculatePathPoints(Point lastPoint, Point point) {
        ArrayList<Point> result = new ArrayList<Point>();
        float step = myPathCalculationStep;
        float distance = (float)calculateDistance(lastPoint, point);
        int possibleSteps = (int)(distance / step);

        for (int i = 0; i < possibleSteps; i++) {
            float offset = (i + 1) * step;
            if (offset >= distance) {
                continue;
            }
            float pathPointX = lastPoint.x + offset / distance * (point.x - lastPoint.x);
            float pathPointY = lastPoint.y + offset / distance * (point.y - lastPoint.y);
            result.add(new Point((int)pathPointX, (int)pathPointY));
        }
        return result;
    }

    private double calculateDistance(int x1, int y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    private double calculateDistance(Point relativePoint, Point point2) {
        return calculateDistance(relativePoint.x, relativePoint.y, point2.x, point2.y);
    }

    public void setPathCalculationStep(int pathCalculationStep) {
        myPathCalculationStep = pathCalculationStep;
    }

    public void setMinimumPointDistance(int minimumPointDistance) {
        myMinimumPointDistance = minimumPointDistance;
    }

    public void setStrokeWidth(float strokeWidth) {
        myPaint.setStrokeWidth(strokeWidth);
    }

    public void setInvertedMatrix(Matrix invertedMatrix) {
        myInvertedMatrix = invertedMatrix;
    }

    public void setOffsets(int horizontalOffset, int verticalOffset) {
        myHorizontalOffset = horizontalOffset;
        myVerticalOffset = verticalOffset;
    }

    /**
     * Null turns off the filtering in addPoint.
     */
    public void setPointFilterRect(Rect pointFilterRect) {
        myPointFilterRect = pointFilterRect;
    }
}
