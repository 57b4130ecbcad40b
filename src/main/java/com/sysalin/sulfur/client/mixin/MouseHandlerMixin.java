/*
 * Swaps the sensitivity value read in turnPlayer for one passed through the mod's aim scaling.
 */
package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.SulfurClient;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.OptionInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Passes the mouse sensitivity through {@link SulfurClient#scaleRawAimSensitivity}, so aiming
 * turns the view less.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    /**
     * Ordinal 0 replaces only the first option read in turnPlayer; the returned object stands in
     * for the Double the game would have got.
     */
    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/OptionInstance;get()Ljava/lang/Object;", ordinal = 0))
    private Object sulfur$aimSensitivity(OptionInstance<Double> sensitivity) {
        return SulfurClient.scaleRawAimSensitivity(sensitivity.get());
    }
}
