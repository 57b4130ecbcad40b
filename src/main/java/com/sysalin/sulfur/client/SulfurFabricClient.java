/*
 * Wires the client half of the mod into Fabric at startup: onInitializeClient runs eight
 * registration steps, and each hands Sulfur objects to a Fabric registry or, for item model
 * properties, to vanilla id mappers reached through accessor mixins. Incoming recoil kick payloads
 * are passed to SulfurClient on the client thread. One end-of-tick hook drives SulfurClient and
 * the aiming, spread-focus and recoil states in a fixed order. A disconnect hook clears the state
 * that SulfurClient and the recoil and aiming holders carry between ticks.
 */
package com.sysalin.sulfur.client;

import com.mojang.serialization.MapCodec;
import com.sysalin.sulfur.client.mixin.ConditionalItemModelPropertiesAccessor;
import com.sysalin.sulfur.client.mixin.SelectItemModelPropertiesAccessor;
import com.sysalin.sulfur.client.particle.BulletHoleParticle;
import com.sysalin.sulfur.client.particle.GunSmokeParticle;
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
import com.sysalin.sulfur.client.state.AimingClientState;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.client.state.SpreadFocusClientState;
import com.sysalin.sulfur.client.tooltip.ClientAmmoTooltip;
import com.sysalin.sulfur.client.tooltip.ClientShiftDetailsTooltip;
import com.sysalin.sulfur.item.ShiftDetailsTooltip;
import com.sysalin.sulfur.item.gun.AmmoTooltip;
import com.sysalin.sulfur.network.RecoilKickPayload;
import com.sysalin.sulfur.registry.SulfurEntityTypes;
import com.sysalin.sulfur.registry.SulfurParticleTypes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/**
 * Fabric client entrypoint. Registers Sulfur's key mappings, renderers,
 * particles, item model properties, tooltip converters, crosshair, payload
 * handlers and client events.
 */
public class SulfurFabricClient implements ClientModInitializer {
    // Size scale for the generic smoke particles.
    private static final float GENERIC_SMOKE_SCALE = 0.25F;
    // Lifetime multiplier for the per-shot smoke particles.
    private static final float SHOT_LIFETIME_MULTIPLIER = 2F;

    @Override
    public void onInitializeClient() {
        // Registering both mappings puts them in the controls screen under the sulfur gun
        // category. SulfurClient polls them every tick.
        registerKeyMappings();
        registerRenderers();
        registerParticles();
        registerItemModelProperties();
        registerTooltips();
        registerCrosshair();
        registerPayloadHandlers();
        registerClientEvents();
    }

    private static void registerKeyMappings() {
        KeyMappingHelper.registerKeyMapping(SulfurKeyMappings.GUN_ACTION);
        KeyMappingHelper.registerKeyMapping(SulfurKeyMappings.GUN_ACTION_2);
    }

    private static void registerRenderers() {
        // The renderers are passed as factories, so no renderer is built here; Fabric calls each
        // factory later with a renderer context.
        EntityRendererRegistry.register(SulfurEntityTypes.HAND_CANNON_BULLET.get(), FlyingAmmoRenderer::new);
        EntityRendererRegistry.register(SulfurEntityTypes.GUNNER.get(), GunnerRenderer::new);
    }

    private static void registerParticles() {
        ParticleProviderRegistry particles = ParticleProviderRegistry.getInstance();
        // The one-argument Provider constructor takes only the sprite set. The lambdas below pass
        // extra arguments to change size or lifetime.
        particles.register(SulfurParticleTypes.GUN_SMOKE.get(), GunSmokeParticle.Provider::new);
        particles.register(SulfurParticleTypes.GUN_SMOKE_POOF.get(), GunSmokeParticle.Provider::new);
        // The generic smoke gets GENERIC_SMOKE_SCALE of 0.25 through the two-argument constructor,
        // which sets only the size scale.
        particles.register(SulfurParticleTypes.GUN_SMOKE_GENERIC.get(),
            s -> new GunSmokeParticle.Provider(s, GENERIC_SMOKE_SCALE));
        particles.register(SulfurParticleTypes.GUN_SMOKE_BASE.get(), GunSmokeParticle.Provider::new);
        particles.register(SulfurParticleTypes.GUN_SMOKE_TRAIL_ONE.get(), GunSmokeParticle.Provider::new);
        particles.register(SulfurParticleTypes.GUN_SMOKE_TRAIL_TWO.get(), GunSmokeParticle.Provider::new);
        particles.register(SulfurParticleTypes.GUN_SMOKE_TRAIL_THREE.get(), GunSmokeParticle.Provider::new);
        // The three shot variants keep a scale of 1 and pass a lifetime multiplier of 2.
        particles.register(SulfurParticleTypes.GUN_SMOKE_SHOT.get(),
            s -> new GunSmokeParticle.Provider(s, 1F, SHOT_LIFETIME_MULTIPLIER));
        particles.register(SulfurParticleTypes.GUN_SMOKE_BASE_SHOT.get(),
            s -> new GunSmokeParticle.Provider(s, 1F, SHOT_LIFETIME_MULTIPLIER));
        particles.register(SulfurParticleTypes.GUN_SMOKE_POOF_SHOT.get(),
            s -> new GunSmokeParticle.Provider(s, 1F, SHOT_LIFETIME_MULTIPLIER));
        // Bullet-hole mark — see {@link BulletHoleParticle}.
        particles.register(SulfurParticleTypes.BULLET_HOLE_BIG.get(), BulletHoleParticle.Provider::new);
    }

