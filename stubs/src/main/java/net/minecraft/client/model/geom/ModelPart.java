// Stand-in for Minecraft's ModelPart: a named part of a model with its rotation and its child parts.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Back to the rest pose, this part and every part below it. */
    public void resetPose() {
        // This stub resets to zero, unlike Minecraft, which restores the part's baked initial
        // pose.
        xRot = 0.0F;
        yRot = 0.0F;
        zRot = 0.0F;
        visible = true;
        for (ModelPart child : children.values()) child.resetPose();
    }
}
