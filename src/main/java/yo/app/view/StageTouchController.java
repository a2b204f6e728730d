/*
 * Turns stage motion events into gestures: single tap, double tap, horizontal drag and vertical
 * drag. start subscribes onStageTouch to the stage, which routes each masked action to a handler;
 * dispose unsubscribes and tears down the inertia helper. A down restarts the double-tap timer; if
 * the timer was still running from a previous down, the touch becomes a double touch, and its up
 * within the timeout calls goLive, while a timer tick with no finger down reports a single tap.
 * Movement past the device drag threshold is classified once per gesture as horizontal or vertical
 * by its larger axis. Horizontal steps, live and then inertial after release, shift the local time
 * when one finger drags and otherwise scroll the landscape; vertical drags are only passed on to
 * listeners.
 */
package yo.app.view;

import android.support.v4.view.MotionEventCompat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.Point;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.thread.RsThreadManager;
import rs.lib.ui.InertiaScrollHelper;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.model.AppModel;
import yo.host.model.options.OptionsDebug;
import yo.lib.stage.landscape.Landscape;

public class StageTouchController {
	private App myApp;
	private Timer myDoubleTapTimer;
	/**
	 * Id of the pointer whose x drives a drag; set on down and moved to the remaining finger when
	 * this one lifts.
	 */
	private int myActivePointerId;
	/**
	 * Fixed when a drag is first detected: true only if exactly one pointer is down and its id is
	 * 0; onStep uses it to choose time stepping over landscape scrolling.
	 */
	private boolean myIsOneFingerDragging;
	/**
	 * Holds the down position, then the last x seen during a horizontal drag; null while no finger
	 * is pressed.
	 */
	private Point myDragTouchPoint;
	private InertiaScrollHelper myInertiaScrollHelper;
	private Stage myStage;
	
	public Signal onHorizontalSwipeStart = new Signal();
	public Signal onHorizontalSwipeEnd = new Signal();
	public Signal onVerticalSwipeStart = new Signal();
	public Signal onVerticalSwipeProgress = new Signal();
	public Signal onVerticalSwipeEnd = new Signal();
	
	public boolean actionsEnabled = true;

	private boolean myIsPressed = false;
	private boolean myIsHorizontalDragged = false;
	private boolean myIsVerticalDragged = false;
	private boolean myIsDoubleTouch = false;
	/**
	 * Set when a down arrives during a double touch or a drag; the next timer tick clears it
	 * instead of reporting a tap.
	 */
	private boolean myIsTooManyTouches = false; // true if touches can't/shouldn't be handled
	
	public StageTouchController(App app, Stage stage) {
		myApp = app;
		myStage = stage;

		myDoubleTapTimer = new Timer(ViewConfiguration.getDoubleTapTimeout(), 1);
		
		myDoubleTapTimer.onTick.add(onDoubleTapTimeout);

		myInertiaScrollHelper = new InertiaScrollHelper();
		myInertiaScrollHelper.onStep.add(onInertiaScrollStep);
	}
	
	public void dispose(){
		// Both checks throw before any listener is removed.
		if(myApp == null) throw new RuntimeException("myApp is null");
		if(myApp.getView() == null) throw new RuntimeException("myApp.getView() is null");
		
		myStage.onMotion.remove(onStageTouch);
		myDoubleTapTimer.stop();
		
		// The step listener is removed before the helper is disposed, so no later inertial step
		// reaches onStep.
		myInertiaScrollHelper.onStep.remove(onInertiaScrollStep);
		myInertiaScrollHelper.dispose();
		myInertiaScrollHelper = null;
	}

	public void start() {
		myStage.onMotion.add(onStageTouch);
	}
	
	/**
	 * Inertial steps go through onStep exactly like live drag steps, so they move time or scroll
	 * the same way.
	 */
	private EventListener onInertiaScrollStep = new EventListener() {
		@Override
		public void onEvent(Event event) {
			InertiaScrollHelper.InertiaEvent e = (InertiaScrollHelper.InertiaEvent)event;
			onStep(e.dx);
		}
	};
	
	private EventListener onStageTouch = new EventListener() {
		@Override
		public void onEvent(Event event) {
			RsMotionEvent e = (RsMotionEvent)event;

			// The masked action drops the pointer index; CANCEL is handled as UP so the drag and
			// double-touch flags are still reset.
			switch(MotionEventCompat.getActionMasked(e.getMotionEvent())) {
				case MotionEvent.ACTION_DOWN: {
					onActionDown(e);
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					onActionPointerDown(e);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					onActionMove(e);
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					onActionPointerUp(e);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					onActionUp(e);
					break;

				}
			}
		}
	};

