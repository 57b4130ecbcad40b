package com.sysalin.sulfur.client.state;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.network.AimPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side aiming state for the local player.
 *
 * <p>Aiming means holding the use key with a gun that is ready to aim and not on
 * cooldown. Once aiming, {@link #AIM_DROP_GRACE_TICKS} ticks in which the strict
 * condition fails are tolerated (while the key stays held) before the aim drops.
 * Changes of the aim state are sent to the server.
 *
 * <p>While aiming, the player's view-bob angles are replaced by a low-pass
 * filtered copy of the view angle, updated once per rendered frame.
 */
public final class AimingClientState {
	private AimingClientState() {}

	/** Consecutive ticks without a valid aim that are tolerated before dropping the aim. */
	private static final int AIM_DROP_GRACE_TICKS = 3;

	/** Ticks for the aim progress to go from 0 to 1. */
	private static final float AIM_TRANSITION_TICKS = 6f;

	private static boolean aiming = false;
	/** 0 = not aimed, 1 = fully aimed. */
	private static float aimProgress = 0f;
	private static float prevAimProgress = 0f;
	/** Remaining grace ticks in which an invalid aim still counts as aiming. */
	private static int graceTicksLeft = 0;

	/**
	 * Low-pass filtered view angles served to the view-bob fields while aiming.
	 * {@link #swayTrackingArmed} is false until the buffer has been seeded with the
	 * current angle.
	 */
	private static float dampedXRot = 0f;
	private static float dampedYRot = 0f;
	private static boolean swayTrackingArmed = false;
	/** Fraction of the remaining gap to the true angle closed per tick. */
	private static final float AIM_SWAY_CATCH_UP_PER_TICK = 0.6f;

	public static void reset() {
		aiming = false;
		aimProgress = 0f;
		prevAimProgress = 0f;
		graceTicksLeft = 0;
		swayTrackingArmed = false;
	}

	public static boolean isAiming() {
		return aiming;
	}

	/** The aim progress interpolated by the frame's partial tick. */
	public static float getAimProgress(float partialTick) {
		return Mth.lerp(partialTick, prevAimProgress, aimProgress);
	}

	private static boolean isHeldValidly(LocalPlayer player) {
		Minecraft minecraft = Minecraft.getInstance();
		return player != null && minecraft.screen == null && !player.isSpectator() && minecraft.options.keyUse.isDown();
	}

	private static boolean canAimNow(LocalPlayer player) {
		if (player.isUsingItem()) {
			return false;
		}
		return isAimableHand(player, player.getMainHandItem()) || isAimableHand(player, player.getOffhandItem());
	}

	private static boolean isAimableHand(Player player, ItemStack stack) {
		if (stack.getItem() instanceof ReloadableGunItem gun && gun.isReadyToAim(stack)) {
			return !player.getCooldowns().isOnCooldown(stack);
		}
		return false;
	}

	/** Per-client-tick update: eligibility, grace ticks and aim progress. */
	public static void onClientTick() {
		LocalPlayer player = Minecraft.getInstance().player;
		boolean held = isHeldValidly(player);
		// Strict eligibility needs the key held plus a ready gun off cooldown in either hand; an
		// item already in use blocks it.
		boolean strict = held && canAimNow(player);

		boolean wants;
		if (strict) {
			graceTicksLeft = AIM_DROP_GRACE_TICKS;
			wants = true;
		} else if (held && aiming && graceTicksLeft > 0) {
			graceTicksLeft--;
			wants = true;
		} else {
			// Releasing the key or opening a screen drops the aim at once, whatever grace is left.
			graceTicksLeft = 0;
			wants = false;
		}

		prevAimProgress = aimProgress;
		float step = 1f / AIM_TRANSITION_TICKS;
		float target = wants ? 1f : 0f;
		// Moves a fixed 1/6 per tick towards the target, so a full transition takes 6 ticks, e.g.
		// 0.5 becomes 0.667 when aiming.
		aimProgress = Mth.clamp(aimProgress + Math.signum(target - aimProgress) * step, 0f, 1f);

		// Tell the server whenever the aim state flips.
		if (wants != aiming) {
			aiming = wants;
			// Disarming here makes the next aim reseed the filter instead of easing from the angle
			// held when the last aim ended.
			if (!aiming) {
				swayTrackingArmed = false;
			}
			// Sent only on a flip, never every tick, so the server sees one packet per change.
			ClientPlayNetworking.send(new AimPayload(aiming));
		}
	}

	/**
	 * While aiming, writes a low-pass filtered view angle into the player's
	 * view-bob fields. The first frame after the aim starts seeds the filter with
	 * the current angle.
	 */
	public static void onRenderFramePre() {
		if (!aiming) {
			return;
		}
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) {
			return;
		}
		DeltaTracker timer = Minecraft.getInstance().getDeltaTracker();
		float partialTick = timer.getGameTimeDeltaPartialTick(false);
		float trueX = player.getViewXRot(partialTick);
		float trueY = player.getViewYRot(partialTick);

		if (!swayTrackingArmed) {
			// Seed with the current angle so the camera never starts from a stale value.
			dampedXRot = trueX;
			dampedYRot = trueY;
			swayTrackingArmed = true;
		} else {
			// Exponential smoothing scaled by real elapsed ticks, so the lag is the
			// same at any framerate.
			float catchUp = 1f - (float) Math.pow(1f - AIM_SWAY_CATCH_UP_PER_TICK, timer.getRealtimeDeltaTicks());

			dampedXRot = Mth.lerp(catchUp, dampedXRot, trueX);
			dampedYRot = Mth.lerp(catchUp, dampedYRot, trueY);
		}
		// Both the current and previous bob fields get the same value, so the vanilla
		// interpolation between them adds no sway of its own.
		player.xBobO = player.xBob = dampedXRot;
		player.yBobO = player.yBob = dampedYRot;
	}

}
