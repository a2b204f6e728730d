/*
 * Colours a man's armature by his role, cycling through nine colours.
 */
package yo.lib.town.man;

import dragonBones.ArmatureFactory;

import yo.lib.town.creature.CreatureBody;

/** The body of a man, coloured by his role. */
public class ManBody extends CreatureBody {
    private static final int[] ROLE_COLORS = {0x3060c0, 0x202020, 0x806020, 0xe0e040, 0x406030, 0x600000, 0x805030, 0xc00000, 0xe00000};

    public ManBody(Man man, ArmatureFactory factory) {
        super(man, factory);
    }

    @Override
    protected int getColor() {
        // Role 0 gives 0x3060c0; role 10 wraps to 10 % 9 = 1, which gives 0x202020.
        return ROLE_COLORS[((Man) myCreature).role % ROLE_COLORS.length];
    }
}