	private EventListener onDoubleTapTimeout = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if(myIsTooManyTouches) {
				myIsTooManyTouches = false; // just clear this flag and don't do anything more
				return;
			}

			// A finger still held when the timeout elapses produces no tap.
			if(!myIsPressed)onSingleTap();
		}
	};

	private void onActionDown(RsMotionEvent e) {
		MotionEvent me = e.getMotionEvent();
		myIsPressed = true;

		int pointerIndex = MotionEventCompat.getActionIndex(me);
		float x = me.getX(pointerIndex);
		float y = me.getY(pointerIndex);

		// At ACTION_DOWN only one pointer is present, so index 0 is the touching finger.
		myActivePointerId = me.getPointerId(0);

		myDragTouchPoint = new Point(x, y);
		// Any fling still running stops as soon as a new finger lands.
		myInertiaScrollHelper.stop();

		// if we're already handling a drag then ignore the touch, and clear the double touch flag
		if (myIsDoubleTouch || myIsHorizontalDragged || myIsVerticalDragged) {
			myIsTooManyTouches = true;
			myIsDoubleTouch = false;
		} else {
			// The timer still running from the previous down means this down came within the
			// double-tap timeout.
			myIsDoubleTouch = myDoubleTapTimer.isRunning();
		}

		// A double touch restarts the timer, so its up must come within the timeout for goLive,
		// and skips touchBegin so no inertia is tracked.
		if (myIsDoubleTouch) {
			stop();
			myDoubleTapTimer.reset();
			myDoubleTapTimer.start();
		}
		else {
			myDoubleTapTimer.reset();
			myDoubleTapTimer.start();
			myInertiaScrollHelper.touchBegin(e.getMotionEvent());
		}
	}

	private void onActionMove(RsMotionEvent e) {
		MotionEvent me = e.getMotionEvent();

		// moves are ignored during a double touch
		if (myIsDoubleTouch) {
			return;
		}

		// Classification happens only once per gesture, while neither drag flag is set.
		if (myDragTouchPoint != null && !myIsHorizontalDragged && !myIsVerticalDragged) {

			int pointerIndex = me.findPointerIndex(myActivePointerId);
			if (pointerIndex < 0 || pointerIndex >= me.getPointerCount()) {
				D.severeStackTrace("unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + me.getPointerCount());
				return;
			} else {
				float x = 0;
				float y = 0;
				// convert to view coordinates
				try {
					x = me.getX(pointerIndex);
					y = me.getY(pointerIndex);
				} catch (Exception e2) {
					if(D.beta) throw new RuntimeException("2, unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + me.getPointerCount() + ", e2...\n" + RsUtil.formatStackTrace(e2));
					else return; // ignore exception on live
				}

				// Offsets are down point minus current point. With a threshold of 10, a move of 12
				// by 5 gives d = 13, which exceeds it, and |12| > |5| marks it horizontal; 8 by 3
				// gives about 8.5 and stays unclassified.
				float dx = myDragTouchPoint.x - x;
				float dy = myDragTouchPoint.y - y;
				double d = Math.sqrt(dx * dx + dy * dy);

				if (d > DeviceProfile.dragThreshold) {
					if (Math.abs(dx) > Math.abs(dy))
						myIsHorizontalDragged = true;
					else
						myIsVerticalDragged = true;
				}

				if (myIsHorizontalDragged || myIsVerticalDragged) {
					// Stopping the timer means a drag never ends in a single tap or a double
					// touch.
					myDoubleTapTimer.stop();
					myIsOneFingerDragging = me.getPointerCount() == 1 && me.getPointerId(0) == 0;

					if (myIsHorizontalDragged) {
						onHorizontalSwipeStart.dispatch(null);
					}

					if(myIsVerticalDragged){
						onVerticalSwipeStart.dispatch(null);
					}
				}
			}
		}

		if (myIsHorizontalDragged) {
			int pointerIndex = me.findPointerIndex(myActivePointerId);
			if (pointerIndex < 0 || pointerIndex >= me.getPointerCount()) {
				D.severeStackTrace("unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + me.getPointerCount());
				return;
			} else {

				// convert to view coordinates
				float x = 0;
				try {
					x = me.getX(pointerIndex);
				} catch (Exception e2) {
					if(D.beta) throw new RuntimeException("2, unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + me.getPointerCount() + ", e2...\n" + RsUtil.formatStackTrace(e2));
					else return; // ignore exception on live
				}

				// On the move that starts the drag, dx is still measured from the down point, so
				// the first step includes the distance covered before the threshold; x is then
				// stored so later moves give increments.
				float dx = x - myDragTouchPoint.x;
				myDragTouchPoint.x = x;

				onStep(dx);

				myInertiaScrollHelper.touchDrag(me);

			}
		}

		if(myIsVerticalDragged){
			onVerticalSwipeProgress.dispatch(e);
		}
	}

	private void onActionUp(RsMotionEvent e) {
		myIsPressed = false;
		myDragTouchPoint = null;

		if(myIsHorizontalDragged){
			// Inertia starts from the drag history gathered by touchDrag, and its steps keep
			// calling onStep after the end signal.
			myInertiaScrollHelper.start();

			onHorizontalSwipeEnd.dispatch(null);
			myIsHorizontalDragged = false;
		}

		if(myIsVerticalDragged) {
			myIsVerticalDragged = false;
			onVerticalSwipeEnd.dispatch(null);
		}

		if (myIsDoubleTouch) {
			// A timer still running means the second finger lifted within the timeout of its down.
			if (myDoubleTapTimer.isRunning()) {
				myDoubleTapTimer.stop();
				onDoubleTouch();
			}
			myIsDoubleTouch = false;
		}

	}

	private class PixelTransparencyImageHitCallback extends Stage.ImageHitCallback {
		public float maxAlpha = 0;

		@Override
		public void process(Sprite sprite, int x, int y ) {

			long pixel = sprite.readPixel(x, y);
			// The top byte of the pixel is scaled to 0..1, e.g. 0x80 gives 128 / 255, about 0.502;
			// maxAlpha keeps the largest value over all hit sprites.
			float alpha = (pixel >> 24) & 0xFF;
			alpha /= 255;
			if(alpha > maxAlpha)
				maxAlpha = alpha;
		}
	}

	private void testTouchPoint(RsMotionEvent e) {
		Landscape landscape = myApp.getView().screen.yostage.getLandscape();

		PixelTransparencyImageHitCallback callback = new PixelTransparencyImageHitCallback();
		myStage.traverseHitImages(landscape, e.getX(), e.getY(), callback);

	}

	private void onActionPointerDown(RsMotionEvent e) {

	}

	private void onActionPointerUp(RsMotionEvent e) {
		MotionEvent me = e.getMotionEvent();

		final int pointerIndex = MotionEventCompat.getActionIndex(me);

		// Pointer ups with no active press are ignored.
		if (myDragTouchPoint == null) return;

		final int pointerId = me.getPointerId(pointerIndex);

		if (myActivePointerId == pointerId) {
			if (me.getPointerCount() == 0) return;

			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			myDragTouchPoint.x = me.getX(newPointerIndex);
			myDragTouchPoint.y = me.getY(newPointerIndex);
			myActivePointerId = me.getPointerId(newPointerIndex);
		}
	}

	private void onDoubleTouch() {
		if(actionsEnabled) myApp.getMomentController().goLive();
	}


	private void onStep(float dx) {
		if (myIsOneFingerDragging) {
			float timeDx = dx;
			// In right-to-left locales the drag direction is reversed before it becomes a time
			// offset.
			if (RsLocale.rtl) timeDx = -timeDx;
			stepTime(timeDx);
		} else stepViewScrollX(dx);

		// Each step, live or inertial, ends by applying the current thread controller's deferrer.
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
	}

	private void stepTime(float dx) {
		AppModel model = myApp.getModel();
		// With dpi 320 and the default 5 hours per inch, dx = 160 px is 0.5 inch, so 2.5 hours
		// (9,000,000 ms) is added to the current local time; a VR debug option can replace the
		// rate when D.dragHoursPerInch is not NaN.
		float inches = dx / DeviceProfile.dpi;

		float hoursPerInch = 5;
		if (OptionsDebug.isVirtualReality() && !Float.isNaN(D.dragHoursPerInch)) hoursPerInch = D.dragHoursPerInch;
		long timeOffsetPerInch = (long)(hoursPerInch * DateUtils.HOUR_IN_MILLIS);
		long ms = (long)(inches * timeOffsetPerInch);

		long time = model.getMomentModel().moment.requestLocalTime().getTime();
		ms += time;

		myApp.getMomentController().setInstantLocalTimeMs(ms);
	}

	private void stepViewScrollX(float dx) {
		// The int cast truncates toward zero, so a step smaller than one pixel scrolls nothing.
		myApp.getView().screen.yostage.getLandscape().onScroll((int)dx, 0);
	}

	private void onSingleTap() {
		if(actionsEnabled) myApp.getController().onSingleStageTap.run();
	}
	public void stop() {
		myInertiaScrollHelper.stop();
	}
	
	public Point getDragTouchPoint(){
		return myDragTouchPoint;
	}
	
	public boolean isVerticalDragged(){
		return myIsVerticalDragged;
	}
}
