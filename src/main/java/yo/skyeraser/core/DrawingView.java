/*
 * Shows a photo and lets the user paint a mask over it with finger strokes, pan and zoom it with
 * two fingers, set a horizon row, erase sky colours and run a colour-kill step off the UI thread.
 * Touch points are mapped through the inverse view matrix into layout space, saved as paths in the
 * undo holder or the colour-killer holder on finger up, and buildEditorCache then composites photo
 * plus mask into an off-screen bitmap that onDraw draws through the view matrix. The mask buffer,
 * created as ALPHA_8 at photo size, is shared by drawing, preview, release output and colour-kill.
 * setContext, setScreenWidth and setScreenHeight must run before setPhoto, and setPhoto before any
 * touch or draw. Colour-kill is a chain of messages passed between a UI handler and a worker
 * HandlerThread handler, both delivered to handleMessage.
 */
package yo.skyeraser.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import rs.lib.locale.RsLocale;

import yo.skyeraser.core.model.ColorKillerHolder;
import yo.skyeraser.core.model.Command;
import yo.skyeraser.core.model.UndoHolder;
import yo.skyeraser.core.model.UndoHolderImplNew;
import yo.skyeraser.cv.ImageProcessing;
import yo.skyeraser.cv.SkyColorEraser;
import yo.skyeraser.drawable.ColorMarkerPathDrawable;
import yo.skyeraser.drawable.MagnifyGlassDrawable;
import yo.skyeraser.ui.callback.ColorKillerCallback;
import yo.skyeraser.utils.Logger;

/**
 * Draw View class
 * 
 */
public class DrawingView extends View implements Handler.Callback {

	/**
	 * Stroke width in dp used instead of PEN_STROKE_WIDTH while pz mode is on; getStrokeWidth
	 * turns it into photo pixels using display density and the current zoom.
	 */
	private static final float PZ_STROKE_WIDTH = 70.0F;

	/**
	 * Alpha out of 255 given to the paints that lay the mask and the colour-killer mask over the
	 * photo, so the photo stays partly visible beneath.
	 */
	public static final int RED_CANVAS_ALPHA = 180;

	private static final float PEN_STROKE_WIDTH = 50.0F;

	/**
	 * ARGB value, fully opaque. Since the stroke buffer is ALPHA_8, only the alpha byte of a brush
	 * colour survives when myDrawPaint draws into it.
	 */
	private static final int PEN_BRUSH_COLOR = 0xffdc0000;

	private static final int SMART_ERASER_BRUSH_COLOR = Color.RED;

	/**
	 * Alpha byte 0x40 (64 of 255), so problem-zone strokes give only partial coverage in the alpha
	 * mask.
	 */
	private static final int PROBLEM_ZONE_BRUSH_COLOR = 0x40ffff00;

	private static final int LAND_BRUSH_COLOR = 0x8000ff00;

	private static final int SKY_BRUSH_COLOR = 0x800000ff;

	private static final String LOG_TAG = "CUT_PIXEL";

	/**
	 * Passed with RED to ImageProcessing.grayOut when the fade bitmap is built.
	 */
	private static final int FADE_COLOR = 0xe0000000;

	/**
	 * With the SRC transfer mode on myDrawPaint, drawing this colour writes alpha 0, so eraser
	 * strokes clear the mask instead of blending over it.
	 */
	private static final int ERASER_BRUSH_COLOR = Color.TRANSPARENT;

	/**
	 * Chooses onColorKillClosedArea in the MSG_KILL_COLORS step; MODE_NON_CONTIGUOUS chooses
	 * onColorKill with the picked point instead.
	 */
	public static final int MODE_CONTIGUOUS = 1;

	public static final int MODE_NON_CONTIGUOUS = 2;

	private static final int KERNEL_SIZE = 3;

	private static final double SIGMA = 0.0;

	private static final float COLOR_PICKER_STROKE_WIDTH = 5.0F;

	/**
	 * Subtracted from the screen height to get the area in which the magnifying glass may be
	 * placed.
	 */
	private int myBottomBarHeight;

	/**
	 * Receives colour-kill start/finish and select-area enabled/disabled notifications.
	 */
	private Callback myOnColorKillUiCallback;

	/**
	 * Set by turnIntoColorKillerMode and onColorKillPixelSelected, cleared by
	 * disableColorKillerMode; undoColorKill reads it to decide whether to report select-area mode
	 * off.
	 */
	private boolean myIsColorKillerMode;

	/**
	 * Lazily set to the view centre on the first measure that happens after a photo is set.
	 */
	private Point myFocusPoint;

	/**
	 * Yellow (getMaskColor) at RED_CANVAS_ALPHA; draws the colour-killer mask cutout over the
	 * editor cache.
	 */
	private Paint myColorKillerMaskPaint;

	/**
	 * Does the colour-kill image work; it is called from both the UI thread and the worker thread
	 * in handleMessage.
	 */
	private ColorKillerCallback myColorKillerCallback;

	private GestureDetector myMoveGestureDetector;

	/**
	 * Called on every touch event while the horizon brush is active, so it must be set before that
	 * brush is chosen.
	 */
	private HorizonChangeCallback myHorizonChangeCallback;

	/**
	 * Replaced by a fresh holder on each setPhoto and set to null by recycle.
	 */
	public UndoHolder undoHolder;

	final static private int UNDO_HOLDER_CAPACITY = 20;

	/**
	 * Wraps myEditorCache; both are created together in buildEditorCache.
	 */
	private Canvas myEditorCacheCanvas;

	/**
	 * SRC mode makes bitmaps drawn with this paint replace the target's pixels instead of blending
	 * with them.
	 */
	private Paint myDrawMaskCanvasPaint;

	private Paint myPzCanvasPathPaint;

	private Paint myMaskCutByPathPaint;

	/**
	 * Dithered photo paint; its anti-alias flag follows preview mode and it carries the
	 * ambient-light filter only while preview is on.
	 */
	private Paint myCanvasPhotoPaint;

	// path for drawing
	private Path myDrawPath;

	/**
	 * Not read by the touch or draw code here.
	 */
	private boolean myDrawingCancelled;

	/**
	 * Stroke paint for the finger path: colour comes from setBrushType, width is set on each
	 * ACTION_DOWN, and SRC mode makes eraser strokes overwrite.
	 */
	private Paint myDrawPaint;

	private Paint myRedCanvasPathPaint;

	/**
	 * editor cache photo (copy of photo with chunks)
	 */
	private Bitmap myEditorCache;

	/**
	 * Companion paint saved with each path into the undo holders; it gets the same width as
	 * myDrawPaint on ACTION_DOWN.
	 */
	private Paint myMaskPaint;

	/**
	 * Result of ImageProcessing.grayOut from initFadeBmp; recycled before it is replaced and in
	 * recycle.
	 */
	private Bitmap myFadeBmp;

	/**
	 * Row in photo pixels, clamped to 0..photoHeight-1 when set by touch.
	 */
	private int myHorizonLevel;

	/**
	 * brush paints - color and state
	 */
	private Paint myRedPaint;

	/**
	 * Touchmode - Zoom mode is on when two pointers are on screen, drag field
	 * is stored photo st DRAG mode and END is set after one pointer is up
	 * 
	 */
	private enum MotionType {
		/**
		 * SCALE during a pinch, DRAG during a two-finger pan, PRE_END after a pointer lifts until
		 * the final ACTION_UP, END when single-finger input is accepted.
		 */
		SCALE, DRAG, PRE_END, END
	}

	private MotionType myMotionType = MotionType.END;

	/**
	 * setBrushType maps each value to paint colours and, for some values, to a State change.
	 */
	public enum BrushType {
		SKY, LAND, COLOR_KILLER, PROBLEM_ZONE, PEN, ERASER, PROBLEM_ZONE_ERASER, HORIZON, SMART_ERASER
	}

	public enum State {
		SIMPLE_EDIT, COLOR_KILL_PIXEL, COLOR_KILL_AREA, COLOR_ERASER
	}

	/**
	 * Maps layout space (photo drawn at the padding offsets) to screen space; myInvertedDrawMatrix
	 * is recomputed after each change so touches can be mapped back.
	 */
	private Matrix myDrawMatrix = new Matrix();

	private Matrix myInvertedDrawMatrix = new Matrix();

	/**
	 * Also holds the last focus point that handleDragGesture uses for panning.
	 */
	private final ScaleListener myScaleListener;

	/**
	 * Recomputed on every setBrushType call; true only for the HORIZON brush.
	 */
	private boolean myIsInHorizonMode = false;

	public boolean isInColorKillerAreaState() {
		return myState == State.COLOR_KILL_AREA;
	}

