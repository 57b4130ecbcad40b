// Stand-in for Minecraft's EntityRenderDispatcher: each frame, every visible entity's state is taken and drawn.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The type's renderer, created from its provider on first use; null for a type nothing draws. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Created on first use, where the game builds every renderer when resources load.
        return (EntityRenderer<? super T, ?>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = EntityRenderers.getProvider(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context(minecraft.itemModelResolver, new EntityModelSet()));
        });
    }

    /** Draws every entity of the level; in first person the camera's own player is not drawn. */
    public void renderAll(ClientLevel level, float partialTick) {
        for (Entity entity : level.entitiesForRendering()) {
            if (minecraft.options.getCameraType().isFirstPerson() && minecraft.player != null && entity.getId() == minecraft.player.getId()) continue;
            render(entity, partialTick);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public @Nullable EntityRenderState render(Entity entity, float partialTick) {
        EntityRenderer renderer = getRenderer(entity);
        if (renderer == null) return null;
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        renderer.submit(state);
        return state;
    }
}
