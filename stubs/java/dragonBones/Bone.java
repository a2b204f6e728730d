package dragonBones;

import rs.lib.pixi.DisplayObject;

/** Stands in for a DragonBones bone: the display object of one named part of an armature. */
public class Bone {
    private final DisplayObject myDob;

    public Bone(DisplayObject dob) {
        myDob = dob;
    }

    public void setVisible(boolean visible) {
        myDob.setVisible(visible);
    }
}
