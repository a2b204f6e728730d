package yo.lib.town.cat;

import dragonBones.ArmatureFactory;

import yo.lib.town.creature.CreatureBody;

/** The body of a cat, in the colour of its style. */
public class CatBody extends CreatureBody {
    public static final int BLACK = 0x101010;
    public static final int GINGER = 0xe08030;
    private int myStyle = GINGER;

    public CatBody(Cat cat, ArmatureFactory factory) {
        super(cat, factory);
    }

    public void setStyle(int style) {
        myStyle = style;
    }

    @Override
    protected int getColor() {
        return myStyle;
    }
}
