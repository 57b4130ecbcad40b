// Stand-in for Minecraft's HumanoidMobRenderer: fills in a humanoid's render state.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.LivingEntity;

public final class HumanoidMobRenderer {
    private HumanoidMobRenderer() {
    }

    /** Hands, swing and item use, as players and humanoid mobs are drawn. */
    public static void extractHumanoidRenderState(LivingEntity entity, HumanoidRenderState state, float partialTick, ItemModelResolver resolver) {
        ArmedEntityRenderState.extractArmedEntityRenderState(entity, state, resolver);
        state.attackTime = entity.getAttackAnim(partialTick);
        state.isUsingItem = entity.isUsingItem();
        state.useItemHand = entity.getUsedItemHand();
    }
}
