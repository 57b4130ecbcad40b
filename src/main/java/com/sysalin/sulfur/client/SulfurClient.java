package com.sysalin.sulfur.client;

import com.sysalin.sulfur.client.state.AimingClientState;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.network.GunAction2HoldPayload;
import com.sysalin.sulfur.network.GunAction2Payload;
import com.sysalin.sulfur.network.GunActionPayload;
import com.sysalin.sulfur.network.GunTriggerPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Client-side helpers called from the loader bootstrap: aim sensitivity
 * scaling, gun key handling and recoil kicks.
 */
public final class SulfurClient {
    private SulfurClient() {}

    /** Camera kick in degrees per unit of recoil strength. */
    private static final float CAMERA_KICK_PER_STRENGTH = 30F;

    /** FOV zoom factor while aiming. */
    public static final float AIM_FOV_ZOOM = 0.85f;

    private static final float AIM_SENSITIVITY_SPREAD_MIN = 3F;
    private static final float AIM_SENSITIVITY_SPREAD_MAX = 24F;
    private static final float AIM_SENSITIVITY_MULTIPLIER_AT_MIN_SPREAD = 0.5F;
    private static final float AIM_SENSITIVITY_MULTIPLIER_AT_MAX_SPREAD = 1F;

    /**
     * Returns the raw value unchanged when not aiming. While aiming, a spread of 3° gives a
     * multiplier of 0.5, whose cube root is about 0.794. A raw value of 0.5 gives f = 0.5, then
     * 0.397, which maps back to about 0.328.
     */
    public static double scaleRawAimSensitivity(double rawSensitivity) {
        if (!AimingClientState.isAiming()) return rawSensitivity;
        // Vanilla turns the option value s into f = s * 0.6 + 0.2 and scales
        // mouse movement by f³. Multiplying f by the cube root of the
        // multiplier therefore scales the final turn rate by the multiplier;
        // the result is mapped back to the option scale.
        //
        // The multiplier follows the held gun's base spread: tighter guns turn
        // slower while aiming.
        double cubeRootMultiplier = Math.cbrt(aimSensitivityMultiplier(currentAimedSpreadDegrees()));
        double vanilla = rawSensitivity * 0.6 + 0.2;
        double multipliedVanilla = vanilla * cubeRootMultiplier;
        // The result can fall below 0 on the option scale when the raw value is low. The inverse
        // mapping here does not clamp it.
        return (multipliedVanilla - 0.2) / 0.6;
    }

    private static float currentAimedSpreadDegrees() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, this falls back to the widest spread, which gives a multiplier of 1 (no
        // slowdown).
        if (player == null) return AIM_SENSITIVITY_SPREAD_MAX;

        ReloadableGunItem gun = aimedGunOrNull(player.getMainHandItem());
        // The main hand takes priority; the off hand is checked only if the main hand holds no
        // gun.
        if (gun == null) gun = aimedGunOrNull(player.getOffhandItem());
        return gun != null ? gun.getBaseSpreadDegrees() : AIM_SENSITIVITY_SPREAD_MAX;
    }

    private static @Nullable ReloadableGunItem aimedGunOrNull(ItemStack stack) {
        return stack.getItem() instanceof ReloadableGunItem gun ? gun : null;
    }

    private static float aimSensitivityMultiplier(float spreadDegrees) {
        // t maps the spread range 3–24° onto 0–1 and is clamped, so spreads outside the range use
        // the end multipliers. For example, 13.5° gives t = 0.5 and a multiplier of 0.75.
        float t = Mth.clamp(
            (spreadDegrees - AIM_SENSITIVITY_SPREAD_MIN) / (AIM_SENSITIVITY_SPREAD_MAX - AIM_SENSITIVITY_SPREAD_MIN),
            0F, 1F
        );
        return Mth.lerp(t, AIM_SENSITIVITY_MULTIPLIER_AT_MIN_SPREAD, AIM_SENSITIVITY_MULTIPLIER_AT_MAX_SPREAD);
    }

    // Set once the current attack press has been claimed for firing, so a held
    // attack key sends only one trigger payload; cleared when the key is released.
    private static boolean attackHoldClaimedForFiring = false;

    public static boolean tryClaimAttackForFiring() {
        // Once a press is claimed, later calls during the same hold report success without sending
        // another trigger payload.
        if (attackHoldClaimedForFiring) return true;

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        // Nothing is claimed when neither hand can fire. A later call in the same hold can still
        // claim it if firing becomes possible.
        if (!canFireEitherHand(player)) return false;

        attackHoldClaimedForFiring = true;
        ClientPlayNetworking.send(new GunTriggerPayload());
        return true;
    }

    private static boolean canFireEitherHand(LocalPlayer player) {
        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack = player.getOffhandItem();
        boolean mainEligible = mainStack.getItem() instanceof ReloadableGunItem mainGun
            && mainGun.canFireOnAttack(player, mainStack, offStack);
        boolean offEligible = offStack.getItem() instanceof ReloadableGunItem offGun
            && offGun.canFireOnAttack(player, offStack, mainStack);
        return mainEligible || offEligible;
    }

    /** Clears recoil, aiming and attack-claim state on disconnect. */
    public static void onClientLoggingOut() {
        RecoilClientState.reset();
        AimingClientState.reset();
        attackHoldClaimedForFiring = false;
    }

