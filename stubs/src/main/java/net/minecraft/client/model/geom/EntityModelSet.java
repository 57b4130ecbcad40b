// Stand-in for Minecraft's EntityModelSet: bakes model layers into part trees; the layers used here are all humanoid.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public class EntityModelSet {
    private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "arms", "right_arm", "left_arm", "right_leg", "left_leg"};

    /** A fresh part tree: head, hat, body, crossed arms, both arms and both legs under one root. */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // In this stub the layer argument is ignored, unlike Minecraft, which bakes that layer's
        // own parts.
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : HUMANOID_PARTS) parts.put(name, new ModelPart(Map.of()));
        return new ModelPart(parts);
    }
}
