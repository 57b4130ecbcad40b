/*
 * Sets up the mod's common side at startup by registering content, default gunner attributes,
 * network payloads, gunner spawn placement, server hooks and a furnace fuel value. Packets from
 * clients reach the gun logic through the receivers registered here. Each receiver queues its work
 * on the server executor, resolves the sender's held items and then calls ReloadableGunItem or
 * AimingHandler. Server lifecycle events drive per-tick upkeep, bullet muzzle flashes and
 * per-player cleanup on disconnect.
 */
package com.sysalin.sulfur;

import com.sysalin.sulfur.command.SulfurCommands;
import com.sysalin.sulfur.entity.GunnerEntity;
import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.handler.AimingHandler;
import com.sysalin.sulfur.handler.GunFiringHandler;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.mixin.SpawnPlacementsInvoker;
import com.sysalin.sulfur.network.AimPayload;
import com.sysalin.sulfur.network.GunAction2HoldPayload;
import com.sysalin.sulfur.network.GunAction2Payload;
import com.sysalin.sulfur.network.GunActionPayload;
import com.sysalin.sulfur.network.GunTriggerPayload;
import com.sysalin.sulfur.network.RecoilKickPayload;
import com.sysalin.sulfur.registry.SulfurCreativeTabs;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurParticleTypes;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.MuzzleFlashManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.registry.FuelValueEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

public class SulfurFabric implements ModInitializer {
	/**
	 * Furnace burn time for a wooden cannon; at the standard 200 ticks per smelt, 300 ticks cooks
	 * one and a half items.
	 */
	private static final int WOODEN_CANNON_BURN_TICKS = 300;

	@Override
	public void onInitialize() {
		// Content goes first because the attribute and spawn steps below get the gunner type
		// through get() on its registered holder.
		registerContent();
		registerAttributes();
		registerPayloads();
		registerSpawnPlacements();
		registerServerEvents();
		registerFuels();
	}

	private static void registerContent() {
		SulfurDataComponents.DATA_COMPONENT_TYPES.register();
		SulfurItems.ITEMS.register();
		SulfurEntityTypes.ENTITY_TYPES.register();
		SulfurSoundEvents.SOUND_EVENTS.register();
		SulfurParticleTypes.PARTICLE_TYPES.register();
		SulfurCreativeTabs.CREATIVE_MODE_TABS.register();
	}

	private static void registerAttributes() {
		// Gives the gunner entity type its default attribute set, which Minecraft requires for
		// living entity types.
		FabricDefaultAttributeRegistry.register(SulfurEntityTypes.GUNNER.get(), GunnerEntity.createAttributes());
	}

	private static void registerSpawnPlacements() {
		// Uses a mixin invoker to reach the spawn placement table: gunners spawn on the ground,
		// are placed by the motion-blocking-no-leaves heightmap and are gated by the standard
		// monster spawn rules.
		SpawnPlacementsInvoker.sulfur$register(
				SulfurEntityTypes.GUNNER.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Monster::checkMonsterSpawnRules);
	}

	private static void registerFuels() {
		// The item is looked up inside the callback, when the fuel values are built, not at
		// registration.
		FuelValueEvents.BUILD.register((builder, context) ->
				builder.add(SulfurItems.WOODEN_CANNON.get(), WOODEN_CANNON_BURN_TICKS));
	}

	private static void registerPayloads() {
		// Recoil kick is the only clientbound payload, and the other five come from clients; each
		// type gets its codec before the receivers below are attached.
		PayloadTypeRegistry.clientboundPlay().register(RecoilKickPayload.TYPE, RecoilKickPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GunTriggerPayload.TYPE, GunTriggerPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(AimPayload.TYPE, AimPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GunActionPayload.TYPE, GunActionPayload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GunAction2Payload.TYPE, GunAction2Payload.STREAM_CODEC);
		PayloadTypeRegistry.serverboundPlay().register(GunAction2HoldPayload.TYPE, GunAction2HoldPayload.STREAM_CODEC);

		// The trigger payload's contents go unused: GunFiringHandler picks the fire hand, and
		// nothing happens when it returns null.
		ServerPlayNetworking.registerGlobalReceiver(GunTriggerPayload.TYPE, (payload, context) ->
				context.server().execute(() -> {
					Player player = context.player();
					InteractionHand hand = GunFiringHandler.resolveFireHand(player);
					if (hand == null) {
						return;
					}
					ItemStack gunStack = player.getItemInHand(hand);
					// The stack in the opposite hand goes to fireOnAttack; for example, firing
					// from the main hand passes the offhand stack.
					ItemStack otherHandItem = hand == InteractionHand.MAIN_HAND
							? player.getOffhandItem()
							: player.getMainHandItem();
					// A hand holding anything other than a ReloadableGunItem is ignored.
					if (gunStack.getItem() instanceof ReloadableGunItem gun) {
						gun.fireOnAttack(player.level(), player, gunStack, otherHandItem);
					}
				}));
		// Only the aiming flag carried by the payload is forwarded to AimingHandler.
		ServerPlayNetworking.registerGlobalReceiver(AimPayload.TYPE, (payload, context) ->
				context.server().execute(() -> AimingHandler.setAiming(context.player(), payload.aiming())));
		// This receiver and the two below read no payload data; each applies its key to both hands
		// through a static ReloadableGunItem helper.
		ServerPlayNetworking.registerGlobalReceiver(GunActionPayload.TYPE, (payload, context) ->
				context.server().execute(() -> {
					Player player = context.player();
					ReloadableGunItem.useActionKeyOnBothHands(player.level(), player);
				}));
		ServerPlayNetworking.registerGlobalReceiver(GunAction2Payload.TYPE, (payload, context) ->
				context.server().execute(() -> {
					Player player = context.player();
					ReloadableGunItem.useAction2KeyOnBothHands(player.level(), player);
				}));
		ServerPlayNetworking.registerGlobalReceiver(GunAction2HoldPayload.TYPE, (payload, context) ->
				context.server().execute(() -> {
					Player player = context.player();
					ReloadableGunItem.useAction2HoldOnBothHands(player.level(), player);
				}));
	}

	private static void registerServerEvents() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				SulfurCommands.register(dispatcher, registryAccess));

		// Runs after every server tick, advancing muzzle flashes first and then checking each
		// online player's aim safety net.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			MuzzleFlashManager.tick(server);
			for (Player player : server.getPlayerList().getPlayers()) {
				AimingHandler.tickAimSafetyNet(player);
			}
		});

		// Fires whenever any entity loads into a server level; only hand cannon bullets react, by
		// starting their muzzle flash.
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			if (entity instanceof HandCannonBulletEntity bullet) {
				bullet.triggerMuzzleFlash();
			}
		});

		// Drops the leaving player's data in GunFiringHandler, keyed by UUID.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
				GunFiringHandler.forgetPlayer(handler.getPlayer().getUUID()));
	}
}
