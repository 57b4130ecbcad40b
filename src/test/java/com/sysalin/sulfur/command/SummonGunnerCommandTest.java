/*
 * Drives the summongunner command through the server's real command dispatcher and checks the
 * results. It types the command as an operator player, as the server console and as a newly placed
 * player, then inspects the spawned GunnerEntity instances, the last chat line each player
 * received and the dispatcher's completion suggestions. Each test builds its own PlayerSession
 * from a fixed seed, and the AfterEach hook calls PlayerSession.leave before the next test starts.
 */
package com.sysalin.sulfur.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.PlayerSession;
import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** {@code /sulfur summongunner <weapon> [pos]} as players and the console type it. */
class SummonGunnerCommandTest {
    /**
     * Runs after each test whether it passed or threw, so PlayerSession.leave is reached even when
     * an assertion fails halfway.
     */
    @AfterEach
    void leave() {
        PlayerSession.leave();
    }

    /**
     * Gunners come back in the order getAllEntities yields them; the first test indexes 0 and 1 by
     * summon order, so it expects that order to match the order of the commands.
     */
    private static List<GunnerEntity> gunners(PlayerSession s) {
        return s.level.getAllEntities().stream().filter(GunnerEntity.class::isInstance).map(GunnerEntity.class::cast).toList();
    }

    /**
     * Reads the newest chat line; with no message received, get(-1) throws
     * IndexOutOfBoundsException instead of returning null.
     */
    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.receivedMessages;
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void anOperatorSummonsAGunnerHoldingTheNamedGun() {
        PlayerSession s = new PlayerSession(41L);
        // Places the player and turns it to yaw 135 so the test can check that the gunner copies
        // both position and facing.
        s.player.snapTo(3.25, Level.FLAT_SURFACE_Y, -2.75, 135.0F, 0.0F);
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/sulfur summongunner sulfur:flintlock_musket");
        GunnerEntity gunner = gunners(s).get(0);
        assertEquals(s.player.position(), gunner.position());
        assertEquals(135.0F, gunner.getYRot());
        assertEquals(SulfurItems.FLINTLOCK_MUSKET.get(), gunner.getMainHandItem().getItem());
        // 80 is the follow range that spawning also gives a flintlock musket, as the range table
        // in GunnerAiTest shows.
        assertEquals(80.0, gunner.getAttributeValue(Attributes.FOLLOW_RANGE));
        assertEquals("Summoned a Gunner armed with Flintlock Musket", lastMessage(s.player));

        // The console source types the command without the leading slash, and both forms are
        // accepted; x and y are absolute and z is relative.
        s.server.getCommands().performPrefixedCommand(s.server.createCommandSourceStack(), "sulfur summongunner sulfur:hand_cannon 10 4 ~-3");
        GunnerEntity placed = gunners(s).get(1);
        // An integer x is centred on its block, so 10 becomes 10.5, while y stays at 4.0.
        assertEquals(10.5, placed.getX());
        assertEquals(4.0, placed.getY());
        // -2.5 means the console's z is 0.5, so ~-3 works out to 0.5 - 3 = -2.5.
        assertEquals(-2.5, placed.getZ(), "~ is the console's own position");
    }

    @Test
    void aNonGunOrAPlayerWithoutPermissionSummonsNothing() {
        PlayerSession s = new PlayerSession(42L);
        // Gunpowder is a registered item but not a gun, so the command answers with an error line
        // and spawns nothing.
        s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/sulfur summongunner minecraft:gunpowder");
        assertEquals("Gunpowder isn't a gun this mod's Gunner can wield.", lastMessage(s.player));

        // The guest is placed without operator permission, so the command is hidden from it and
        // the dispatcher reports an unknown command instead of a permission error.
        ServerPlayer guest = new ServerPlayer(s.server, s.level, "Guest");
        s.server.getPlayerList().placeNewPlayer(guest);
        s.server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "/sulfur summongunner sulfur:flintlock_musket");
        assertTrue(lastMessage(guest).startsWith("Unknown or incomplete command"));
        // Zero covers both refused attempts: the non-gun item and the guest.
        assertEquals(0, gunners(s).size());
    }

    @Test
    void theWeaponSuggestionsAreTheModsGuns() {
        PlayerSession s = new PlayerSession(43L);
        // The trailing space puts the cursor on an empty weapon argument, so every suggestion for
        // that argument is returned.
        Set<String> suggested = s.server.getCommands().getDispatcher()
                .getCompletionSuggestions("sulfur summongunner ", s.player.createCommandSourceStack()).join()
                .getList().stream().map(Suggestion::getText).collect(Collectors.toSet());
        // Every registered ReloadableGunItem counts, including guns a naturally spawned gunner
        // never rolls; the command offers 19 while spawning picks from 10.
        Set<String> guns = BuiltInRegistries.ITEM.entrySet().stream().filter(entry -> entry.getValue() instanceof ReloadableGunItem)
                .map(entry -> entry.getKey().identifier().toString()).collect(Collectors.toSet());
        assertEquals(19, guns.size());
        assertEquals(guns, suggested);
        // "smith" is typed without a namespace, yet it still narrows the suggestions to the two
        // revolvers.
        assertEquals(Set.of("sulfur:smith_revolver_1", "sulfur:smith_revolver_3"), s.server.getCommands().getDispatcher()
                .getCompletionSuggestions("sulfur summongunner smith", s.player.createCommandSourceStack()).join()
                .getList().stream().map(Suggestion::getText).collect(Collectors.toSet()));
    }
}
