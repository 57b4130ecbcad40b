/*
 * Draws gunner illagers and fills the `GunnerRenderState` each frame so `GunnerModel` can pose the
 * arms. `extractRenderState` lets the parent fill the shared fields first, then adds two values
 * from the main-hand item. The raise progress is either 0 or 1, and the grip flag is true only
 * when the gun reports that a mob holds it with two hands.
 */
package com.sysalin.sulfur.client.render;

import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IllagerRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@Environment(EnvType.CLIENT)
public class GunnerRenderer extends IllagerRenderer<GunnerEntity, GunnerRenderState> {

    /**
     * One fixed texture for every gunner, whatever its state.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("sulfur", "textures/entity/gunner.png");

    public GunnerRenderer(EntityRendererProvider.Context context) {
        // Reuses the pillager's baked geometry; `GunnerModel` looks up its head and arm parts by
        // name, so the layer must have "head", "right_arm" and "left_arm". 0.5 is the shadow
        // radius.
        super(context, new GunnerModel(context.bakeLayer(ModelLayers.PILLAGER)), 0.5F);
        // Adds the layer that draws the held item, so the gun appears in the posed hand.
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public void extractRenderState(GunnerEntity entity, GunnerRenderState state, float partialTicks) {
        // Must run first so the inherited fields, including the main arm the model reads, are set
        // before the gun fields.
        super.extractRenderState(entity, state, partialTicks);
        state.pistolRaiseProgress = computeRaiseProgress(entity);

        ItemStack gun = entity.getMainHandItem();
        // A main-hand item that is not a `ReloadableGunItem` leaves the grip flag false, so the
        // model falls back to the one-arm pistol pose.
        state.twoHandedGrip = gun.getItem() instanceof ReloadableGunItem reloadableGun && reloadableGun.isMobTwoHanded(gun);
    }

    private static float computeRaiseProgress(GunnerEntity entity) {
        // Loading wins over the ready pose: a gun that reports ready while the mob is loading
        // still gives 0, so the arms keep the parent pose.
        if (entity.isMobLoading()) {
            return 0.0F;
        }
        ItemStack gun = entity.getMainHandItem();
        // The result is never between 0 and 1, so the model's lerp jumps straight to the aiming
        // pose instead of easing into it.
        if (gun.getItem() instanceof ReloadableGunItem reloadableGun && reloadableGun.isShowingReadyPose(gun)) {
            return 1.0F;
        }
        return 0.0F;
    }

    @Override
    public Identifier getTextureLocation(GunnerRenderState state) {
        return TEXTURE;
    }

    @Override
    public GunnerRenderState createRenderState() {
        // Supplies the subclass so the extra fields exist for extraction and for
        // `GunnerModel.setupAnim`.
        return new GunnerRenderState();
    }
}
