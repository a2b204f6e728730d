/*
 * Routes Android touch events to containers on a Stage. A down, or any event while nothing is
 * pressed, searches the tree for the topmost visible hit container and climbs to an interactive
 * ancestor, falling back to the stage. Only a down or pointer-down stores the result as the
 * pressed container. Later moves, ups and cancels go straight to that container until an up,
 * pointer-up or cancel clears it. Dispatch bubbles from the target through its parents, and each
 * hit test maps the global point into the object's local space with its world transform.
 */
package rs.lib.pixi;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import rs.lib.controls.RsControl;

public class InteractionManager {
	private final Stage myStage;
	private DisplayObjectContainer myPressedContainer = null;
	
	public InteractionManager(Stage stage){
		myStage = stage;
		
	}

	
	public void onTouchEvent (MotionEvent event, long touchMs) {
		// Masking strips the pointer index, so secondary-finger presses and releases match the
		// POINTER_DOWN and POINTER_UP cases; any other action, such as hover, is ignored.
		int action = MotionEventCompat.getActionMasked(event);
		switch(action){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				RsMotionEvent rsEvent = new RsMotionEvent(event, touchMs);
				
	
				// The search also runs when no press is held, for example a move with no captured
				// down, so the event still reaches whatever is under the finger without becoming
				// pressed.
				if(action == MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_POINTER_DOWN || myPressedContainer == null) {
					DisplayObjectContainer target = deepFindTarget(myStage, rsEvent, false);
					// Only interactive containers receive events in dispatchEvent, so a hit on a
					// plain child is promoted to its nearest interactive ancestor.
					while(target != null && !target.isInteractive()){
						target = target.parent;
					}
					if(target==null) target = myStage;
					if(action == MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_POINTER_DOWN){
						myPressedContainer = target;
						if(myPressedContainer != null){
							myPressedContainer.myHit = true;
						}
					}
					dispatchEvent(target == null ? myStage : target, rsEvent);
				}
				else {
					rsEvent.target = myPressedContainer;
					dispatchEvent(myPressedContainer, rsEvent);
					// The pressed container is cleared only after dispatch, so the final up or
					// cancel still reaches the container that got the down.
					if(action == MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP || action==MotionEvent.ACTION_CANCEL){
						myPressedContainer = null;
					}
				}
				
				break;
		}
	}
	
	
	/**
	 * Children are scanned from the end of the list, depth first, so a hit descendant wins over
	 * its parent. The flag records an interactive ancestor other than the stage itself.
	 */
	private DisplayObjectContainer deepFindTarget(DisplayObjectContainer c, RsMotionEvent event, boolean isUnderInteractiveContainer){
		if(!c.isVisible())return null;
		for(int i=c.children.size()-1;i>=0;i--)
		{
			DisplayObject ch = c.getChildAt(i);
			if(ch instanceof DisplayObjectContainer){
				DisplayObjectContainer cch = deepFindTarget((DisplayObjectContainer)ch, event, (c.isInteractive() && c != myStage) || isUnderInteractiveContainer);
				if(cch != null) return cch;
			}
		}
		// A non-interactive container may still be returned if it is a Sprite under an interactive
		// ancestor; the climb in onTouchEvent then reaches that ancestor.
		if(!c.isInteractive() && !(isUnderInteractiveContainer && (c instanceof Sprite))) return null;
		return hitTest(c, event.getX(), event.getY()) ? c : null;
			
	}
	
	/**
	 * Bubbling stops at the first interactive container whose listeners leave the event
	 * non-transparent. myHit is recomputed for each container from a deep hit test, so a listener
	 * can see whether the point is still over it or any descendant.
	 */
	private void dispatchEvent(DisplayObjectContainer container, RsMotionEvent event){
		DisplayObjectContainer c = container;
		while(c!=null){
			if(c.isInteractive()){
				event.transparent = false;
				event.target = c;
				c.myHit = deepHitTest(c, event.getX(), event.getY());
				c.onMotion.dispatch(event);
				if(!event.transparent) return;
			}
			c = c.parent;
		}
	}
	
	

	/**
	 * Only objects with a hitArea, Sprites and RsControls are testable. The world transform is
	 * read as [a, b, tx, c, d, ty] and inverted. For example, scale 2 and tx 10 give localX = (x -
	 * 10) / 2, so global x 30 maps to local 10.
	 */
	private boolean hitTest(DisplayObject c, float x, float y){
		if(c.hitArea!=null || c instanceof Sprite || c instanceof RsControl){
			float[] t = c.getWorldTransform();
			float a=t[0];float b=t[1];float tx=t[2];float c2=t[3];float d=t[4];float ty=t[5];
			float invDeterminant = 1/(a*d-c2*b);
			// inverse world transform applied to the global point
			float localX = invDeterminant*(d*x-b*y+b*ty-d*tx);
			float localY = invDeterminant*(a*y-c2*x+c2*tx-a*ty);
			return c.hitTest(localX, localY);
		}
		return false;
	}
	
	
	/**
	 * This returns true if the object or any descendant in a visible subtree contains the point,
	 * stopping at the first hit; a hidden object excludes its whole subtree.
	 */
	private boolean deepHitTest(DisplayObject c, float x, float y){
		if(c == null) return false;
		if(!c.isVisible()) return false;
		if(hitTest(c, x, y)) return true;
		if(c instanceof DisplayObjectContainer){
			DisplayObjectContainer co = ((DisplayObjectContainer)c);
			int s = co.children.size();
			for(int i=0;i<s;i++){
				DisplayObject child = co.getChildAt(i);
				if(child != null){
					if(deepHitTest(child, x, y)) return true;
				}
			}
		}
		return false;
	}
}