    private static void registerItemModelProperties() {
        // Putting a codec into vanilla's conditional id mapper lets item model JSON name the
        // property by its sulfur id, for example sulfur:aiming.
        ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> conditional =
            ConditionalItemModelPropertiesAccessor.sulfur$getIdMapper();
        conditional.put(id("aiming"), AimingItemModelProperty.MAP_CODEC);
        conditional.put(id("cocked"), CockedItemModelProperty.MAP_CODEC);
        conditional.put(id("ammo_in_flight"), AmmoInFlightItemModelProperty.MAP_CODEC);

        // Select properties choose a model case by value. Each TYPE supplies the codecs the model
        // loader uses for that property.
        ExtraCodecs.LateBoundIdMapper<Identifier, SelectItemModelProperty.Type<?, ?>> select =
            SelectItemModelPropertiesAccessor.sulfur$getIdMapper();
        select.put(id("fuse_stage"), FuseStageItemModelProperty.TYPE);
        select.put(id("revolver_state"), RevolverStateItemModelProperty.TYPE);
        select.put(id("sharps_rifle_state"), SharpsRifleStateItemModelProperty.TYPE);
        select.put(id("henry_rifle_state"), HenryRifleStateItemModelProperty.TYPE);
        select.put(id("winchester_1873_state"), Winchester1873StateItemModelProperty.TYPE);
        select.put(id("spencer_rifle_state"), SpencerRifleStateItemModelProperty.TYPE);
        // Model JSON must use these id strings, which differ from the class names. For example,
        // sulfur:cylinder_slot resolves to ChamberSlotItemModelProperty.
        select.put(id("cylinder_slot"), ChamberSlotItemModelProperty.TYPE);
        select.put(id("smith_cylinder_slot"), SmithChamberSlotItemModelProperty.TYPE);
    }

    private static void registerTooltips() {
        // The callback sees every tooltip data object. It builds client components only for the
        // two Sulfur record types.
        ClientTooltipComponentCallback.EVENT.register(data -> {
            if (data instanceof AmmoTooltip tooltip) {
                // The four AmmoTooltip fields are passed in the order ClientAmmoTooltip's
                // constructor takes them.
                return new ClientAmmoTooltip(
                    tooltip.twoHanded(), tooltip.ignitionRequired(),
                    tooltip.loosePowder(), tooltip.ammo()
                );
            }
            if (data instanceof ShiftDetailsTooltip shiftTip) {
                return new ClientShiftDetailsTooltip(shiftTip.details());
            }
            // Returning null leaves data this callback does not recognise to other callbacks or to
            // vanilla.
            return null;
        });
    }

    private static void registerCrosshair() {
        // Replaces the vanilla crosshair element with the gun crosshair.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, GunCrosshairLayer::new);
    }

    private static void registerPayloadHandlers() {
        // The payload carries the shooter's entity id and a strength. execute queues the kick on
        // the client thread, which applyRecoilKick expects.
        ClientPlayNetworking.registerGlobalReceiver(RecoilKickPayload.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> SulfurClient.applyRecoilKick(payload.shooterEntityId(), payload.strength()))
        );
    }

    private static void registerClientEvents() {
        // Runs once at the end of every client tick, in this fixed order: attack-claim release and
        // key handling first, then aiming, then spread focus, then the recoil springs.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This call also runs without a player. In that case it resets the action-2 hold
            // counters and only records the key's down state.
            SulfurClient.onClientTick();
            AimingClientState.onClientTick();
            SpreadFocusClientState.onClientTick();
            // The recoil springs need a player instance, so they pause while no world is loaded.
            if (client.player != null) {
                RecoilClientState.tick(client.player);
            }
        });
        // Without this reset, a pending camera kick, an aim state or an attack claim could carry
        // over into the next server or world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SulfurClient.onClientLoggingOut());
    }

    private static Identifier id(String path) {
        // Every property id above is built here. For example, id("aiming") becomes sulfur:aiming.
        return Identifier.fromNamespaceAndPath("sulfur", path);
    }
}
