/*
 * A man built on the "new_man" armature whose role is drawn by weighted chance from the current
 * temperature, unless a role is already set. BEAR gets its own fixed setup, sound and tap
 * behaviour.
 */
package yo.lib.town.man;

import dragonBones.ArmatureFactory;

import rs.lib.D;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

import yo.lib.town.cafe.ManCafeScript;
import yo.lib.town.creature.CreatureContext;

public class NewMan extends Man {
	
	/**
	 * Roles are numbered from 1 in declaration order: CAPITALIST is 1 through BIKER 5.
	 * DEFAULT_ROLE_COUNT is then 6, and BEAR, MOROZ and CLAUS take 6, 7 and 8.
	 */
	private static int ROLE_COUNT = 1;
	public static final int CAPITALIST = ROLE_COUNT++;
	public static final int BUBBA = ROLE_COUNT++;
	public static final int SUMMER_COSTUME = ROLE_COUNT++;
	public static final int SOLDIER = ROLE_COUNT++;
	public static final int BIKER = ROLE_COUNT++;
	
	private static int DEFAULT_ROLE_COUNT = ROLE_COUNT;
	public static final int BEAR = ROLE_COUNT++;
	public static final int MOROZ = ROLE_COUNT++;
	public static final int CLAUS = ROLE_COUNT++;


	public NewMan(CreatureContext context) {
		super(context);
		
		ArmatureFactory factory = context.getArmatureFactoryCollection().requestArmatureFactory("new_man");
		setBody(new NewManBody(this, factory));

		// Six laugh sound names, numbered 1 to 6 through zeroPad.
		tapSoundNames = new String[6];
		for (int i = 0; i<6; i++)
			tapSoundNames[i] = "man_laugh-"+StringUtil.zeroPad(i+1);
		
	}

	@Override
	public void randomise () {
		if (role == BEAR) {
			randomHeight = false;
			profileProjection = true;
			canHoldUmbrella = false;
			tapSoundNames = new String[] {"kalinka"};
			
			super.randomise();
		} else {
			// Height grows by a random factor in [1, 1.1).
			if (randomHeight)
				setIdentityScale( (float) (getIdentityScale()*(1+0.1f*Math.random())));
			
			float temperature = getWeather().temperature.value;
			if (Float.isNaN(temperature))
				D.severe("NewMan temperature is NaN");
			
			// A role set beforehand is kept; only NO is re-rolled.
			if (role == Man.NO) 
				randomiseRole(temperature);
			
			super.randomise();
		}
	}

	public void randomiseRole (float temperature) {
		// Weights exist only for indices below DEFAULT_ROLE_COUNT, so BEAR, MOROZ and CLAUS never
		// get weight here. Slots left unset stay 0.
		float[] p = new float[DEFAULT_ROLE_COUNT];
		
		// The capitalist weight is 0.5 scaled by linearMap of temperature from 15..22 onto 1..0,
		// and 0 when the man must sit. Whatever it takes is subtracted from the NO weight, so the
		// two always sum to 0.9.
		p[CAPITALIST] = requireSit ? 0 : 0.5f * 
				MathUtil.linearMap(temperature, 15, 22, 1, 0);
		
		p[Man.NO] = 0.9f - p[CAPITALIST];
		p[SOLDIER] = requireSit ? 0 : 0.1f;
		// Bubba and summer costume use the reverse mapping, from 20..25 onto 0..1.
		p[BUBBA] = 0.1f * MathUtil.linearMap(temperature, 20, 25, 0, 1);
		p[SUMMER_COSTUME] = 0.1f * MathUtil.linearMap(temperature, 20, 25, 0, 1);
		p[BIKER] = 0.05f;
		
		role = RandomUtil.probabilityIndex(p);
	}
	
	@Override
	protected void doToast () {
		// todo: re-do for other man types
		if (!(myScript instanceof ManCafeScript)) {
			D.severe("Man.doToast(), myScript is not ManCafeScript, skipped");
			return;
		}
		((ManCafeScript)myScript).requestToast();
	}
	
	@Override
	protected void doTap (RsMotionEvent e) {
		if (role == BEAR) {
			makeTapSound();
			// Each tap on a bear doubles its current speed.
			setSpeed(2*getSpeed());
			updateXSpeed();
		} else
			super.doTap(e);
	}


}
