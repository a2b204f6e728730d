/*
 * Puts Halloween decorations into the street scene of the Americana landscape: two pumpkins and a
 * street death figure, all placed among the street life's actors. updateContent compares today's
 * Halloween flag with myHaveContent and adds or removes the content only when the flag changes. It
 * runs on attach and on day or full stage model changes, and detach removes whatever is still
 * shown. The pumpkin list is created once and then cleared and reused across add and remove
 * cycles.
 */
package yo.lib.landscape.americana;

import java.util.ArrayList;

import rs.lib.Projector2d;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

import yo.lib.effects.halloween.Pumpkin;
import yo.lib.effects.halloween.StreetDeathController;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.LandscapePoint;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

public class AmericanaHalloweenPart extends LandscapePart {
	private StreetDeathController myDeathController;
	private ArrayList<Pumpkin> myPumpkins;
	private boolean myHaveContent = false;

	/** The part has no display object of its own: its pumpkins and death go among the street's actors. */
	public DisplayObjectContainer getContentDob() {
		return ((AmericanaLandscape) getLandscape()).streetLife.getActorsContainer();
	}

	protected void doAttach() {
		updateContent();
	}

	/**
	 * Clears the flag first, so that a later attach on Halloween adds the content again.
	 */
	protected void doDetach() {
		if (this.myHaveContent) {
			this.myHaveContent = false;
			removeContent();
		}
	}

	protected void doStageModelChange(YoStageModelDelta delta) {
		if ((delta.all) || (delta.day)) {
			updateContent();
		}
	}

	private void updateContent() {
		// Content exists only on Halloween. Acting only when the flag changes keeps repeated
		// day changes from adding pumpkins twice.
		boolean haveContent = this.myLandscape.getStageModel().getDay().isNotableDate(YoStageModel.NOTABLE_DATE_HALLOWEEN);
		if (this.myHaveContent != haveContent) {
			this.myHaveContent = haveContent;
			if (haveContent) {
				addContent();
			} else {
				removeContent();
			}
		}
	}

	private void addContent() {
		if (this.myPumpkins == null) {
			this.myPumpkins = new ArrayList<Pumpkin>();
		}
		Pumpkin pumpkin = createPumpkin();
		// The screen x is given in vector units times the scale; the rotation is a random tilt of
		// -10 to 10 degrees, converted to radians.
		pumpkin.setScreenX(441.0F * getVectorScale());
		pumpkin.setRotation((float)(RandomUtil.rangeFloat(-10.0F, 10.0F) * Math.PI / 180.0D));
		// The projector turns a ground screen y (1132 vector units) back into a depth z, so the
		// pumpkin stands on that line; the second pumpkin uses 1125 and a smaller scale of 0.5.
		pumpkin.setZ(pumpkin.getProjector().getZForScreenY(1132.0F * getVectorScale()));
		pumpkin.setScale(0.6F);
		addPumpkin(pumpkin);

		pumpkin = createPumpkin();
		pumpkin.setScreenX(856.0F * getVectorScale());
		pumpkin.setRotation((float)(RandomUtil.rangeFloat(-10.0F, 10.0F) * Math.PI / 180.0D));
		pumpkin.setZ(pumpkin.getProjector().getZForScreenY(1125.0F * getVectorScale()));
		pumpkin.setScale(0.5F);
		addPumpkin(pumpkin);

		AmericanaLandscape landscape = (AmericanaLandscape)getLandscape();
		this.myDeathController = new StreetDeathController(landscape.streetLife, getContentDob());
		// The controller's route points are in vector units: the first sets x, y and z, and the
		// rest set only x and z.
		this.myDeathController.vectorPoints = new LandscapePoint[] { LandscapePoint.xyz(540.0F, 300.0F, 1034.0F),
				LandscapePoint.xz(640.0F, 1146.0F), LandscapePoint.xz(315.0F, 1127.0F),
				LandscapePoint.xz(384.0F, 1047.0F), LandscapePoint.xz(590.0F, 1105.0F) };
		this.myDeathController.start();
	}

	private void removeContent() {
		// Disposes every pumpkin and empties the list, then disposes the death controller and
		// drops the reference, so the next addContent builds a fresh one.
		int count = this.myPumpkins.size();
		for (int i = 0; i < count; i++) {
			Pumpkin pumpkin = this.myPumpkins.get(i);
			pumpkin.dispose();
		}
		this.myPumpkins.clear();
		this.myDeathController.dispose();
		this.myDeathController = null;
	}

	private void addPumpkin(Pumpkin pumpkin) {
		getContentDob().addChild(pumpkin);
		this.myPumpkins.add(pumpkin);
	}

	private Pumpkin createPumpkin() {
		AmericanaLandscape landscape = (AmericanaLandscape)getLandscape();
		// Every pumpkin uses the street life's projector, so its z maps to the screen the same way
		// as the other street actors.
		Projector2d projector = landscape.streetLife.projector;
		Pumpkin result = new Pumpkin(getLandscape());
		result.setZOrderUpdateEnabled(true);
		result.setProjector(projector);
		return result;
	}
}