    /**
     * Called every client tick from the loader bootstrap. Releases the attack
     * claim once the attack key is up, then handles the gun-action keys.
     */
    public static void onClientTick() {
        // The claim is released only on a tick where the attack key is up. Press and release
        // within one tick can therefore leave the claim set until the next tick.
        if (attackHoldClaimedForFiring
            && !Minecraft.getInstance().options.keyAttack.isDown()) {
            attackHoldClaimedForFiring = false;
        }

        // Drain queued gun-action clicks; each sends a payload only when a
        // held gun can perform the action.
        while (SulfurKeyMappings.GUN_ACTION.consumeClick()) {
            onGunActionKeyPressed();
        }
        tickGunAction2Key();
    }

    /** Hold state for {@link SulfurKeyMappings#GUN_ACTION_2}. A tap sends the
     *  action-2 payload on release; holding for the gun's
     *  {@link ReloadableGunItem#getAction2HoldTicks()} sends the hold payload
     *  instead and suppresses the tap on release. */
    private static int gunAction2HoldTicks = 0;
    private static boolean gunAction2HoldTriggered = false;
    private static boolean gunAction2WasDown = false;

    private static void tickGunAction2Key() {
        boolean down = SulfurKeyMappings.GUN_ACTION_2.isDown();
        // Drain queued presses; only the key's down state is used.
        while (SulfurKeyMappings.GUN_ACTION_2.consumeClick()) {}

        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, hold progress is cleared. wasDown still tracks the key so a release
        // after rejoining is not taken as a tap.
        if (player == null) {
            gunAction2HoldTicks = 0;
            gunAction2HoldTriggered = false;
            gunAction2WasDown = down;
            return;
        }

        if (down) {
            int holdTarget = action2HoldTicksFor(player);
            // A hold target of 0 means no gun supports holding. The counter stays at 0, and
            // release still counts as a tap.
            if (holdTarget > 0) {
                gunAction2HoldTicks++;
                // The triggered flag makes the hold payload go out once per press, however long
                // the key stays down.
                if (!gunAction2HoldTriggered && gunAction2HoldTicks >= holdTarget) {
                    gunAction2HoldTriggered = true;
                    ClientPlayNetworking.send(new GunAction2HoldPayload());
                }
            } else {
                gunAction2HoldTicks = 0;
            }
        } else if (gunAction2WasDown && !gunAction2HoldTriggered) {
            onGunAction2KeyPressed();
        }
        // The reset runs after the release check above, so the tap decision still sees this
        // press's triggered flag.
        if (!down) {
            gunAction2HoldTicks = 0;
            gunAction2HoldTriggered = false;
        }
        gunAction2WasDown = down;
    }

    private static int action2HoldTicksFor(LocalPlayer player) {
        ItemStack mainStack = player.getMainHandItem();
        if (mainStack.getItem() instanceof ReloadableGunItem mainGun
            && mainGun.supportsAction2Hold(mainStack)) {
            return mainGun.getAction2HoldTicks();
        }
        ItemStack offStack = player.getOffhandItem();
        if (offStack.getItem() instanceof ReloadableGunItem offGun
            && offGun.supportsAction2Hold(offStack)) {
            return offGun.getAction2HoldTicks();
        }
        return 0;
    }

    /**
     * Sends a {@link GunActionPayload} when a gun in either hand can perform
     * its action.
     */
    private static void onGunActionKeyPressed() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack = player.getOffhandItem();
        boolean mainEligible = mainStack.getItem() instanceof ReloadableGunItem mainGun
            && mainGun.canPerformAction(player, mainStack);
        boolean offEligible = offStack.getItem() instanceof ReloadableGunItem offGun
            && offGun.canPerformAction(player, offStack);

        if (mainEligible || offEligible) {
            ClientPlayNetworking.send(new GunActionPayload());
        }
    }

    /**
     * Sends a {@link GunAction2Payload} when a gun in either hand can perform
     * its second action.
     */
    private static void onGunAction2KeyPressed() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;

        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack = player.getOffhandItem();
        boolean mainEligible = mainStack.getItem() instanceof ReloadableGunItem mainGun
            && mainGun.canPerformAction2(player, mainStack);
        boolean offEligible = offStack.getItem() instanceof ReloadableGunItem offGun
            && offGun.canPerformAction2(player, offStack);

        if (mainEligible || offEligible) {
            ClientPlayNetworking.send(new GunAction2Payload());
        }
    }

    /**
     * Handles a {@link com.sysalin.sulfur.network.RecoilKickPayload}. Strength is
     * multiplied by {@link #CAMERA_KICK_PER_STRENGTH} to get the kick in degrees.
     * The camera kick is applied only when the local player is the shooter; the
     * per-shooter view kick is recorded for every shooter. Expects to run on the
     * client thread.
     */
    public static void applyRecoilKick(int shooterEntityId, float strength) {
        // A strength of 0.1 gives a 3° kick.
        float kickDegrees = strength * CAMERA_KICK_PER_STRENGTH;
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        if (localPlayer != null && shooterEntityId == localPlayer.getId()) {
            RecoilClientState.addCameraKick(kickDegrees);
        }
        // The view kick is recorded even for the local shooter, alongside the camera kick.
        RecoilClientState.addViewKick(shooterEntityId, kickDegrees);
    }
}
