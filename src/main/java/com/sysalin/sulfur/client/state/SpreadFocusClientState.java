package com.sysalin.sulfur.client.state;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client side of the spread focus.
 *
 * <p>Holds the smoothed spread multiplier for the main-hand gun: it rises to the
 * stance target instantly and eases down towards it at the gun's focus rate. It
 * is updated each client tick and interpolated by the frame's partial tick.</p>
 */
public final class SpreadFocusClientState {
	private SpreadFocusClientState() {}

	/**
	 * Stays at or above its target only while easing down; rises never lag behind.
	 */
	private static float multiplier = 1f;
	private static float prevMultiplier = 1f;

	/** The gun whose focus is in progress. On a gun swap the multiplier snaps to the new target. */
	private static Item lastGun = null;

	/** The spread multiplier to render this frame. */
	public static float getMultiplier(float partialTick) {
		return Mth.lerp(partialTick, prevMultiplier, multiplier);
	}

	/** Per-client-tick advance of the multiplier. */
	public static void onClientTick() {
		LocalPlayer player = Minecraft.getInstance().player;
		ItemStack held = player == null ? ItemStack.EMPTY : player.getMainHandItem();

		if (held.getItem() instanceof ReloadableGunItem gun) {
			float target = ReloadableGunItem.getStanceSpreadMultiplier(AimingClientState.isAiming(), player.isSprinting());
			// Recorded before any update so getMultiplier interpolates from last tick's value.
			prevMultiplier = multiplier;
			if (gun != lastGun) {
				// Gun swap: snap to the new gun's target.
				multiplier = target;
				// Setting prev too means the swap frame shows no blend from the old gun's value.
				prevMultiplier = target;
				lastGun = gun;
			}
			else if (target >= multiplier) {
				// Rises are instant.
				multiplier = target;
			}
			else {
				// Closes a fraction of the gap each tick; the fraction comes from the gun's focus
				// time for this player and stack.
				multiplier += (target - multiplier) * ReloadableGunItem.focusRatePerTick(gun.getFocusTimeSeconds(player, held));
			}
			return;
		}

		// No gun in the main hand: the multiplier holds, and the next gun drawn snaps.
		lastGun = null;
	}

}
