// Stand-in for Minecraft's RenderPipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    /**
     * Only the crosshair; the game defines many.
     */
    public static final RenderPipeline CROSSHAIR = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/crosshair"));

    private RenderPipelines() {
    }
}
