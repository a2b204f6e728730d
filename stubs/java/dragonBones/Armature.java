package dragonBones;

import java.util.HashMap;

import dragonBones.animation.Animation;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

/**
 * Stands in for the DragonBones skeletal-animation armature: a plain display container holding
 * one coloured quad per named bone, and an animation state.
 */
public class Armature extends DisplayObjectContainer {
    private final HashMap<String, Bone> myBones = new HashMap<>();
    private final Animation myAnimation = new Animation();

    public Armature(String name, String[] boneNames, int color) {
        this.name = name;
        for (int i = 0; i < boneNames.length; i++) {
            Quad quad = new Quad(6, 12);
            quad.setColor(color);
            quad.setY(-12 * (i + 1));
            addChild(quad);
            myBones.put(boneNames[i], new Bone(quad));
        }
    }

    public Animation getAnimation() {
        return myAnimation;
    }

    public Bone findBone(String name) {
        return myBones.get(name);
    }
}
