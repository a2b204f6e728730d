package yo.lib.town.creature;

import yo.lib.town.street.StreetLife;

/**
 * What the creatures of one street life share: the street life and the armature factories.
 */
public class CreatureContext {
    public final StreetLife streetLife;
    private final ArmatureFactoryCollection myFactories = new ArmatureFactoryCollection();

    public CreatureContext(StreetLife streetLife) {
        this.streetLife = streetLife;
    }

    public ArmatureFactoryCollection getArmatureFactoryCollection() {
        return myFactories;
    }
}
