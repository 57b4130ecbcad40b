// Stand-in for Minecraft's ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/**
 * Only two layers, unlike the game's full set.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PILLAGER = new ModelLayerLocation(Identifier.withDefaultNamespace("pillager"), "main");
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");

    private ModelLayers() {
    }
}
