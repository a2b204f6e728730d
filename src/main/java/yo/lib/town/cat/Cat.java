/*
 * A cat creature whose body comes from the context's shared "cat" armature factory, which is made
 * on the first request and reused after that.
 */
package yo.lib.town.cat;

import yo.lib.town.creature.Creature;
import yo.lib.town.creature.CreatureContext;

/** A cat of a street life. */
public class Cat extends Creature {
    private final CatBody myBody;

    public Cat(CreatureContext context) {
        super(context);
        myBody = new CatBody(this, context.getArmatureFactoryCollection().requestArmatureFactory("cat"));
    }

    public CatBody getCatBody() {
        return myBody;
    }
}
