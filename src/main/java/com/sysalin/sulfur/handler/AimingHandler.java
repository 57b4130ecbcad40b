/*
 * Applies and clears a movement-speed penalty while a player aims a reloadable gun, and does so on
 * the server side only. The presence of that attribute modifier is itself the aiming flag.
 * setAiming adds or removes it, isAiming reads it back, and tickAimSafetyNet removes it once
 * neither hand holds a gun that is ready to aim and off cooldown. Because the fixed identifier is
 * the only shared state, re-adding replaces the earlier value instead of stacking.
 */
package com.sysalin.sulfur.handler;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AimingHandler {

    private static final Identifier AIM_SLOWDOWN_ID =
            Identifier.fromNamespaceAndPath("sulfur", "aiming_slowdown");
    /**
     * This value is scaled by the gun's slowdown fraction and applied as a total multiplier. A
     * fraction of 1 leaves 45% of speed; a fraction of 0.5 gives -0.275, leaving 72.5%.
     */
    private static final double AIM_MOVEMENT_SPEED_MODIFIER = -0.55;

    public static void setAiming(Player player, boolean aiming) {
        if (player.level().isClientSide()) {
            return;
        }

        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }

        // The main hand is checked before the off hand, so when both hold aimable guns the
        // main-hand gun's slowdown fraction is used.
        ReloadableGunItem aimingGun = aiming ? resolveAimingGun(player) : null;
        if (aimingGun != null) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    AIM_SLOWDOWN_ID,
                    AIM_MOVEMENT_SPEED_MODIFIER * aimingGun.getAimSlowdownFraction(),
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        } else {
            // Removal runs both when aiming stops and when aiming is requested but no held gun
            // qualifies.
            speed.removeModifier(AIM_SLOWDOWN_ID);
        }
    }

    private static ReloadableGunItem resolveAimingGun(Player player) {
        ItemStack main = player.getMainHandItem();
        if (isAimableHand(player, main)) {
            return (ReloadableGunItem) main.getItem();
        }
        ItemStack off = player.getOffhandItem();
        if (isAimableHand(player, off)) {
            return (ReloadableGunItem) off.getItem();
        }
        return null;
    }

    private static boolean canAim(Player player) {
        return isAimableHand(player, player.getMainHandItem())
                || isAimableHand(player, player.getOffhandItem());
    }

    public static boolean isAiming(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(AIM_SLOWDOWN_ID);
    }

    private static boolean isAimableHand(Player player, ItemStack stack) {
        return stack.getItem() instanceof ReloadableGunItem gun
                && gun.isReadyToAim(stack)
                && !player.getCooldowns().isOnCooldown(stack);
    }

    public static void tickAimSafetyNet(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Clears a modifier left in place after the held guns stop qualifying, for example when
        // one was swapped out, became not ready or went on cooldown.
        if (speed != null && speed.hasModifier(AIM_SLOWDOWN_ID) && !canAim(player)) {
            speed.removeModifier(AIM_SLOWDOWN_ID);
        }
    }
}
