package com.sysalin.sulfur.handler;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only per-player hand alternation; entries live until forgetPlayer removes them.
 */
public class GunFiringHandler {

    // Tracks which hand fires next for each dual-wielding player; toggled after each dual-wield shot.
    private static final Map<UUID, InteractionHand> nextDualWieldHand = new ConcurrentHashMap<>();

    /**
     * Resolves which hand should fire for a primary fire action.
     * Returns {@code null} if neither hand holds a gun that can fire.
     *
     * <p>When both hands hold guns that can fire, alternates between hands on successive calls.
     */
    public static InteractionHand resolveFireHand(Player player) {
        ItemStack mainhand = player.getMainHandItem();
        ItemStack offhand = player.getOffhandItem();

        // Each gun is checked against the other hand's stack, so a gun may refuse to fire
        // depending on what the other hand holds.
        boolean mainReady = mainhand.getItem() instanceof ReloadableGunItem mainGun
                && mainGun.canFireOnAttack(player, mainhand, offhand);
        boolean offReady = offhand.getItem() instanceof ReloadableGunItem offGun
                && offGun.canFireOnAttack(player, offhand, mainhand);

        if (mainReady && offReady) {
            // Toggle between hands so each shot uses the other gun.
            InteractionHand chosen = nextDualWieldHand.getOrDefault(player.getUUID(), InteractionHand.MAIN_HAND);
            nextDualWieldHand.put(player.getUUID(),
                    chosen == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            return chosen;
        }

        // With only one hand ready the stored toggle is left untouched, so the alternation resumes
        // where it stopped.
        if (mainReady) return InteractionHand.MAIN_HAND;
        if (offReady) return InteractionHand.OFF_HAND;
        return null;
    }

    /** Clear any cached state for a player. */
    public static void forgetPlayer(UUID playerId) {
        nextDualWieldHand.remove(playerId);
    }
}
