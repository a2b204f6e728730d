/*
 * Shows the current location's name as a text label on the airport terminal landscape. doInit
 * builds and scales the text field, and doAttach and stage model changes then re-run update.
 * update resets the text and places the label so that it is centred on x 403 and its bottom edge
 * sits at y 70, in vector units.
 */
package yo.lib.landscape.airport.terminal;

import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.pixi.Sprite;

import yo.lib.model.location.LocationInfo;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class LocationName extends LandscapePart {
	private TextField myTxt;

	protected void doInit() {
		FontStyle fontStyle = myLandscape.getYoStage().mediumFontStyle;
		myTxt = new TextField(fontStyle);
		myTxt.name = "label_mc";
		// The scale makes the text about 18 vector units high whatever the font size: for example,
		// vector scale 2 and font size 36 give 2 * 18 / 36 = 1.
		float sx = getVectorScale() * 18.0f / fontStyle.fontSize;
		float sy = sx;
		myTxt.setFiltering(Sprite.FILTER_BILINEAR);
		myTxt.setScaleX(sx);
		myTxt.setScaleY(sy);
		// The part's own display object, which attach puts into the parent and detach takes out.
		myDob = myTxt;
	}

	protected void doAttach() {
		update();
	}

	protected void doDispose() {
	}

	protected void doStageModelChange(YoStageModelDelta delta) {
		// A full change, or a moment change that carries a new location, needs new text and a new
		// position; a light-only change needs just the lighting pass.
		if (delta.all || (delta.momentModelDelta != null && delta.momentModelDelta.location != null)) {
			update();
		} else if (delta.light) {
			updateLight();
		}
	}

	private void update()
	{
		// Stage model changes can arrive before doInit has created the text field.
		if (myTxt == null) {
			return;
		}
		LocationInfo info = stageModel.getLocation().getInfo();
		String locationName = info == null ? null : info.getName();
		// A missing location info or name gives an empty label instead of passing null to setText.
		if (locationName == null) {
			locationName = "";
		}
		float S = getVectorScale();
		myTxt.setText(locationName);
		// Centres the label by subtracting half its scaled width, so the position must be set
		// after setText.
		myTxt.setX(403.0F * S - myTxt.getWidth() * myTxt.getScaleX() / 2.0F);
		// Puts the bottom of the scaled text on the line y = 70 * S.
		myTxt.setY(S * 70.0F - myTxt.getHeight() * myTxt.getScaleY());
		updateLight();
	}

	private void updateLight() {
	}
}
