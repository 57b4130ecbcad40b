/*
 * Scales the field of view the camera computes by a factor eased from 1 toward the aim zoom, using
 * the aim progress at the frame's partial tick so the zoom moves smoothly between ticks.
 */
package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.SulfurClient;
import com.sysalin.sulfur.client.state.AimingClientState;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The field of view narrowed to {@link SulfurClient#AIM_FOV_ZOOM} as the aim comes in.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Inject(method = "calculateFov(F)F", at = @At("RETURN"), cancellable = true)
    private void sulfur$aimZoom(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Progress 0 keeps the computed FOV as it is; progress 0.5 multiplies it by the value
        // halfway between 1 and the zoom.
        cir.setReturnValue(cir.getReturnValueF() * Mth.lerp(AimingClientState.getAimProgress(partialTick), 1.0F, SulfurClient.AIM_FOV_ZOOM));
    }
}
