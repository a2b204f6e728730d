package yo.lib.town.creature;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;

/**
 * The look of a creature: one armature at a time from its factory, shown in the creature's
 * container.
 */
public class CreatureBody {
    protected Creature myCreature;
    private final ArmatureFactory myFactory;
    private Armature myArmature;

    public CreatureBody(Creature creature, ArmatureFactory factory) {
        myCreature = creature;
        myFactory = factory;
    }

    /** Shows the armature of that name in place of the current one, walking. */
    public Armature selectArmature(String name) {
        if (myArmature != null) myArmature.dispose();
        myArmature = myFactory.buildArmature(name, getColor());
        myCreature.getContainer().addChild(myArmature);
        myArmature.getAnimation().gotoAndPlay("walk");
        return myArmature;
    }

    public Armature getCurrentArmature() {
        return myArmature;
    }

    public void stopAnimation() {
        if (myArmature != null) myArmature.getAnimation().stop();
    }

    protected int getColor() {
        return 0x3060c0;
    }
}
