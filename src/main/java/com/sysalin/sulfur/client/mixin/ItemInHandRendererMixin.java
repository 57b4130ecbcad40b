package com.sysalin.sulfur.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalin.sulfur.client.CrossbowStyleItemExtensions;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Places a ready or loading gun in first person with the mod's own transform; anything else keeps
 * the game's.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    @Redirect(method = "renderArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;applyItemArmTransform(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/entity/HumanoidArm;FF)V"))
    private void sulfur$gunHandTransform(ItemInHandRenderer renderer, PoseStack poseStack, HumanoidArm arm, float equippedProgress,
            float swingProgress, LocalPlayer player, float partialTick, InteractionHand hand, float handSwing, ItemStack stack,
            float handEquip, PoseStack handPoseStack) {
        if (!CrossbowStyleItemExtensions.applyHandTransform(poseStack, player, arm, stack, partialTick, equippedProgress, swingProgress)) {
            renderer.applyItemArmTransform(poseStack, arm, equippedProgress, swingProgress);
        }
    }
}
