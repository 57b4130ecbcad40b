/*
 * Boots a server or reads the built-in registries and checks what the mod adds by exact counts,
 * ids, order and values. Adding, removing or reordering any registered item, component, tab entry,
 * payload or data file fails one of these tests until its expected value is updated.
 */
package com.sysalin.sulfur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.network.RecoilKickPayload;
import com.sysalin.sulfur.registry.SulfurCreativeTabs;
import com.sysalin.sulfur.registry.SulfurDamageTypes;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurItemTags;
import com.sysalin.sulfur.registry.SulfurItems;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** The mod as the loader starts it: what it registers, its tabs, its fuel and its data. */
class ModStartTest {
    /**
     * Counts only the entries whose key lives in the sulfur namespace and ignores everything else
     * in the registry.
     */
    private static long countSulfur(Registry<?> registry) {
        return registry.entrySet().stream().filter(entry -> entry.getKey().identifier().getNamespace().equals("sulfur")).count();
    }

    /** The tab as the creative inventory shows it once opened. */
    private static CreativeModeTab opened(CreativeModeTab tab) {
        // A tab lists nothing until its contents are built, so each tab is built here before its
        // items are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        return tab;
    }

    @Test
    void registersItsContentAndHooks() {
        assertEquals(66, countSulfur(BuiltInRegistries.ITEM));
        assertEquals(2, countSulfur(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(8, countSulfur(BuiltInRegistries.SOUND_EVENT));
        assertEquals(11, countSulfur(BuiltInRegistries.PARTICLE_TYPE));
        // 29 is every component in SulfurDataComponents: ten flags, sixteen integer counters, and
        // three others, which are the spread focus, the loaded ammo and the stowed gun.
        assertEquals(29, countSulfur(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(3, countSulfur(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("sulfur", "gunner")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("sulfur", "hand_cannon_bullet")));

        // The server supplies the overworld the gunner is created in; the checks below then read
        // the gunner's maximum health and attribute values.
        MinecraftServer server = new MinecraftServer(1L);
        GunnerEntity gunner = SulfurEntityTypes.GUNNER.get().create(server.overworld(), EntitySpawnReason.COMMAND);
        assertEquals(24.0F, gunner.getMaxHealth());
        assertEquals(0.35, gunner.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        assertEquals(5.0, gunner.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-9);

        // Registered through SpawnPlacementsInvoker, whose own body throws: the mixin applied.
        assertTrue(SpawnPlacements.hasPlacement(SulfurEntityTypes.GUNNER.get()));
        // This is the same heightmap the patrol spawner uses to find a surface y.
        assertEquals(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpawnPlacements.getHeightmapType(SulfurEntityTypes.GUNNER.get()));

        // Set equality fails on any extra or missing sulfur receiver, not just on a missing one.
        assertEquals(Set.of("gun_trigger", "aim", "gun_action", "gun_action_2", "gun_action2_hold"),
                ServerPlayNetworking.getGlobalReceivers().stream().filter(id -> id.getNamespace().equals("sulfur"))
                        .map(Identifier::getPath).collect(java.util.stream.Collectors.toSet()));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player");
        server.getPlayerList().placeNewPlayer(player);
        // The recoil payload type is registered clientbound, so sending it is allowed.
        ServerPlayNetworking.send(player, new RecoilKickPayload(player.getId(), 1.0F));
        // AimPayload pairs with the serverbound aim receiver, and the test expects sending it to a
        // client to throw, so it must not be registered clientbound.
        assertThrows(IllegalArgumentException.class,
                () -> ServerPlayNetworking.send(player, new com.sysalin.sulfur.network.AimPayload(true)));

        // The command tree must hold a root child named sulfur.
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("sulfur"));
    }

    @Test
    void creativeTabsListTheirItemsInOrder() {
        CreativeModeTab weapons = opened(SulfurCreativeTabs.WEAPONS.get());
        List<Item> weaponItems = weapons.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // Twenty entries, with the wooden cannon first, the hand cannon second and the coming-soon
        // item last at index 19; inserting an item shifts these indices.
        assertEquals(20, weaponItems.size());
        assertEquals(SulfurItems.WOODEN_CANNON.get(), weaponItems.get(0));
        assertEquals(SulfurItems.HAND_CANNON.get(), weaponItems.get(1));
        assertEquals(SulfurItems.COMING_SOON.get(), weaponItems.get(19));
        assertEquals("Sulfur Weapons", weapons.getDisplayName().getString());
        // The icon is not the first listed item, so it is checked on its own.
        assertEquals(SulfurItems.SMITH_REVOLVER_3.get(), weapons.getIconItem().getItem());

        CreativeModeTab ammo = opened(SulfurCreativeTabs.AMMO.get());
        // Seventeen ammo entries, the first at index 0 and the last at index 16.
        assertEquals(17, ammo.getDisplayItems().size());
        assertEquals(SulfurItems.STONE_BALL.get(), ammo.getDisplayItems().get(0).getItem());
        assertEquals(SulfurItems.COPPER_BUCKSHOT.get(), ammo.getDisplayItems().get(16).getItem());
        assertEquals("Sulfur Ammunition", ammo.getDisplayName().getString());

        CreativeModeTab materials = opened(SulfurCreativeTabs.MATERIALS.get());
        // Twenty-three materials, so the spanner at index 22 is the last one.
        assertEquals(23, materials.getDisplayItems().size());
        assertEquals(SulfurItems.COLT_CYLINDER.get(), materials.getDisplayItems().get(0).getItem());
        assertEquals(SulfurItems.SPANNER.get(), materials.getDisplayItems().get(22).getItem());
        assertEquals("Sulfur Materials", materials.getDisplayName().getString());
    }

    @Test
    void onlyTheWoodenCannonIsFuel() {
        MinecraftServer server = new MinecraftServer(1L);
        // 300 ticks of burning, enough for one and a half smelts at the furnace's 200 ticks each.
        assertEquals(300, server.fuelValues().burnDuration(new ItemStack(SulfurItems.WOODEN_CANNON.get())));
        for (Item item : BuiltInRegistries.ITEM) {
            // Skips the cannon and every item outside the sulfur namespace; each other sulfur item
            // must not be fuel, and its name becomes the failure message.
            if (item != SulfurItems.WOODEN_CANNON.get() && BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("sulfur")) {
                assertFalse(server.fuelValues().isFuel(new ItemStack(item)), item.toString());
            }
        }
    }

    @Test
    void shipsItsDamageTypesAndIgnitionTag() {
        Level level = new MinecraftServer(1L).overworld();
        assertEquals("sulfur.bullet", level.damageSources().type(SulfurDamageTypes.BULLET).msgId());
        assertEquals("sulfur.chain_fire", level.damageSources().type(SulfurDamageTypes.CHAIN_FIRE).msgId());
        // An unregistered sulfur key must throw, so the two lookups above pass only for damage
        // types the mod really ships.
        assertThrows(IllegalStateException.class, () -> level.damageSources().type(
                ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("sulfur", "missing"))));
        // The ignition tag must hold flint and steel and leave gunpowder out.
        assertTrue(new ItemStack(Items.FLINT_AND_STEEL).is(SulfurItemTags.IGNITION_SOURCES));
        assertFalse(new ItemStack(Items.GUNPOWDER).is(SulfurItemTags.IGNITION_SOURCES));
    }
}
