// Stand-in for Minecraft's ItemInHandRenderer: places the held items in first person and submits them to be drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * {@link #renderArmWithItem} keeps the game's order of branches (crossbow, item in use, plain
 * item), so its swings come in the game's order (crossbow, bundle, plain item) and a mixin naming
 * one by its ordinal finds the game's.
 */
public class ItemInHandRenderer {
    private final Minecraft minecraft;
    /** The stacks shown, which follow the held ones once the hand is lowered. */
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    /** How far each hand is raised, 0 to 1, now and at the previous tick. */
    private float mainHandHeight;
    private float oMainHandHeight;
    private float offHandHeight;
    private float oOffHandHeight;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * One tick: a hand holding another item than the one shown lowers, takes it once down and
     * comes back up, by at most 0.4 a tick; a changed stack of the same item is shown at once.
     */
    public void tick() {
        oMainHandHeight = mainHandHeight;
        oOffHandHeight = offHandHeight;
        ItemStack main = minecraft.player.getMainHandItem();
        ItemStack off = minecraft.player.getOffhandItem();
        if (main.getItem() == mainHandItem.getItem()) mainHandItem = main;
        if (off.getItem() == offHandItem.getItem()) offHandItem = off;
        // Always rises to 1, where the game raises the main hand only to the cube of its attack
        // strength scale.
        mainHandHeight += Mth.clamp((main == mainHandItem ? 1.0F : 0.0F) - mainHandHeight, -0.4F, 0.4F);
        offHandHeight += Mth.clamp((off == offHandItem ? 1.0F : 0.0F) - offHandHeight, -0.4F, 0.4F);
        if (mainHandHeight < 0.1F) mainHandItem = main;
        if (offHandHeight < 0.1F) offHandItem = off;
    }

    /** Both hands, tilted by how far the view bob lags behind the view. */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light) {
        float xRot = player.getViewXRot(partialTick);
        poseStack.mulPose(Axis.XP.rotationDegrees((xRot - Mth.lerp(partialTick, player.xBobO, player.xBob)) * 0.1F));
        poseStack.mulPose(Axis.YP.rotationDegrees((player.getViewYRot(partialTick) - Mth.lerp(partialTick, player.yBobO, player.yBob)) * 0.1F));
        InteractionHand swingingArm = player.swingingArm == null ? InteractionHand.MAIN_HAND : player.swingingArm;
        float attack = player.getAttackAnim(partialTick);
        renderArmWithItem(player, partialTick, xRot, InteractionHand.MAIN_HAND, swingingArm == InteractionHand.MAIN_HAND ? attack : 0.0F,
                mainHandItem, 1.0F - Mth.lerp(partialTick, oMainHandHeight, mainHandHeight), poseStack, collector, light);
        renderArmWithItem(player, partialTick, xRot, InteractionHand.OFF_HAND, swingingArm == InteractionHand.OFF_HAND ? attack : 0.0F,
                offHandItem, 1.0F - Mth.lerp(partialTick, oOffHandHeight, offHandHeight), poseStack, collector, light);
    }

    /** The stand-in draws no bare arm, map or spyglass, and every item swings by whacking. */
    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float xRot, InteractionHand hand, float attack, ItemStack stack,
            float inverseArmHeight, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        int invert = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.pushPose();
        if (stack.is(Items.CROSSBOW)) {
            // The stand-in's crossbow cannot be charged, so it never takes the charging pose.
            applyItemArmTransform(poseStack, arm, inverseArmHeight);
            swingArm(attack, poseStack, invert, arm);
        } else if (player.isUsingItem() && player.getUsedItemHand() == hand) {
            // Only these three animations are posed; eating, drinking, a drawn bow and the rest
            // get neither transform, unlike the game, which poses each.
            switch (stack.getItem().getUseAnimation(stack)) {
                case NONE, BLOCK -> applyItemArmTransform(poseStack, arm, inverseArmHeight);
                case BUNDLE -> swingArm(attack, poseStack, invert, arm);
            }
        } else {
            applyItemArmTransform(poseStack, arm, inverseArmHeight);
            swingArm(attack, poseStack, invert, arm);
        }
        collector.submitItem(poseStack, stack, light);
        poseStack.popPose();
    }

    /** To the hand's side, lowered while the hand is down. */
    private void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float inverseArmHeight) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.translate(side * 0.56F, -0.52F + inverseArmHeight * -0.6F, -0.72F);
    }

    /** The swing's sweep forward and across. */
    private void swingArm(float attack, PoseStack poseStack, int invert, HumanoidArm arm) {
        float sweep = Mth.sin(Mth.sqrt(attack) * Mth.PI);
        poseStack.translate(invert * -0.4F * sweep, 0.2F * Mth.sin(Mth.sqrt(attack) * Mth.PI * 2.0F), -0.2F * Mth.sin(attack * Mth.PI));
        applyItemArmAttackTransform(poseStack, arm, attack);
    }

    /** The swing's turn of the item. */
    private void applyItemArmAttackTransform(PoseStack poseStack, HumanoidArm arm, float attack) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float sweep = Mth.sin(Mth.sqrt(attack) * Mth.PI);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * (45.0F + Mth.sin(attack * attack * Mth.PI) * -20.0F)));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * sweep * -20.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(sweep * -80.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
    }
}
