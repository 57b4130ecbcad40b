// Stand-in for Minecraft's BlocksAttacks component: what a shield does when it blocks.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * @param blockDelayTicks     ticks the item must be raised before it blocks
 * @param itemDamageThreshold blocked damage below this costs the item nothing
 * @param blockSound          played when an attack is blocked
 */
public record BlocksAttacks(int blockDelayTicks, float itemDamageThreshold, SoundEvent blockSound) {
    /** The blocker's reaction: the block sound. */
    public void onBlocked(ServerLevel level, LivingEntity blocker) {
        // Pitch is fixed at 0.8 here; Minecraft adds a random 0 to 0.4.
        level.playSound(null, blocker.getX(), blocker.getY(), blocker.getZ(), blockSound, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /** Costs the blocking item one durability plus one per point of damage it stopped. */
    public void hurtBlockingItem(Level level, ItemStack stack, LivingEntity blocker, InteractionHand hand, float blockedDamage) {
        if (blockedDamage < itemDamageThreshold) return;
        int cost = 1 + Mth.floor(blockedDamage);
        stack.hurtAndBreak(cost, blocker, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
}