	/**
	 * Set when a pixel-state touch starts, cleared when a drag is detected or a kill starts.
	 */
	private boolean myShowColorKillerHint = false;

	/**
	 * Saved by adjustPhoto before it swaps the screen centre.
	 */
	private float[] myPreviousScreenCenter = null;

	/**
	 * A kill fires on ACTION_UP only if the same gesture started with ACTION_DOWN in pixel state;
	 * cancelDrawing clears it when a two-finger gesture takes over.
	 */
	private boolean myColorKillPixelStarted;

	private State myState = State.SIMPLE_EDIT;

	private boolean myIsInPzMode;

	/**
	 * Screen dimensions must be set before setPhoto: they feed the fit scale, the padding and the
	 * magnifier area.
	 */
	private int myScreenWidth;

	private int myScreenHeight;

	private int myColorKillerMode = MODE_NON_CONTIGUOUS;

	private ColorKillerHolder myColorKillerHolder = new ColorKillerHolder();

	/**
	 * Created by the first MSG_GET_COLORS_TO_KILL step; restartColorKill does nothing while it is
	 * null.
	 */
	private ColorKillerContext myColorKillerContext;

	/**
	 * Mask buffer in photo pixel coordinates (no padding), created ALPHA_8 at photo size by
	 * setPhoto.
	 */
	private Bitmap myRedDrawBuffer = null;

	private Canvas myRedDrawBufferCanvas = null;

	/**
	 * Bound to the worker HandlerThread's looper; recycle quits that looper and sets this to null.
	 */
	private Handler myWorkerHandler;

	/**
	 * Bound to the looper of the thread that ran the constructor, so messages sent here run on
	 * that thread.
	 */
	private Handler myUIHandler;

	/**
	 * Kill chain: GET_COLORS_TO_KILL (UI) leads to PRE_COLOR_KILL (UI), then KILL_COLORS (worker),
	 * then POST_COLOR_KILL (UI); RESTART_COLOR_KILL (worker) joins the chain at PRE_COLOR_KILL.
	 */
	private static final int MSG_GET_COLORS_TO_KILL = 1;

	private static final int MSG_PRE_COLOR_KILL = 2;

	private static final int MSG_KILL_COLORS = 3;

	private static final int MSG_POST_COLOR_KILL = 4;

	private static final int MSG_RESTART_COLOR_KILL = 5;

	/**
	 * scale detector
	 */
	private ScaleGestureDetector myScaleDetector;

	/**
	 * Current zoom; setPhoto sets it to the fit factor and onScale multiplies it by each accepted
	 * pinch step.
	 */
	private float myScaleFactor = 1f;

	/**
	 * onScale drops any step that would leave the range 0.3..100 instead of clamping it, so the
	 * zoom stays at its last value.
	 */
	private static final float MIN_SCALE_FACTOR = 0.3f;

	private static final float MAX_SCALE_FACTOR = 100.0f;

	/**
	 * Compared with mask pixels in isKillPossible and passed to grayOut.
	 */
	private static final int RED = 0xffdc0000;

	private static final float SKY_ERASER_STROKE_WIDTH = 65F;

	/**
	 * True between ACTION_DOWN and ACTION_UP in eraser state; moves are ignored while it is false.
	 */
	private boolean mySkyColorEraserWorking = false;

	/**
	 * Offset of the photo's top-left in screen-sized layout space, (screen - photo) / 2 per axis;
	 * negative when the photo is larger, e.g. photo height 2000 on a 1920 screen gives -40.
	 */
	private int myPaddingY;

	private int myPaddingX;

	/**
	 * in and out stuff
	 */
	private boolean myIsPreviewModeOn = false;

	/**
	 * Last finger x during a preview-mode drag, reset to 0 on ACTION_UP.
	 */
	private int myPrevMoveX = 0;

	/**
	 * Built lazily by onDraw while preview is on and recycled as soon as a frame is drawn with
	 * preview off.
	 */
	private Bitmap myCachedPreviewPhoto = null;

	/**
	 * Set through setContext, separate from getContext(); display density is read from it, so it
	 * must be set before setPhoto or any touch.
	 */
	private Context context;

	/**
	 * Called before each event handled by the normal drawing branch of onTouchEvent.
	 */
	private OnEditEventListener myEditEventListener;

	private View.OnClickListener myCutoutCallback;

	/**
	 * A new instance is created for each photo in setPhoto and shares that photo's undo holder.
	 */
	private SkyColorEraser mySkyColorEraser;

	private int myPhotoHeight;

	private int myPhotoWidth;

	/**
	 * Photo bounds from (0,0) in photo pixels; taps outside it never start a colour kill.
	 */
	private Rect myPhotoRect;

	/**
	 * whether a photo has been set
	 */
	private boolean hasPhoto = false;

	private boolean isInit = false;

	/**
	 * Screen centre in pixels; adjustPhoto swaps its two coordinates.
	 */
	private float[] myScreenCenter;

	/**
	 * Multiplier colour for the LightingColorFilter used in preview mode; the add colour is 0.
	 */
	private int myAmbientLight;

	private BrushType myBrushType;

	private Paint myHorizonPaint;

	/**
	 * Built by startColorSelectMarker; getColorsToKill and getColorPointsToKill read its recorded
	 * path.
	 */
	private ColorMarkerPathDrawable myMarkerColorMarkerPathDrawable;

	/**
	 * constructors
	 */

	public DrawingView(Context context, AttributeSet attrSet) {
		// Uses defStyle 0.
		this(context, attrSet, 0);
	}

	/**
	 * Scratch rectangle reused by buildEditorCache to clip live-stroke drawing.
	 */
	private RectF myPathClipRect = new RectF();

	public DrawingView(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
		// Paints must exist before anything else, because setupPaints calls setBrushType, which
		// writes myDrawPaint and myMaskPaint.
		setupPaints();
		myScaleListener = new ScaleListener();
		myScaleDetector = new ScaleGestureDetector(context, myScaleListener);
		// Each view starts its own thread here; only recycle stops its looper.
		final HandlerThread workerThread = new HandlerThread("DrawingView worker handler thread");
		workerThread.start();
		// Both handlers use this view as their callback, so handleMessage runs on whichever thread
		// delivers the message.
		myWorkerHandler = new Handler(workerThread.getLooper(), this);
		myUIHandler = new Handler(this);
	}

	/**
	 * Source bitmap that the edits are applied to; getPixel and the preview and release outputs
	 * read from it.
	 */
	private Bitmap myPhoto;

	/**
	 * setting up paints
	 */
	private void setupPaints() {
		myDrawPath = new Path();
		myDrawMaskCanvasPaint = new Paint();
		// SRC so mask bitmaps copied into the stroke buffer overwrite what is there.
		myDrawMaskCanvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		myDrawMaskCanvasPaint.setColor(PEN_BRUSH_COLOR);
		myRedPaint = new Paint();
		myRedPaint.setAntiAlias(true);
		myRedPaint.setColor(PEN_BRUSH_COLOR);
		myRedPaint.setAlpha(RED_CANVAS_ALPHA);

		myDrawPaint = new Paint();
		myDrawPaint.setStyle(Paint.Style.STROKE);
		myDrawPaint.setStrokeJoin(Paint.Join.ROUND);
		myDrawPaint.setStrokeCap(Paint.Cap.ROUND);
		myDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		myMaskPaint = new Paint();
		myMaskPaint.setStyle(Paint.Style.STROKE);
		myMaskPaint.setStrokeJoin(Paint.Join.ROUND);
		myMaskPaint.setStrokeCap(Paint.Cap.ROUND);
		// Field initialisers have already run, so myState is SIMPLE_EDIT here and this call only
		// sets the pen colours.
		setBrushType(BrushType.PEN);
		myCanvasPhotoPaint = new Paint(Paint.DITHER_FLAG);
		myRedCanvasPathPaint = new Paint();
		myRedCanvasPathPaint.setAntiAlias(true);
		myRedCanvasPathPaint.setAlpha(RED_CANVAS_ALPHA);
		myPzCanvasPathPaint = new Paint();
		myHorizonPaint = new Paint();
		myHorizonPaint.setStrokeWidth(1.0F);
		myHorizonPaint.setStyle(Paint.Style.FILL);
		myHorizonPaint.setColor(Color.TRANSPARENT);
		myColorKillerMaskPaint = new Paint();
		myColorKillerMaskPaint.setColor(getMaskColor());
		myColorKillerMaskPaint.setAlpha(RED_CANVAS_ALPHA);
		myMaskCutByPathPaint = new Paint();
		// SRC_OUT keeps source pixels only where the destination is transparent.
		myMaskCutByPathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		myMaskCutByPathPaint.setAlpha(RED_CANVAS_ALPHA);
	}

