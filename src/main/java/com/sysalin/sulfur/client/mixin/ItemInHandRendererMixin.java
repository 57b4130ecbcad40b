/*
 * Two redirects inside the first-person arm render share one flag. The transform redirect asks the
 * mod's hand transform to place the stack and records whether it did, and it falls back to the
 * game's transform when it did not. The swing redirect, later in the same call, skips the game's
 * swing while the flag is set. The transform call must run before the redirected swing, or the
 * flag describes the previous stack.
 */
package com.sysalin.sulfur.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalin.sulfur.client.CrossbowStyleItemExtensions;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Places a ready or loading gun in first person with the mod's own transform, which swings the gun
 * itself, so the game's swing is skipped for it; anything else keeps the game's.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /**
     * The full descriptor makes both redirects target this exact overload; if the signature
     * changes, the injections no longer find their target.
     */
    private static final String RENDER_ARM_WITH_ITEM = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V";

    /** Whether the last arm transform was the mod's, which has already swung the gun. */
    @Unique
    private boolean sulfur$gunPlaced;

    /**
     * The shadows let the redirects still run the game's own transform and swing when the mod
     * leaves the stack alone.
     */
    @Shadow protected abstract void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float inverseArmHeight);
    @Shadow protected abstract void swingArm(float attack, PoseStack poseStack, int invert, HumanoidArm arm);

    @Redirect(method = RENDER_ARM_WITH_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;applyItemArmTransform(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/entity/HumanoidArm;F)V"))
    private void sulfur$gunHandTransform(ItemInHandRenderer renderer, PoseStack poseStack, HumanoidArm arm, float inverseArmHeight,
            AbstractClientPlayer player, float partialTick, float xRot, InteractionHand hand, float attack, ItemStack stack) {
        sulfur$gunPlaced = CrossbowStyleItemExtensions.applyHandTransform(poseStack, (LocalPlayer) player, arm, stack, partialTick, inverseArmHeight, attack);
        if (!sulfur$gunPlaced) {
            applyItemArmTransform(poseStack, arm, inverseArmHeight);
        }
    }

    /**
     * Ordinal 2 picks the third swingArm call in the method; the other calls run unchanged.
     */
    @Redirect(method = RENDER_ARM_WITH_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;swingArm(FLcom/mojang/blaze3d/vertex/PoseStack;ILnet/minecraft/world/entity/HumanoidArm;)V", ordinal = 2))
    private void sulfur$gunSwing(ItemInHandRenderer renderer, float attack, PoseStack poseStack, int invert, HumanoidArm arm) {
        // Reads the flag the transform redirect set earlier in this call, so a gun the mod placed
        // is not swung a second time.
        if (!sulfur$gunPlaced) {
            swingArm(attack, poseStack, invert, arm);
        }
    }
}
