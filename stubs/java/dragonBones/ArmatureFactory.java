package dragonBones;

/**
 * Stands in for a DragonBones armature factory: it builds armatures whose bones are the
 * factory's bone names.
 */
public class ArmatureFactory {
    private final String[] myBoneNames;

    public ArmatureFactory(String[] boneNames) {
        myBoneNames = boneNames;
    }

    public Armature buildArmature(String name, int color) {
        return new Armature(name, myBoneNames, color);
    }
}
