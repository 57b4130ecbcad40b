// Stand-in for Minecraft's MultiPlayerGameMode: the client's item use and attacks, carried out by the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;

public class MultiPlayerGameMode {
    /**
     * Use with the main hand, then with the off hand when the main hand's item passes; the server
     * runs it at the start of its next tick.
     */
    public void useItem(LocalPlayer player) {
        ServerPlayer server = player.getServerPlayer();
        // Tries both hands in one call in this stub; Minecraft's useItem takes a single hand, and
        // its caller loops over the hands.
        server.getServer().execute(() -> {
            for (InteractionHand hand : InteractionHand.values()) {
                InteractionResult result = server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
                if (!(result instanceof InteractionResult.Pass)) return;
            }
        });
    }

    public void releaseUsingItem(LocalPlayer player) {
        ServerPlayer server = player.getServerPlayer();
        server.getServer().execute(server::releaseUsingItem);
    }

    public void attack(LocalPlayer player, Entity target) {
        ServerPlayer server = player.getServerPlayer();
        server.getServer().execute(() -> server.attack(target));
    }

    /** A swing at nothing still restarts the attack recharge. */
    public void missAttack(LocalPlayer player) {
        ServerPlayer server = player.getServerPlayer();
        server.getServer().execute(server::resetAttackStrengthTicker);
    }
}
