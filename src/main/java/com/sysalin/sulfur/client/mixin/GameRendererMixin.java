package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.SulfurClient;
import com.sysalin.sulfur.client.state.AimingClientState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Aim sway before each frame, and the field of view narrowed to {@link SulfurClient#AIM_FOV_ZOOM}
 * as the aim comes in.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void sulfur$aimSway(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        AimingClientState.onRenderFramePre();
    }

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void sulfur$aimZoom(float partialTick, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(cir.getReturnValueF() * Mth.lerp(AimingClientState.getAimProgress(partialTick), 1.0F, SulfurClient.AIM_FOV_ZOOM));
    }
}