	public void setBottomBarHeight(int bottomBarHeight) {
		myBottomBarHeight = bottomBarHeight;
	}

	public boolean isInPreviewMode() {
		return myIsPreviewModeOn;
	}

	/**
	 * Preview puts CLEAR on the path paint and anti-aliasing on the photo paint; onDraw builds or
	 * drops the blurred preview photo based on the flag.
	 */
	public void switchPreviewMode() {
		myIsPreviewModeOn = !myIsPreviewModeOn;
		myRedCanvasPathPaint.setXfermode(myIsPreviewModeOn ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
		invalidate();
		myCanvasPhotoPaint.setAntiAlias(myIsPreviewModeOn);
	}

	/**
	 * Does nothing while a stroke is unsaved. In colour-kill pixel or area state it tries the
	 * colour-kill history first and falls back to the main history only if that returned nothing;
	 * e.g. in COLOR_KILL_AREA with one stored command, that command is undone and the main history
	 * stays unchanged.
	 */
	public void undo() {
		Logger.v(LOG_TAG, "undo");
		if (myDrawPath.isEmpty()) {
			Logger.v(LOG_TAG, "Undo working...");
			boolean undoMainHistory = !(isInColorKillerMode() && (undoColorKill() != null));
			Logger.v(LOG_TAG, "undo: other=%b", undoMainHistory);
			if (undoMainHistory) {
				undoOtherCommand();
			}
			invalidate();
		}
	}

	private boolean isInColorKillerMode() {
		return (myState == State.COLOR_KILL_AREA || myState == State.COLOR_KILL_PIXEL);
	}

	/**
	 * Maps the three undo outcomes: an auto-cut undo waits for the user's confirmation, any other
	 * change rebuilds the editor cache, and an empty history shows a short toast.
	 */
	private void undoOtherCommand() {
		if (undoHolder != null) {
			Logger.v(LOG_TAG, "undoOtherCommand: undoHolder size=%d", undoHolder.getSize());
			UndoStatus undoStatus = undoHolder.undo();
			/** undoing the auto cut needs a confirmation */
			if (undoStatus == UndoStatus.WARNING_UNDO_AUTO) {
				// The caller's invalidate runs before the user answers, so the positive button
				// undoes the auto cut, rebuilds the editor cache and redraws by itself.
				new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning")
						.setMessage("Are you sure you want to undo auto cut?")
						.setPositiveButton("Undo", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								undoHolder.undoAutoCut();
								buildEditorCache();
								invalidate();
							}
						}).setNegativeButton("Cancel", null).show();
			} else if (undoStatus != UndoStatus.NOTHING) {
				buildEditorCache();
			} else if (undoStatus == UndoStatus.NOTHING) {
				Toast.makeText(getContext(), RsLocale.get("Список изменений пуст."), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns null when the colour-kill holder has nothing to undo so undo can fall back to the
	 * main history. When the last command goes while colour-killer mode is on, the UI is told that
	 * select-area mode is off.
	 */
	private Command undoColorKill() {
		Logger.v(LOG_TAG, "undoColorKill: count=%d", myColorKillerHolder.getSize());
		Command command = myColorKillerHolder.undo();
		if (command == null) {
			return null;
		}
		if (myColorKillerHolder.getLastCommand() == null && myIsColorKillerMode) {
			myOnColorKillUiCallback.onSelectAreaModeDisabled();
		}
		buildEditorCache();
		return command;
	}

	/**
	 * Recycles the colour-kill holder, hides the colours view, returns to SIMPLE_EDIT with the pen
	 * brush and rebuilds the cache so the overlay disappears.
	 */
	public void disableColorKillerMode() {
		myColorKillerHolder.recycle();
		myIsColorKillerMode = false;
		if (myColorsView != null) {
			myColorsView.setVisibility(View.INVISIBLE);
		}
		if (myState == State.COLOR_KILL_AREA) {
			myState = State.SIMPLE_EDIT;
		} else {
			myState = State.SIMPLE_EDIT;
		}
		setBrushType(BrushType.PEN);
		buildEditorCache();
	}

	private MagnifyGlassDrawable myMagnifyGlassDrawable;

	/**
	 * Returns null for every state but COLOR_KILL_PIXEL and COLOR_ERASER; onTouchEvent asks
	 * isMagnifyGlassNeeded first, which lists the same two states.
	 */
	private MagnifyGlassDrawable createMagnifyGlassDrawable() {
		MagnifyGlassDrawable result = null;
		switch (myState) {
		case COLOR_KILL_PIXEL:
		case COLOR_ERASER:
			result = new MagnifyGlassDrawable();
			result.setCenterCrossEnabled(true);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * ON TOUCH stuff
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Order matters: the pinch detector and drag handling see each event first, then preview
		// handling, the magnifier, the colour-kill pixel and eraser states, horizon mode, and
		// finally ordinary stroke drawing.
		if (!hasPhoto) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		float[] src = new float[] { x, y };
		// Maps the screen point into layout space; e.g. at zoom 2 with no translation, screen
		// (400,300) becomes (200,150), and subtracting the padding gives photo pixels.
		myInvertedDrawMatrix.mapPoints(src);
		float scaledX = src[0];
		float scaledY = src[1];
		// The detector must see every event so onScaleBegin and onScaleEnd can switch myMotionType
		// before the checks below.
		myScaleDetector.onTouchEvent(ev);
		// A two-finger event is taken as a drag: it drops the unsaved stroke and the hint and
		// consumes the event.
		if (myMotionType == MotionType.END || myMotionType == MotionType.DRAG) {
			if (handleDragGesture(ev)) {
				myShowColorKillerHint = false;
				cancelDrawing();
				// switch off marker when drag gesture detected
				return true;
			}
		}
		// The finger that stays after a pinch or drag ends here, so later single-finger touches
		// draw again.
		if (myMotionType == MotionType.PRE_END && ev.getAction() == MotionEvent.ACTION_UP) {
			// handling end of drag gesture
			myMotionType = MotionType.END;
		}
		// While a pinch or drag is active, or until its last finger lifts, no drawing happens.
		if (myMotionType != MotionType.END) {
			/** handling of cancelling drawing when 2 fingers on screen */
			cancelDrawing();
			return true;
		}
		if (myIsPreviewModeOn) {
			changeTimeHandler(ev);
			return true;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Photo pixel coordinates, truncated toward zero.
		int relativeX = (int) (scaledX - myPaddingX);
		int relativeY = (int) (scaledY - myPaddingY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isMagnifyGlassNeeded()) {
				myMagnifyGlassDrawable = createMagnifyGlassDrawable();
				myMagnifyGlassDrawable.setVisibleArea(new Rect(0, 0, myScreenWidth, myScreenHeight - myBottomBarHeight));
				// Divided by zoom so the border stays near 1 dp on screen; density 3 at zoom 1.5
				// gives 2.
				myMagnifyGlassDrawable.setGlassBorderWidth((int) ((1.0F * density) / myScaleFactor));
				myMagnifyGlassDrawable.move(x, y, relativeX, relativeY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (myMagnifyGlassDrawable != null) {
				myMagnifyGlassDrawable.move(x, y, relativeX, relativeY);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeMagnifyingGlass();
			break;
		default:
			break;
		}
		if (myState == State.COLOR_KILL_PIXEL) {
			handleTouchInColorPixelState(ev, x, y, scaledX, scaledY, relativeX, relativeY);
			return true;
		}
		if (myState == State.COLOR_ERASER) {
			handleTouchInColorEraserState(ev, relativeX, relativeY);
			return true;
		}
		if (myIsInHorizonMode) {
			// Clamped to the photo rows; with photo height 800, a touch at relative y -12 gives 0
			// and at 900 gives 799. Each move notifies the callback and rebuilds the cache.
			int absHorizonLevel = (int) scaledY - myPaddingY;
			if (absHorizonLevel < 0) {
				absHorizonLevel = 0;
			} else if (absHorizonLevel >= myPhotoHeight - 1) {
				absHorizonLevel = myPhotoHeight - 1;
			}
			myHorizonLevel = absHorizonLevel;
			myHorizonChangeCallback.onChange(myHorizonLevel);
			buildEditorCache();
			invalidate();
			return true;
		}
		if (myColorsView != null) {
			myColorsView.setVisibility(View.INVISIBLE);
		}
		if (myEditEventListener != null) {
			myEditEventListener.onDrawingEdit();
		}
		// Computed per event but applied only on ACTION_DOWN, so the width stays fixed for the
		// whole stroke even if the zoom changes.
		float strokeWidth = getPenStrokeWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			myDrawPath.moveTo(scaledX, scaledY);
			// The tiny segment makes the path non-empty, so a single tap still leaves a dot and is
			// saved on ACTION_UP.
			myDrawPath.rLineTo(0.1F, 0.1F);
			myDrawPaint.setStrokeWidth(strokeWidth);
			myMaskPaint.setStrokeWidth(strokeWidth);
			break;
		case MotionEvent.ACTION_MOVE:
			myDrawPath.lineTo(scaledX, scaledY);
			break;
		case MotionEvent.ACTION_UP:
			if (!myDrawPath.isEmpty()) {
				// In COLOR_KILL_AREA a stroke is kept only when a colour-kill session has started;
				// otherwise it is reset without being stored.
				if (myState != State.COLOR_KILL_AREA) {
					undoHolder.savePath(myDrawPath, myDrawPaint, myMaskPaint, myPaddingY, myPaddingX);
				} else if (myColorKillerHolder.isSessionStarted()) {
					myColorKillerHolder.savePath(myDrawPath, myDrawPaint, myMaskPaint, myPaddingY, myPaddingX);
				}
				if (myState == State.SIMPLE_EDIT || myState == State.COLOR_KILL_AREA) {
					buildEditorCache();
				}
				myDrawPath.reset();
			}
			break;
		default:
			// Other actions, such as pointer down, are reported as unhandled and skip the redraw.
			return false;
		}
		// Down and move rebuild the cache to show the live stroke; the ACTION_UP case already
		// rebuilt it when a path was saved.
		if ((myState == State.SIMPLE_EDIT || myState == State.COLOR_KILL_AREA) && ev.getAction() != MotionEvent.ACTION_UP) {
			buildEditorCache();
		}
		invalidate();
		return true;
	}

	/**
	 * Converts dp to photo pixels that look the same width on screen: dp * density / zoom, at
	 * least 1. E.g. 50 dp at density 2 and zoom 0.5 gives 200, and at zoom 100 gives 1.
	 */
	private float getStrokeWidth(float unitMeasure) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.max(1.0f, density * unitMeasure / myScaleFactor);
	}

	private float getSkyEraserStrokeWidth() {
		return getStrokeWidth(SKY_ERASER_STROKE_WIDTH);
	}

	private float getPenStrokeWidth() {
		return getStrokeWidth(myIsInPzMode ? PZ_STROKE_WIDTH : PEN_STROKE_WIDTH);
	}

	/**
	 * A kill starts only on an ACTION_UP inside the photo that follows an ACTION_DOWN in this
	 * state; the point used is where the finger lifted.
	 */
	private void handleTouchInColorPixelState(MotionEvent ev, float x, float y, float scaledX, float scaledY, int relativeX, int relativeY) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			myShowColorKillerHint = true;
			myColorKillPixelStarted = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (myColorKillPixelStarted && myPhotoRect.contains(relativeX, relativeY)) {
				onStartColorKill(relativeX, relativeY);
			}
			myColorKillPixelStarted = false;
		}
		if (ev.getAction() != MotionEvent.ACTION_UP) {
			buildEditorCache();
		}
		invalidate();
	}

	/**
	 * The marker samples its path every 3 mm, skips points closer than 1 dp, and keeps only points
	 * inside the photo's layout rectangle.
	 */
	private void startColorSelectMarker(float scaledX, float scaledY) {
		myMarkerColorMarkerPathDrawable = new ColorMarkerPathDrawable();
		int pathCalculationStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3,
				getContext().getResources().getDisplayMetrics());
		myMarkerColorMarkerPathDrawable.setPathCalculationStep(pathCalculationStep);
		int minimumPointDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getContext().getResources().getDisplayMetrics());
		myMarkerColorMarkerPathDrawable.setMinimumPointDistance(minimumPointDistance);
		myMarkerColorMarkerPathDrawable.setOffsets(myPaddingX, myPaddingY);
		myMarkerColorMarkerPathDrawable.setPointFilterRect(new Rect(myPaddingX, myPaddingY, myPaddingX + myPhotoWidth, myPaddingY
				+ myPhotoHeight));
		myMarkerColorMarkerPathDrawable.addPoint(scaledX, scaledY);
	}

	/**
	 * ACTION_DOWN sets the eraser width for the current zoom and starts a new eraser path at the
	 * touch; moves extend it only while working is set; ACTION_UP ends the path.
	 */
	private void handleTouchInColorEraserState(MotionEvent ev, int relativeX, int relativeY) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Logger.v(LOG_TAG, "handleTouchInColorEraserState: picking");
			if (mySkyColorEraser != null) {
				mySkyColorEraserWorking = true;
				mySkyColorEraser.setStrokeWidth(getSkyEraserStrokeWidth());
				mySkyColorEraser.startPath();
				mySkyColorEraser.eraseColor(myPhoto, relativeX, relativeY);
			}
			// Rebuilt even without an eraser so the view stays in step with the mask.
			buildEditorCache();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mySkyColorEraser != null && mySkyColorEraserWorking) {
				mySkyColorEraser.eraseColor(myPhoto, relativeX, relativeY);
			}
			buildEditorCache();
			break;
		case MotionEvent.ACTION_UP:
			mySkyColorEraser.stopPath();
			mySkyColorEraserWorking = false;
		}
		invalidate();
	}

	/**
	 * Frees the bitmaps and holders and quits the worker looper; setPhoto makes new bitmaps and
	 * holders but no new worker handler.
	 */
	public void recycle() {
		if (mySkyColorEraser != null) {
			mySkyColorEraser.recycle();
			mySkyColorEraser = null;
		}
		if (myWorkerHandler != null) {
			myWorkerHandler.getLooper().quit();
			myWorkerHandler = null;
		}
		if (undoHolder != null) {
			undoHolder.recycleBitmaps();
			undoHolder = null;
		}
		if (myFadeBmp != null) {
			myFadeBmp.recycle();
			myFadeBmp = null;
		}
		if (myCachedPreviewPhoto != null) {
			myCachedPreviewPhoto.recycle();
			myCachedPreviewPhoto = null;
		}
		if (myEditorCache != null) {
			myEditorCache.recycle();
			myEditorCache = null;
		}
		if (myRedDrawBuffer != null) {
			myRedDrawBuffer.recycle();
			myRedDrawBuffer = null;
		}
	}

	public int getColorKillerMode() {
		return myColorKillerMode;
	}

	/**
	 * Meant for MODE_CONTIGUOUS or MODE_NON_CONTIGUOUS, which handleMessage distinguishes; other
	 * values make the kill step call neither method.
	 */
	public void setColorKillerMode(@ColorKillerMode int colorKillerMode) {
		myColorKillerMode = colorKillerMode;
	}

	/**
	 * UPDATE CALLBACKS - callbacks when something changes
	 */
	public static interface OnEditEventListener {
		/**
		 * Called before each event handled by the normal drawing branch of onTouchEvent, not by
		 * the pixel, eraser or horizon branches.
		 */
		void onDrawingEdit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.v(LOG_TAG, "handleMessage: %s", msg);
		switch (msg.what) {
		case MSG_GET_COLORS_TO_KILL:
			// A fresh context per kill captures the colour picked by onStartColorKill.
			myColorKillerContext = new ColorKillerContext();
			myColorKillerContext.setColorToKill(myColorKillerHolder.getColorToKill());
			myUIHandler.obtainMessage(MSG_PRE_COLOR_KILL).sendToTarget();
			break;
		case MSG_PRE_COLOR_KILL:
			// Hands the mask buffer and the undo history's red bitmap to the callback on the UI
			// thread before the heavy step is queued on the worker.
			myColorKillerCallback.onPreColorKill(myRedDrawBuffer, undoHolder.drawRedBitmap());
			myWorkerHandler.obtainMessage(MSG_KILL_COLORS).sendToTarget();
			break;
		case MSG_KILL_COLORS:
			// Worker thread: the threshold is updated from the stored colour, then the picked
			// point drives a contiguous or non-contiguous kill.
			myColorKillerCallback.updateThreshold(myColorKillerContext.getColorToKill());
			switch (myColorKillerMode) {
			case MODE_CONTIGUOUS:
				myColorKillerCallback.onColorKillClosedArea(myColorKillerHolder.getColorPoint());
				break;
			case MODE_NON_CONTIGUOUS:
				myColorKillerCallback.onColorKill(myColorKillerHolder.getColorPoint().x, myColorKillerHolder.getColorPoint().y);
				break;
			default:
				break;
			}
			myUIHandler.obtainMessage(MSG_POST_COLOR_KILL).sendToTarget();
			break;
		case MSG_POST_COLOR_KILL:
			// Back on the UI thread, so UI callbacks can run.
			onColorKillFinished();
			break;
		case MSG_RESTART_COLOR_KILL:
			myUIHandler.obtainMessage(MSG_PRE_COLOR_KILL, myColorKillerContext.getColorsToKill()).sendToTarget();
			break;
		default:
			break;
		}
		return true;
	}

	private void removeMarkerPathDrawable() {
		myMarkerColorMarkerPathDrawable.reset();
		myMarkerColorMarkerPathDrawable = null;
	}

	/**
	 * Clearing the in-progress flag lets restartColorKill run again.
	 */
	private void onColorKillFinished() {
		myColorKillerCallback.onPostColorKill();
		myColorKillerContext.setInProgress(false);
		if (myOnColorKillUiCallback != null) {
			myOnColorKillUiCallback.onColorKillFinished();
		}
	}

	/**
	 * Ignored until a first kill has made a context, and while a kill is running. An empty path
	 * session undoes the holder's mask command; otherwise the session result is committed to the
	 * undo holder and a new session starts. Then the chain restarts through the worker.
	 */
	public void restartColorKill() {
		Logger.v(LOG_TAG, "restartColorKill: ");
		if (myColorKillerContext != null) {
			if (myColorKillerContext.isInProgress()) {
				Logger.v(LOG_TAG, "restartColorKill: is in progress");
				return;
			}
			myColorKillerContext.setInProgress(true);
			if (myOnColorKillUiCallback != null) {
				myOnColorKillUiCallback.onColorKillStarted();
			}
			if (myColorKillerHolder.getColorKillSession().getPathSize() == 0) {
				if (myColorKillerHolder != null) {
					myColorKillerHolder.undoMaskCommand();
				}
			} else {
				// commit result to UndoHolder
				undoHolder.commitColorKill(myColorKillerHolder.getResult(myRedDrawBuffer));
				myColorKillerHolder.recycle();
				myColorKillerHolder.startColorKillSession();
			}
			myWorkerHandler.obtainMessage(MSG_RESTART_COLOR_KILL).sendToTarget();
		}
	}

	/**
	 * Coordinates are photo pixels already checked against myPhotoRect, so getPixel stays in
	 * bounds; the chain starts on the UI handler.
	 */
	private void onStartColorKill(int x, int y) {
		myColorKillerHolder.setColorToKill(myPhoto.getPixel(x, y));
		myColorKillerHolder.setColorPoint(new Point(x, y));
		if (myOnColorKillUiCallback != null) {
			myOnColorKillUiCallback.onColorKillStarted();
		}
		removeMagnifyingGlass();
		if (myShowColorKillerHint) {
			myShowColorKillerHint = false;
		}
		myUIHandler.obtainMessage(MSG_GET_COLORS_TO_KILL).sendToTarget();
	}

	/**
	 * Looks up colours along the marker path in a full pixel copy at index width * y + x; e.g.
	 * width 1000 and point (5,2) give index 2005. Repeat colours are counted and dropped, and the
	 * rest keep first-seen order.
	 */
	private int[] getColorsToKill() {
		int left = myPaddingX;
		int top = myPaddingY;
		int right = myPaddingX + myPhotoWidth;
		int bottom = myPaddingY + myPhotoHeight;
		Rect pathRect = new Rect(left, top, right, bottom);
		int pathHistorySize = myMarkerColorMarkerPathDrawable.getPathHistory().size();
		List<Point> pathPoints = myMarkerColorMarkerPathDrawable.getPathPoints(pathRect);
		Logger.v(LOG_TAG, "getColorsToKill: points to kill %d, history points %d", pathPoints.size(), pathHistorySize);
		ArrayList<PixelHolder> colors = new ArrayList<>();
		int ignoreCounter = 0;
		int[] allPixels = new int[myPhoto.getWidth() * myPhoto.getHeight()];
		myPhoto.getPixels(allPixels, 0, myPhoto.getWidth(), 0, 0, myPhoto.getWidth(), myPhoto.getHeight());
		for (int i = 0; i < pathPoints.size(); i++) {
			int color = allPixels[myPhoto.getWidth() * pathPoints.get(i).y + pathPoints.get(i).x];
			PixelHolder pixelHolder = new PixelHolder(color);
			if (colors.contains(pixelHolder)) {
				ignoreCounter++;
			} else {
				colors.add(pixelHolder);
			}
		}
		Logger.v(LOG_TAG, "getColorsToKill: filtered colors to kill %d, skipped %d", colors.size(), ignoreCounter);
		int[] result = new int[colors.size()];
		for (int i = 0; i < colors.size(); i++) {
			result[i] = colors.get(i).myColor;
		}
		return result;
	}

	/**
	 * Drains the marker's path history, since pollFirst removes each point. Points outside the
	 * photo's layout rectangle are dropped and the rest are shifted to photo pixels, e.g. padding
	 * (100,50) turns (130,70) into (30,20). Repeats are dropped, since Point compares by
	 * coordinates; the result is parallel x and y arrays.
	 */
	@SuppressWarnings("unused")
	private PointsHolder getColorPointsToKill() {
		Deque<Point> pathHistory = myMarkerColorMarkerPathDrawable.getPathHistory();
		Logger.v(LOG_TAG, "getColorPointsToKill: path size=%d", pathHistory.size());
		ArrayList<Point> pointsToKill = new ArrayList<>();
		Rect imageRect = new Rect(myPaddingX, myPaddingY, myPaddingX + myPhotoWidth, myPaddingY + myPhotoHeight);
		for (Point point; (point = pathHistory.pollFirst()) != null;) {
			Logger.v(LOG_TAG, "getColorPointsToKill: processing point %s", point);
			if (!imageRect.contains(point.x, point.y)) {
				Logger.v(LOG_TAG, "getColorPointsToKill: skipping cause out of rect");
				continue;
			}
			Point relativePoint = new Point(point.x - myPaddingX, point.y - myPaddingY);
			if (pointsToKill.contains(relativePoint)) {
				Logger.v(LOG_TAG, "getColorPointsToKill: skipping cause already have such point");
				continue;
			}
			pointsToKill.add(relativePoint);
		}
		Logger.v(LOG_TAG, "getColorPointsToKill: points to kill %d", pointsToKill.size());
		// TO ARRAYS
		int[] xPoints = new int[pointsToKill.size()];
		int[] yPoints = new int[pointsToKill.size()];
		for (int i = 0; i < pointsToKill.size(); i++) {
			xPoints[i] = pointsToKill.get(i).x;
			yPoints[i] = pointsToKill.get(i).y;
		}
		PointsHolder pointsHolder = new PointsHolder();
		pointsHolder.myXHolder = xPoints;
		pointsHolder.myYHolder = yPoints;
		return pointsHolder;
	}

	/**
	 * Drops the unsaved stroke and rebuilds only if there was one, and resets the magnifier and
	 * the flags of gestures in progress.
	 */
	private void cancelDrawing() {
		if (!myDrawPath.isEmpty()) {
			myDrawPath.reset();
			buildEditorCache();
		}
		removeMagnifyingGlass();
		mySkyColorEraserWorking = false;
		myColorKillPixelStarted = false;
	}

	private void removeMagnifyingGlass() {
		if (myMagnifyGlassDrawable != null) {
			myMagnifyGlassDrawable.recycle();
		}
		myMagnifyGlassDrawable = null;
	}

	/**
	 * In preview mode, tracks horizontal finger movement between move events, scaled by density *
	 * 0.01, and redraws on each move.
	 */
	private void changeTimeHandler(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			myPrevMoveX = (int) ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float movedDistance = (ev.getX() - myPrevMoveX);
			float density = context.getResources().getDisplayMetrics().density;
			float scale = 0.01f;
			float amount = density * movedDistance * scale;
			myPrevMoveX = (int) ev.getX();
			invalidate();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			myPrevMoveX = 0;
		}
	}

	// is Coordinate point conforming to image
	private boolean isKillPossible(float x, float y) {
		// Coordinates are mask-buffer pixels; a point is rejected when it lies outside the buffer
		// or its mask pixel equals RED.
		boolean result = false;
		int redBufferHeight = myRedDrawBuffer.getHeight();
		int redBufferWidth = myRedDrawBuffer.getWidth();
		if (x < 0 || x > redBufferWidth || y < 0 || y > redBufferHeight) {
			Logger.v(LOG_TAG, "DW reject. Reason - image dims");
		} else if (myRedDrawBuffer.getPixel((int) x, (int) y) == RED) {
			Logger.v(LOG_TAG, "DW reject. Reason - color");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * two finger drag gesture - event returns true - it need to be processed by
	 * this handler
	 */
	private boolean handleDragGesture(MotionEvent ev) {
		// Returns true for every event with exactly two pointers. A pointer lifting moves to
		// PRE_END; otherwise the first event records the focus and switches to DRAG, and later
		// ones pan.
		boolean drag = false;
		if (ev.getPointerCount() == 2) {
			drag = true;
			float x = ev.getX();
			float y = ev.getY();
			if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				myMotionType = MotionType.PRE_END;
				return drag;
			}
			switch (myMotionType) {
			case END:
				myScaleListener.myLastFocusX = x;
				myScaleListener.myLastFocusY = y;
				myMotionType = MotionType.DRAG;
				break;
			case DRAG:
				// The first pointer's coordinates are used. Translating by -x and then by dx + x
				// gives a net shift of dx, e.g. x 300 with last 280: -300 then +320, +20 overall.
				myDragMatrix.reset();
				myDragMatrix.postTranslate(-x, -y);
				float dx = x - myScaleListener.myLastFocusX;
				float dy = y - myScaleListener.myLastFocusY;
				myDragMatrix.postTranslate(dx + x, dy + y);
				myScaleListener.myLastFocusX = x;
				myScaleListener.myLastFocusY = y;
				myDrawMatrix.postConcat(myDragMatrix);
				myDrawMatrix.invert(myInvertedDrawMatrix);
				invalidate();
				break;
			default:
				break;
			}
		}
		return drag;
	}

	/**
	 * Scratch matrix reused for each drag step.
	 */
	private Matrix myDragMatrix = new Matrix();

	/**
	 * ON DRAW event
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before a photo is set. Drawing through myDrawMatrix puts bitmaps drawn
		// at the padding offsets in their zoomed and panned place.
		if (!hasPhoto) {
			return;
		}
		canvas.drawColor(Color.WHITE);
		canvas.save();
		canvas.concat(myDrawMatrix);
		if (undoHolder != null) {
			if (myIsPreviewModeOn) {
				// The blurred preview is built once per preview session and kept until preview is
				// turned off.
				if (myCachedPreviewPhoto == null) {
					myCachedPreviewPhoto = drawPreviewBlurredPhoto(myPhoto);
				}
				// Multiplies each RGB channel by the ambient-light colour with nothing added, so
				// lower values darken the preview.
				myCanvasPhotoPaint.setColorFilter(new LightingColorFilter(myAmbientLight, 0));
				canvas.drawBitmap(myCachedPreviewPhoto, myPaddingX, myPaddingY, myCanvasPhotoPaint);
				canvas.restore();
				return;
			} else {
				if (myCachedPreviewPhoto != null) myCachedPreviewPhoto.recycle();
				myCachedPreviewPhoto = null;
				myCanvasPhotoPaint.setColorFilter(null);
			}
			if (myEditorCache != null) {
				canvas.drawBitmap(myEditorCache, myPaddingX, myPaddingY, null);
			}
			if (myMagnifyGlassDrawable != null) {
				// The magnifier gets the inverse matrix and the current cache so it can show the
				// photo pixels under the finger.
				myMagnifyGlassDrawable.setInvertedMatrix(myInvertedDrawMatrix);
				myMagnifyGlassDrawable.setShaderBitmap(myEditorCache);
				myMagnifyGlassDrawable.draw(canvas);
			}
		}
		canvas.restore();
		return;
	}

	/**
	 * Redraws the whole photo, then the mask from history, any live stroke, the colour-kill paths
	 * and the mask cutout into myEditorCache. setPhoto sets the cache to null so it is made again
	 * at the new size.
	 */
	private void buildEditorCache() {
		if (myEditorCache == null) {
			myEditorCache = Bitmap.createBitmap(myPhotoWidth, myPhotoHeight, Bitmap.Config.ARGB_8888);
			myEditorCacheCanvas = new Canvas(myEditorCache);
		}
		myEditorCacheCanvas.drawBitmap(myPhoto, 0, 0, myCanvasPhotoPaint);
		drawRedPaths();
		// While a SIMPLE_EDIT stroke is in progress drawRedPaths leaves the buffer as it is, so
		// each call only paints the growing path over it, shifted into photo pixels and back.
		if (myState == State.SIMPLE_EDIT) {
			myDrawPath.offset(-myPaddingX, -myPaddingY);
			myRedDrawBufferCanvas.save();
			myDrawPath.computeBounds(myPathClipRect, true);
			// Clipping to the path bounds plus stroke width + 1 limits the work; bounds
			// (100,100,200,150) with width 50 give a clip of (49,49,251,201).
			float clipMargin = myDrawPaint.getStrokeWidth() + 1;
			myPathClipRect.union(myPathClipRect.left - clipMargin, myPathClipRect.top - clipMargin, myPathClipRect.right + clipMargin, myPathClipRect.bottom
					+ clipMargin);
			myRedDrawBufferCanvas.clipRect(myPathClipRect, Region.Op.REPLACE);
			myRedDrawBufferCanvas.drawPath(myDrawPath, myDrawPaint);
			myRedDrawBufferCanvas.restore();
			myDrawPath.offset(myPaddingX, myPaddingY);
		}
		if (myState == State.COLOR_KILL_AREA && myFadeBmp != null) {
		}
		// While the session has a live stroke it is drawn over the session mask; otherwise the
		// holder's stored paths are copied into the buffer.
		if (myColorKillerHolder.isVisible() && !myColorKillerHolder.isEmpty()) {
			if (!myColorKillerHolder.isSessionEmpty()) {
				if (!myDrawPath.isEmpty()) {
					myDrawPath.offset(-myPaddingX, -myPaddingY);
					myColorKillerHolder.drawPathInProgress(myRedDrawBuffer, myDrawPath, myDrawPaint);
					myDrawPath.offset(myPaddingX, myPaddingY);
				} else {
					Bitmap paths = myColorKillerHolder.drawPath();
					myRedDrawBufferCanvas.drawBitmap(paths, 0, 0, myDrawMaskCanvasPaint);
				}
			} else {
				Bitmap paths = myColorKillerHolder.drawPath();
				myRedDrawBufferCanvas.drawBitmap(paths, 0, 0, myDrawMaskCanvasPaint);
			}
		}
		// An ALPHA_8 bitmap is drawn in the paint's colour, so the mask shows as red at alpha 180
		// where it has coverage.
		myEditorCacheCanvas.drawBitmap(myRedDrawBuffer, 0, 0, myRedPaint);
		if (myColorKillerHolder.isVisible() && !myColorKillerHolder.isEmpty()) {
			Bitmap mask = myColorKillerHolder.drawMaskCutout(myRedDrawBuffer, myDrawMaskCanvasPaint);
			myEditorCacheCanvas.drawBitmap(mask, 0, 0, myColorKillerMaskPaint);
		}
	}

	/**
	 * Halving and then restoring the size blurs the masked photo, e.g. 1000x800 to 500x400 and
	 * back. The sharp copy is then drawn with SRC_ATOP, which keeps the blurred alpha while most
	 * colour comes from the copy.
	 */
	private Bitmap drawPreviewBlurredPhoto(Bitmap photo) {
		// FUNCTION CREATE PHOTO WITH DIM EFFECT
		Bitmap dimPhoto = drawPreviewPhoto(photo);
		// COPY DIM PHOTO BECAUSE IT BE USED TO CREATE DIM
		// EFFECT
		Bitmap dimPhotoCopy = dimPhoto.copy(dimPhoto.getConfig(), true);
		// ITEM WIDTH AND HEIGHT
		int w = dimPhoto.getWidth();
		int h = dimPhoto.getHeight();
		// FIRST SCALING
		Bitmap halfSizePhoto = Bitmap.createScaledBitmap(dimPhoto, w / 2, h / 2, true);
		dimPhoto.recycle();
		// SECOND SCALING - IT GIVES NICE BLUR EFFECT
		dimPhoto = Bitmap.createScaledBitmap(halfSizePhoto, w, h, true);
		halfSizePhoto.recycle();
		// APPLYING DIM EFFECT - CANVAS + PORTER DUFF MODE
		Canvas canvas = new Canvas();
		canvas.setBitmap(dimPhoto);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(dimPhotoCopy, 0, 0, paint);
		dimPhotoCopy.recycle();
		// RETURNED PHOTO WITH DIM EFFECT
		return dimPhoto;
	}

	/**
	 * DST_OUT multiplies the photo's alpha by (1 - mask alpha), so fully painted mask areas become
	 * transparent in a new mutable copy.
	 */
	private Bitmap drawPreviewPhoto(Bitmap photo) {
		Bitmap mutableBitmap = photo.copy(photo.getConfig(), true);
		Canvas canvas = new Canvas(mutableBitmap);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(myRedDrawBuffer, 0, 0, paint);
		return mutableBitmap;
	}

	/**
	 * Rebuilds the buffer from the undo history, except during a SIMPLE_EDIT stroke in progress,
	 * which buildEditorCache paints over the current buffer.
	 */
	private void drawRedPaths() {
		if (myDrawPath.isEmpty() || myState != State.SIMPLE_EDIT) {
			myRedDrawBuffer.eraseColor(Color.TRANSPARENT);
			Bitmap paths = undoHolder.drawRedBitmap();
			if (paths != null) {
				myRedDrawBufferCanvas.drawBitmap(paths, 0, 0, myDrawMaskCanvasPaint);
			}
		}
	}

	/**
	 * Only acts in COLOR_KILL_PIXEL: it moves to COLOR_KILL_AREA and replaces the fade bitmap made
	 * from the mask.
	 */
	private void initFadeBmp(Bitmap mask) {
		if (myState == State.COLOR_KILL_PIXEL) {
			myState = State.COLOR_KILL_AREA;
			if (myFadeBmp != null) {
				myFadeBmp.recycle();
			}
			myFadeBmp = ImageProcessing.grayOut(mask, RED, FADE_COLOR);
			buildEditorCache();
		}
	}

	/**
	 * MODES START-UP AND CANCELL
	 */
	public void startColorKillPixel() {
		// The COLOR_KILLER brush switches the state to COLOR_KILL_PIXEL; the session is then
		// closed against the current mask buffer.
		setBrushType(BrushType.COLOR_KILLER);
		myColorKillerHolder.endColorKillSession(myRedDrawBuffer);
		buildEditorCache();
	}

	public void startColorKillArea() {
		// Only the pixel state moves to the area state; other states keep their state and just get
		// the pen.
		if (myState == State.COLOR_KILL_PIXEL) {
			myState = State.COLOR_KILL_AREA;
		}
		setBrushType(BrushType.PEN);
		buildEditorCache();
	}

	public void startColorKillAreaEraser() {
		// Unlike startColorKillArea, this forces the area state from any state.
		myState = State.COLOR_KILL_AREA;
		setBrushType(BrushType.ERASER);
		buildEditorCache();
	}

	/**
	 * Sets the brush paint colors and switches the state where the brush
	 * requires it.
	 */
	public void setBrushType(BrushType brushType) {
		invalidate();
		// COLOR_ERASER is left only for PEN and ERASER; other brushes keep it unless they set a
		// state of their own.
		if (myState == State.COLOR_ERASER) {
			switch (brushType) {
			case PEN:
			case ERASER:
				myState = State.SIMPLE_EDIT;
				break;
			default:
				break;
			}
		}
		switch (brushType) {
		case ERASER:
			myDrawPaint.setColor(ERASER_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		case PEN:
			myDrawPaint.setColor(PEN_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		case SMART_ERASER:
			myDrawPaint.setColor(SMART_ERASER_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			myState = State.COLOR_ERASER;
			break;
		case SKY:
			myDrawPaint.setColor(SKY_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		case LAND:
			myDrawPaint.setColor(LAND_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		case PROBLEM_ZONE_ERASER:
			myDrawPaint.setColor(ERASER_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		case COLOR_KILLER:
			// Leaves both paint colours as the previous brush set them.
			myState = State.COLOR_KILL_PIXEL;
			break;
		case PROBLEM_ZONE:
			myDrawPaint.setColor(PROBLEM_ZONE_BRUSH_COLOR);
			myMaskPaint.setColor(PEN_BRUSH_COLOR);
			break;
		default:
			break;
		}
		myIsInHorizonMode = brushType == BrushType.HORIZON;
		Logger.v("BRUSH TYPE", "is set to " + brushType);
		myBrushType = brushType;
		invalidate();
	}

	/**
	 * Lists the same two states as createMagnifyGlassDrawable, so the drawable made after this
	 * check is never null.
	 */
	private boolean isMagnifyGlassNeeded() {
		boolean result;
		switch (myState) {
		case COLOR_KILL_PIXEL:
		case COLOR_ERASER:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public void commitColorKill() {
		// Commits only when the holder has more than one command, e.g. size 1 commits nothing;
		// colour-killer mode is disabled either way.
		if (myColorKillerHolder.getSize() > 1) {
			undoHolder.commitColorKill(myColorKillerHolder.getResult(myRedDrawBuffer));
		}
		disableColorKillerMode();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// get width stuff
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Logger.v(getClass().getCanonicalName(), String.format("onMeasure w: %d h: %d; scale: %f", width, height, myScaleFactor));
		if (myPhoto == null) {
			return;
		}
		// On the first measure after a photo is set, the focus is the view centre.
		if (myFocusPoint == null) {
			myFocusPoint = new Point(width / 2, height / 2);
		}
		// Keeps the focus at the view centre and shifts the matrix by the difference divided by
		// zoom; focus (540,960) with new size 1920x1080 gives delta (-420,420), and zoom 2 gives a
		// shift of (210,-210).
		int deltaX = myFocusPoint.x - (width / 2);
		int deltaY = myFocusPoint.y - (height / 2);
		myFocusPoint.x -= deltaX;
		myFocusPoint.y -= deltaY;
		myDrawMatrix.postTranslate(-deltaX / myScaleFactor, -deltaY / myScaleFactor);
		myDrawMatrix.invert(myInvertedDrawMatrix);
	}

	public void setPhoto(Bitmap photo) {
		Logger.v(LOG_TAG, "setPhoto: %s", photo);
		// Frees the old photo's bitmaps, then builds new holders, buffers and matrices at the new
		// size.
		if (undoHolder != null) {
			undoHolder.recycleBitmaps();
		}
		// The bitmaps of an earlier photo go, and the editor cache is made again at the new size.
		if (mySkyColorEraser != null) mySkyColorEraser.recycle();
		if (myRedDrawBuffer != null) myRedDrawBuffer.recycle();
		if (myEditorCache != null) {
			myEditorCache.recycle();
			myEditorCache = null;
		}
		undoHolder = new UndoHolderImplNew();
		myDrawMatrix = new Matrix();
		myInvertedDrawMatrix = new Matrix();
		myScaleListener.reset();
		// ARGB bitmap handed to the new undo holder as its initial red bitmap.
		Bitmap redBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		myRedDrawBuffer = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ALPHA_8);
		myRedDrawBuffer.eraseColor(Color.TRANSPARENT);
		myRedDrawBufferCanvas = new Canvas(myRedDrawBuffer);
		mySkyColorEraser = new SkyColorEraser(getSkyEraserStrokeWidth());
		mySkyColorEraser.setUndoHolder(undoHolder);
		int screenHeight = myScreenHeight;
		int screenWidth = myScreenWidth;
		myScaleFactor = ImageProcessing.getScaleFactor(photo, screenWidth, screenHeight);
		// Scales about the screen centre; e.g. zoom 0.5 on 1080x1920 scales about (540,960).
		myDrawMatrix.postScale(myScaleFactor, myScaleFactor, screenWidth / 2, screenHeight / 2);
		myScreenCenter = new float[] { screenWidth / 2, screenHeight / 2 };
		myDrawMatrix.invert(myInvertedDrawMatrix);
		myPhoto = photo;
		undoHolder.initRedBitmap(redBitmap);
		// Centres the photo in screen-sized layout space; a 1000x1500 photo on a 1080x1920 screen
		// gives padding (40,210).
		myPaddingY = (myScreenHeight - photo.getHeight()) / 2;
		myPaddingX = (myScreenWidth - photo.getWidth()) / 2;
		myPhotoHeight = photo.getHeight();
		myPhotoWidth = photo.getWidth();
		myPhotoRect = new Rect(0, 0, myPhotoWidth, myPhotoHeight);
		Logger.v("SkyEraser", "Photo width: " + myPhotoWidth + " height: " + myPhotoHeight);
		hasPhoto = true;
		buildEditorCache();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.v(LOG_TAG, "onSizeChanged: w=%d, h=%d", w, h);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public BrushType getBrushType() {
		return myBrushType;

	}

	/**
	 * Copies the mask into a new ARGB_4444 bitmap using the SRC paint; the copy belongs to the
	 * caller, the live buffer does not.
	 */
	public Bitmap createReleaseMask() {
		Bitmap mask = getReleaseMask();
		Canvas canvas = new Canvas();
		Bitmap copyMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
		canvas.setBitmap(copyMask);
		canvas.drawBitmap(mask, 0, 0, myDrawMaskCanvasPaint);
		return copyMask;
	}

	public void setScreenHeight(int screenHeight) {
		myScreenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		myScreenWidth = screenWidth;
	}

	public boolean hasPhoto() {
		return hasPhoto;
	}

	/**
	 * Layout-space y of the photo's top edge, before the view matrix is applied.
	 */
	public float getPhotoY() {
		return myPaddingY;
	}

	public float getPhotoX() {
		return myPaddingX;
	}

	public float getPhotoHeight() {
		// Maps the point (photoWidth, photoHeight) through the view matrix and returns its screen
		// y; padding is not added before mapping.
		float[] orig = new float[] { myPhotoWidth, myPhotoHeight };
		float[] dst = new float[2];
		myDrawMatrix.mapPoints(dst, orig);
		return dst[1];
	}

	public void setColorKillerCallback(ColorKillerCallback killerCallbacks) {
		myColorKillerCallback = killerCallbacks;
	}

	public void setPzMode(boolean inPzMode) {
		myIsInPzMode = inPzMode;
	}

	public boolean isInPzMode() {
		return myIsInPzMode;
	}

	public int getMaskColor() {
		return Color.YELLOW;
	}

	public Bitmap getPhoto() {
		return myPhoto;
	}

	/**
	 * Returns a new mutable copy of the photo with painted mask areas cut out, as in preview.
	 */
	public Bitmap getReleasePhoto() {
		return drawPreviewPhoto(myPhoto);
	}

	/**
	 * Returns the live buffer, which later strokes keep changing.
	 */
	public Bitmap getReleaseMask() {
		return myRedDrawBuffer;
	}

	private ColorsView myColorsView;

	public void setColorsView(ColorsView colorsView) {
		myColorsView = colorsView;
	}

	/**
	 * Swaps the centre's coordinates, maps the new centre back to layout space and shifts the view
	 * by how far it lies from the old centre; with an identity matrix, (540,960) to (960,540)
	 * shifts by (420,-420).
	 */
	public void adjustPhoto() {
		if (hasPhoto()) {
			myPreviousScreenCenter = myScreenCenter.clone();
			myScreenCenter = new float[] { myScreenCenter[1], myScreenCenter[0] };
			float[] newFocusPoint = myScreenCenter.clone();
			myInvertedDrawMatrix.mapPoints(newFocusPoint, newFocusPoint);
			newFocusPoint[0] -= myPreviousScreenCenter[0];
			newFocusPoint[1] -= myPreviousScreenCenter[1];
			myDrawMatrix.postTranslate(newFocusPoint[0], newFocusPoint[1]);
			myDrawMatrix.invert(myInvertedDrawMatrix);
		}
	}

	/**
	 * Setters
	 */

	public void setReleaseMask(Bitmap mask) {
		// Later strokes and composites use this bitmap; setPhoto and recycle will recycle it.
		myRedDrawBuffer = mask;
		// Strokes go into the mask that is shown.
		if (mask != null) myRedDrawBufferCanvas = new Canvas(mask);
	}

	public void setDefaultMask(Bitmap mask) {
		if (mask != null) {
			// Masks in any other config are reduced to their alpha with extractAlpha, so only
			// coverage is kept as the cached red bitmap.
			undoHolder.setCachedRedBitmap(mask.getConfig() != Bitmap.Config.ALPHA_8 ? mask.extractAlpha() : mask);
			buildEditorCache();
		}
	}

	public void setColorKillerUiCallback(Callback colorKillCallbacks) {
		myOnColorKillUiCallback = colorKillCallbacks;
	}

	public void setAmbientLight(int value) {
		myAmbientLight = value;
	}

	public float getPhotoWidth() {
		// Same mapping as getPhotoHeight, returning the mapped x.
		float[] orig = new float[] { myPhotoWidth, myPhotoHeight };
		float[] dst = new float[2];
		myDrawMatrix.mapPoints(dst, orig);
		return dst[0];
	}

	public void setHorizonLevel(int level) {
		// Stores the row only; the cache is not rebuilt and nothing is redrawn.
		myHorizonLevel = level;
	}

	public void setHorizonChangeCallback(HorizonChangeCallback callback) {
		myHorizonChangeCallback = callback;
	}

	/**
	 * Starts a session if needed, adds the mask, shows the colours view and switches to the pen
	 * brush, which leaves a pixel or area state as it is.
	 */
	public void onColorKillPixelSelected(Bitmap mask) {
		myIsColorKillerMode = true;
		if (!myColorKillerHolder.isSessionStarted()) {
			myColorKillerHolder.startColorKillSession();
		}
		myColorKillerHolder.addMask(mask);
		if (myColorsView != null) {
			myColorsView.setVisibility(View.VISIBLE);
		}
		myColorKillerHolder.setVisible(true);
		buildEditorCache();
		setBrushType(BrushType.PEN);
		if (myOnColorKillUiCallback != null) {
			myOnColorKillUiCallback.onSelectAreaModeEnabled();
		}
		invalidate();
	}

	/**
	 * Call to start color kill When register or undo produce command
	 */
	public void turnIntoColorKillerMode(Bitmap mask) {
		// Moves pixel state to area state, loads the mask into the holder, then shows the
		// colour-killer overlay and colours view. initFadeBmp acts only if the state is still
		// COLOR_KILL_PIXEL at that point.
		setBrushType(BrushType.PEN);
		invalidate();
		myIsColorKillerMode = true;
		if (myState == State.COLOR_KILL_PIXEL) {
			myState = State.COLOR_KILL_AREA;
			if (myFadeBmp != null) {
				myFadeBmp.recycle();
			}
		}
		myColorKillerHolder.init(mask);
		initFadeBmp(mask);
		if (myOnColorKillUiCallback != null) {
			myOnColorKillUiCallback.onSelectAreaModeEnabled();
		}
		if (myColorsView != null) {
			myColorsView.setVisibility(View.VISIBLE);
		}
		myColorKillerHolder.setVisible(true);
		buildEditorCache();
	}

	public State getState() {
		return myState;
	}

	public void setOnEditEventListener(OnEditEventListener onEditEventListener) {
		myEditEventListener = onEditEventListener;
	}

	public ColorsView getColorsView() {
		return myColorsView;
	}

	public boolean isPixelSelected() {
		// True once the colour-kill holder holds at least one command.
		return myColorKillerHolder != null && myColorKillerHolder.getSize() > 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Called from setPhoto so the next pinch or drag does not pan by the distance from a stale
		 * focus.
		 */
		public void reset() {
			myLastFocusX = 0;
			myLastFocusY = 0;
		}

		public ScaleListener() {
			super();
		}

		private float myLastFocusX = 0;

		private float myLastFocusY = 0;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			float newScale = myScaleFactor * scaleFactor;
			if (newScale < MIN_SCALE_FACTOR || newScale > MAX_SCALE_FACTOR) {
				return true;
			}
			myScaleFactor = newScale;
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postTranslate(-focusX, -focusY);
			scaleMatrix.postScale(scaleFactor, scaleFactor);
			float dx = focusX - myLastFocusX;
			float dy = focusY - myLastFocusY;
			scaleMatrix.postTranslate(dx + focusX, dy + focusY);
			myLastFocusX = focusX;
			myLastFocusY = focusY;
			myDrawMatrix.postConcat(scaleMatrix);
			myDrawMatrix.invert(myInvertedDrawMatrix);
			invalidate();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Further events are ignored until ACTION_UP returns the motion type to END.
			myMotionType = MotionType.PRE_END;
			Logger.v(LOG_TAG, "onScaleEnd: MotionType has been set to PRE_END");
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			myMotionType = MotionType.SCALE;
			Logger.v(LOG_TAG, "onScaleBegin: MotionType has been set to SCALE");
			// Starting the pan from the current focus keeps the first onScale from jumping.
			myLastFocusX = detector.getFocusX();
			myLastFocusY = detector.getFocusY();
			return super.onScaleBegin(detector);
		}
	}

	/**
	 * Compared by colour so that contains in getColorsToKill finds repeat colours.
	 */
	private class PixelHolder {
		int myColor;

		public PixelHolder(int color) {
			myColor = color;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = true;
			if (o != this) {
				if (o instanceof PixelHolder) {
					PixelHolder toCompare = (PixelHolder) o;
					if (myColor != toCompare.myColor) {
						result = false;
					}
				} else {
					result = false;
				}
			}
			return result;
		}

	}

	/**
	 * Parallel arrays of the same length: index i holds the x and y of one point.
	 */
	private class PointsHolder {
		int[] myXHolder;

		int[] myYHolder;
	}

	/**
	 * Notifies the UI when a colour kill starts and finishes and when select-area mode turns on or
	 * off.
	 */
	public interface Callback {

		public void onColorKillStarted();

		public void onColorKillFinished();

		public void onSelectAreaModeDisabled();

		public void onSelectAreaModeEnabled();
	}

	/**
	 * Restricts the mode setter to the two constants that the kill step tells apart.
	 */
	@IntDef({ MODE_CONTIGUOUS, MODE_NON_CONTIGUOUS })
	@Retention(RetentionPolicy.SOURCE)
	public @interface ColorKillerMode {
	}

}
