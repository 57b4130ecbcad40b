// Stand-in for Minecraft's ItemInHandLayer: the held items, drawn in the model's hands.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    /** The hands' item states were filled when the state was taken; nothing more is drawn by the stand-in. */
    @Override
    public void submit(S state) {
    }
}
