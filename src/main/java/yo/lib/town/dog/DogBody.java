package yo.lib.town.dog;

import dragonBones.ArmatureFactory;

import yo.lib.town.creature.CreatureBody;

/** The body of a dog, in its colour. */
public class DogBody extends CreatureBody {
    public int color = 0x906030;

    public DogBody(Dog dog, ArmatureFactory factory) {
        super(dog, factory);
    }

    @Override
    protected int getColor() {
        return color;
    }
}
