/*
 * Gives the client aiming state a hook at the start of every rendered frame.
 */
package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.state.AimingClientState;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Aim sway before each frame.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * HEAD runs the hook before anything in the frame is drawn, so the frame sees whatever the
     * hook updates.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void sulfur$aimSway(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        AimingClientState.onRenderFramePre();
    }
}
