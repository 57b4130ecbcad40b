// Stand-in for Minecraft's ItemInHandRenderer: places the held items in first person and records where.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ItemInHandRenderer {
    /** A held item as drawn: its hand, the stack and the model transform it was drawn with. */
    public record HandFrame(InteractionHand hand, ItemStack stack, Matrix4f pose) {
    }

    private final Minecraft minecraft;
    private final List<HandFrame> lastFrame = new ArrayList<>();

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<HandFrame> getLastFrame() {
        return List.copyOf(lastFrame);
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, LocalPlayer player) {
        lastFrame.clear();
        float swing = player.getAttackAnim(partialTick);
        renderArmWithItem(player, partialTick, InteractionHand.MAIN_HAND, swing, player.getMainHandItem(), 0.0F, poseStack);
        renderArmWithItem(player, partialTick, InteractionHand.OFF_HAND, 0.0F, player.getOffhandItem(), 0.0F, poseStack);
    }

    private void renderArmWithItem(LocalPlayer player, float partialTick, InteractionHand hand, float swingProgress, ItemStack stack,
            float equippedProgress, PoseStack poseStack) {
        if (stack.isEmpty()) return;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        poseStack.pushPose();
        applyItemArmTransform(poseStack, arm, equippedProgress, swingProgress);
        lastFrame.add(new HandFrame(hand, stack, new Matrix4f(poseStack.last().pose())));
        poseStack.popPose();
    }

    /** The game's own placing of a held item: to the hand's side, lowered while equipping, moved by the swing. */
    public void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equippedProgress, float swingProgress) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.translate(side * 0.56F, -0.52F + equippedProgress * -0.6F, -0.72F);
        float swing = Mth.sin(swingProgress * swingProgress * Mth.PI);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * (45.0F + swing * -20.0F)));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
    }
}
