/*
 * Starts a singleplayer world through the game's client instance and checks that client start-up
 * registered the mod's client parts. These parts are the key mappings with their default bindings
 * and translated names, entity renderers, one particle provider per sulfur particle type, item
 * model property ids and the classes they decode to, the tooltip component, the crosshair HUD
 * element, the network receiver, and the interface added to humanoid render states. It ends by
 * checking that a tick drains gun-action clicks, then disconnects.
 */
package com.sysalin.sulfur.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalin.sulfur.client.property.AimingItemModelProperty;
import com.sysalin.sulfur.client.property.AmmoInFlightItemModelProperty;
import com.sysalin.sulfur.client.property.ChamberSlotItemModelProperty;
import com.sysalin.sulfur.client.property.CockedItemModelProperty;
import com.sysalin.sulfur.client.property.FuseStageItemModelProperty;
import com.sysalin.sulfur.client.property.HenryRifleStateItemModelProperty;
import com.sysalin.sulfur.client.property.RevolverStateItemModelProperty;
import com.sysalin.sulfur.client.property.SharpsRifleStateItemModelProperty;
import com.sysalin.sulfur.client.property.SmithChamberSlotItemModelProperty;
import com.sysalin.sulfur.client.property.SpencerRifleStateItemModelProperty;
import com.sysalin.sulfur.client.property.Winchester1873StateItemModelProperty;
import com.sysalin.sulfur.client.render.GunnerRenderer;
import com.sysalin.sulfur.client.state.KickSwayHolder;
import com.sysalin.sulfur.client.tooltip.ClientAmmoTooltip;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurItems;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client entrypoint as the loader starts it, on the singleplayer session. */
class ClientStartTest {
    private static JsonObject property(String id, String fields) {
        // Builds {"property":"sulfur:<id>"<fields>}, so any fields must begin with a comma; for
        // example, ("cylinder_slot", ",\"slot\":2") gives
        // {"property":"sulfur:cylinder_slot","slot":2}.
        return JsonParser.parseString("{\"property\":\"sulfur:" + id + "\"" + fields + "}").getAsJsonObject();
    }

    private static Identifier sulfur(String path) {
        return Identifier.fromNamespaceAndPath("sulfur", path);
    }

    @Test
    void registersItsClientPartsAndHandlers() {
        Minecraft minecraft = Minecraft.getInstance();
        var server = minecraft.startSingleplayer(3L);

        assertTrue(minecraft.options.keyMappings.contains(SulfurKeyMappings.GUN_ACTION));
        assertTrue(minecraft.options.keyMappings.contains(SulfurKeyMappings.GUN_ACTION_2));
        // The defaults are mouse button 4 for the gun action and the R key for the second gun
        // action.
        assertEquals(InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_4), SulfurKeyMappings.GUN_ACTION.getKey());
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R), SulfurKeyMappings.GUN_ACTION_2.getKey());
        assertEquals("Guns", Language.getInstance().getOrDefault(SulfurKeyMappings.GUN_ACTION.getCategory().translationKey()));
        assertEquals("Gun Action", Language.getInstance().getOrDefault(SulfurKeyMappings.GUN_ACTION.getName()));

        // The entity is created only to look up its renderer; it is never added to the world.
        assertInstanceOf(GunnerRenderer.class, minecraft.entityRenderDispatcher.getRenderer(
                SulfurEntityTypes.GUNNER.get().create(server.overworld(), EntitySpawnReason.COMMAND)));
        assertInstanceOf(FlyingAmmoRenderer.class, minecraft.entityRenderDispatcher.getRenderer(
                SulfurEntityTypes.HAND_CANNON_BULLET.get().create(server.overworld(), EntitySpawnReason.COMMAND)));

        int providers = 0;
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            if (BuiltInRegistries.PARTICLE_TYPE.getKey(type).getNamespace().equals("sulfur")) {
                assertNotNull(ParticleProviderRegistry.getInstance().getFactory(type), type.toString());
                providers++;
            }
        }
        // Exactly 11 sulfur particle types are expected, and each must have a provider; adding a
        // type means updating this count.
        assertEquals(11, providers);

        // The 11 ids resolve as item models name them.
        assertInstanceOf(AimingItemModelProperty.class, ConditionalItemModelProperties.decode(property("aiming", "")));
        assertInstanceOf(CockedItemModelProperty.class, ConditionalItemModelProperties.decode(property("cocked", "")));
        assertInstanceOf(AmmoInFlightItemModelProperty.class, ConditionalItemModelProperties.decode(property("ammo_in_flight", "")));
        // Slot-based properties decode to values compared with equals, so the slot number in the
        // JSON must carry through decoding.
        assertEquals(new ChamberSlotItemModelProperty(2), SelectItemModelProperties.decode(property("cylinder_slot", ",\"slot\":2")));
        assertEquals(new SmithChamberSlotItemModelProperty(5), SelectItemModelProperties.decode(property("smith_cylinder_slot", ",\"slot\":5")));
        assertInstanceOf(FuseStageItemModelProperty.class, SelectItemModelProperties.decode(property("fuse_stage", "")));
        assertInstanceOf(RevolverStateItemModelProperty.class, SelectItemModelProperties.decode(property("revolver_state", "")));
        assertInstanceOf(SharpsRifleStateItemModelProperty.class, SelectItemModelProperties.decode(property("sharps_rifle_state", "")));
        assertInstanceOf(HenryRifleStateItemModelProperty.class, SelectItemModelProperties.decode(property("henry_rifle_state", "")));
        assertInstanceOf(Winchester1873StateItemModelProperty.class, SelectItemModelProperties.decode(property("winchester_1873_state", "")));
        assertInstanceOf(SpencerRifleStateItemModelProperty.class, SelectItemModelProperties.decode(property("spencer_rifle_state", "")));

        ItemStack musket = new ItemStack(SulfurItems.FLINTLOCK_MUSKET.get());
        assertInstanceOf(ClientAmmoTooltip.class, ClientTooltipComponent.create(musket.getTooltipImage().orElseThrow()));
        // The mod's layer takes the place of the game's own crosshair element.
        assertInstanceOf(GunCrosshairLayer.class, HudElementRegistry.getElement(VanillaHudElements.CROSSHAIR));
        assertTrue(ClientPlayNetworking.getGlobalReceivers().contains(sulfur("recoil_kick")));
        // Every new humanoid render state already implements KickSwayHolder, with no extra setup.
        assertInstanceOf(KickSwayHolder.class, new HumanoidRenderState());

        // The client tick handler drains the gun-action key's clicks.
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_4, true);
        // The tick runs while the button is still down, so the handler sees the click before the
        // release.
        minecraft.runTick();
        minecraft.mouseHandler.onButton(GLFW.GLFW_MOUSE_BUTTON_4, false);
        assertFalse(SulfurKeyMappings.GUN_ACTION.consumeClick());
        // Nothing tears this session down after the test, so it disconnects here itself.
        minecraft.disconnect();
    }
}
