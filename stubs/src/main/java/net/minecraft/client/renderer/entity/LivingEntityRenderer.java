// Stand-in for Minecraft's LivingEntityRenderer: a living entity drawn with a model and layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.getViewYRot(partialTick);
        // The head's yaw relative to the body is fixed at 0 in this stub, unlike Minecraft, which
        // derives it from the interpolated head yaw minus the body yaw.
        state.yRot = 0.0F;
        state.xRot = entity.getViewXRot(partialTick);
    }

    /** Poses the model from the state, then the layers draw on it. */
    @Override
    public void submit(S state) {
        model.setupAnim(state);
        for (RenderLayer<S, M> layer : layers) layer.submit(state);
    }
}
