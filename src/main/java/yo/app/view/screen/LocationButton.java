/*
 * Skinned header location button that exposes its icon and text.
 */
package yo.app.view.screen;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.RsSkinnedContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.font.TextField;
import rs.lib.pixi.Sprite;

public class LocationButton extends RsSkinnedContainer {
	public Sprite searchIcon;
	public TextField txt;

	public LocationButton(RsFlowContainer container) {
		super(container);
	}
	
	/**
	 * Casts the content to RsFlowContainer with a HorizontalLayout and truncates the float padding
	 * to an int.
	 */
	public int getPaddingLeft() {
		RsFlowContainer c = (RsFlowContainer)getContent();
		return (int)((HorizontalLayout)c.getLayout()).getPaddingLeft();
	}

}
