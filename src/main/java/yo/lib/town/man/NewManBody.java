package yo.lib.town.man;

import dragonBones.ArmatureFactory;

/** The body of a NewMan, built by the "new_man" factory. */
public class NewManBody extends ManBody {
    public NewManBody(NewMan man, ArmatureFactory factory) {
        super(man, factory);
    }
}
