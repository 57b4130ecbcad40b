/*
 * Makes shields do nothing against bullet damage by cutting into LivingEntity's item-blocking step
 * before it runs: a bullet source gets zero back at once, and every other source falls through to
 * the method's own code.
 */
package com.sysalin.sulfur.mixin;

import com.sysalin.sulfur.registry.SulfurDamageTypes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bullet damage skips vanilla's shield blocking: {@code applyItemBlocking} reports nothing
 * blocked for it.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityShieldMixin {
    /**
     * HEAD plus cancellable means setReturnValue ends the method before any of its original code
     * runs.
     */
    @Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
    private void sulfur$bulletsSkipVanillaShieldMath(ServerLevel level, DamageSource source, float damageAmount, CallbackInfoReturnable<Float> cir) {
        if (source.is(SulfurDamageTypes.BULLET)) {
            // Setting a return value also cancels the call, so none of the shield's blocking logic
            // runs for this hit.
            cir.setReturnValue(0f);
        }
    }
}
