package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.PistolArmPoseParams;
import com.sysalin.sulfur.client.state.KickSwayHolder;
import com.sysalin.sulfur.client.state.RecoilClientState;

import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries each humanoid's view kick into its render state, so the third-person gun poses of
 * {@link HumanoidModelMixin} raise the arms after a shot.
 */
@Mixin(HumanoidMobRenderer.class)
public abstract class HumanoidMobRendererMixin {
    /**
     * At the tail, after the game has filled the state, so the kick is not overwritten. The kick
     * is looked up by entity id, so each humanoid carries its own, not only the local player.
     */
    @Inject(method = "extractHumanoidRenderState", at = @At("TAIL"))
    private static void sulfur$recoilKick(LivingEntity entity, HumanoidRenderState state, float partialTick,
            ItemModelResolver itemModelResolver, CallbackInfo ci) {
        // A raised arm pitches up, that is negative, by the tilt per degree of view kick.
        ((KickSwayHolder) state).sulfur$setKickPitchDeg(
                -RecoilClientState.getViewKick(entity.getId()) * PistolArmPoseParams.THIRD_PERSON_RECOIL_TILT_PER_DEGREE);
    }
}
