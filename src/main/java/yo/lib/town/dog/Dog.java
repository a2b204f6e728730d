/*
 * A dog creature whose body comes from the context's shared "dog" armature factory, which is made
 * on the first request and reused after that.
 */
package yo.lib.town.dog;

import yo.lib.town.creature.Creature;
import yo.lib.town.creature.CreatureContext;

/** A dog of a street life. */
public class Dog extends Creature {
    private final DogBody myBody;

    public Dog(CreatureContext context) {
        super(context);
        myBody = new DogBody(this, context.getArmatureFactoryCollection().requestArmatureFactory("dog"));
    }

    public DogBody getDogBody() {
        return myBody;
    }
}
