package com.sysalin.sulfur.client.mixin;

import com.sysalin.sulfur.client.SulfurClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the attack key to a held gun: when {@link SulfurClient#tryClaimAttackForFiring} claims
 * it, the trigger is sent and the vanilla attack does not happen.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftAttackMixin {
    /**
     * Returning false reports that no attack happened, and the vanilla attack is skipped.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void sulfur$fireInsteadOfAttacking(CallbackInfoReturnable<Boolean> cir) {
        if (SulfurClient.tryClaimAttackForFiring()) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Only a held attack key can claim; vanilla calls this every tick, key held or not.
     */
    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void sulfur$fireInsteadOfMining(boolean leftClick, CallbackInfo ci) {
        // The key is checked first, so no claim is tried on ticks when it is up.
        if (leftClick && SulfurClient.tryClaimAttackForFiring()) {
            ci.cancel();
        }
    }
}
