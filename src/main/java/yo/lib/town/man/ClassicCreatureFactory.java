/*
 * Turns a name into a new creature of the shared context. Any other name, "new_man" included,
 * gives a NewMan.
 */
package yo.lib.town.man;

import yo.lib.town.cat.Cat;
import yo.lib.town.creature.Creature;
import yo.lib.town.creature.CreatureContext;
import yo.lib.town.dog.Dog;
import yo.lib.town.man.moroz.Moroz;

/** Makes the creatures of a street life by name: "cat", "dog", "new_man" or "moroz". */
public class ClassicCreatureFactory {
    private final CreatureContext myContext;

    public ClassicCreatureFactory(CreatureContext context) {
        myContext = context;
    }

    public Man createMan(String name) {
        // The cast holds only for names that make a man, such as "moroz" or "new_man"; "cat" and
        // "dog" fail here.
        return (Man) create(myContext, name);
    }

    public static Creature create(CreatureContext context, String name) {
        // A null name throws a NullPointerException from the string switch.
        switch (name) {
            case "cat":
                return new Cat(context);
            case "dog":
                return new Dog(context);
            case "moroz":
                Moroz moroz = new Moroz(context);
                moroz.role = NewMan.MOROZ;
                return moroz;
            default:
                return new NewMan(context);
        }
    }
}
