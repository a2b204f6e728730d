package yo.lib.town.creature;

import java.util.HashMap;

import dragonBones.ArmatureFactory;

/**
 * The armature factories by name, made on first request. Every factory builds the same
 * placeholder skeleton.
 */
public class ArmatureFactoryCollection {
    private static final String[] BONES = {"LegLeft", "ThighLeft", "LegRight", "ThighRight", "Body",
        "ForearmLeft", "ShoulderLeft", "ForearmRight", "ShoulderRight", "Head"};
    private final HashMap<String, ArmatureFactory> myFactories = new HashMap<>();

    public ArmatureFactory requestArmatureFactory(String name) {
        ArmatureFactory factory = myFactories.get(name);
        if (factory == null) {
            factory = new ArmatureFactory(BONES);
            myFactories.put(name, factory);
        }
        return factory;
    }
}
