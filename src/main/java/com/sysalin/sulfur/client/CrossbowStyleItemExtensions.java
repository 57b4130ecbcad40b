package com.sysalin.sulfur.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.sysalin.sulfur.client.state.AimingClientState;
import com.sysalin.sulfur.client.state.RecoilClientState;
import com.sysalin.sulfur.item.gun.ColtCylinderItem;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.item.gun.SmithCylinderItem;
import com.sysalin.sulfur.item.gun.SpencerRifleItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Ease;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side arm poses and first-person hand transforms for guns held crossbow-style.
 */
public final class CrossbowStyleItemExtensions {
	/** View-kick response per degree of kick: the gun lifts, pulls back and tilts up. */
	private static final float VIEW_KICK_LIFT_PER_DEGREE = 0.01F;
	private static final float VIEW_KICK_PULLBACK_PER_DEGREE = 0.008F;
	private static final float VIEW_KICK_TILT_PER_DEGREE = 1f;

	private CrossbowStyleItemExtensions() {
	}

	/**
	 * Which arm pose (if any) a renderer's arm model should adopt for a gun.
	 */
	public enum GunArmPose {
		/** No gun pose. */
		NONE,
		/** The charging/reload pose. */
		CHARGING,
		/** One-handed ready pose. */
		PISTOL_READY,
		/** Two-handed ready pose. */
		TWO_HANDED_READY
	}

	private static boolean isTwoHanded(ItemStack stack) {
		return stack.getItem() instanceof ReloadableGunItem gun && !gun.isOneHanded();
	}

	/**
	 * Resolves which gun arm pose should show for a given arm/stack/state. A running melee
	 * swing ({@code attackTime > 0}) always yields {@link GunArmPose#NONE}; charging takes
	 * priority over the ready poses.
	 */
	public static GunArmPose getArmPose(HumanoidRenderState state, InteractionHand hand, ItemStack stack) {
		// Any melee swing overrides every gun pose.
		if (state.attackTime > 0.0F) {
			return GunArmPose.NONE;
		}
		// Charging counts when this hand is using the item, or when the stack carries the action
		// pose flag even without use.
		boolean charging = (state.isUsingItem && state.useItemHand == hand)
				|| stack.getOrDefault(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), false);
		if (charging) {
			return GunArmPose.CHARGING;
		}
		if (!isTwoHanded(stack)) {
			return isReadyToFire(stack) ? GunArmPose.PISTOL_READY : GunArmPose.NONE;
		}
		return isReadyToFire(stack) ? GunArmPose.TWO_HANDED_READY : GunArmPose.NONE;
	}

	/**
	 * Returns false without touching the pose stack when the gun is neither ready nor charging, so
	 * the caller can fall back to its default transform.
	 */
	public static boolean applyHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand,
									 float partialTick, float equipProcess, float swingProcess) {
		boolean charging = isCharging(player, arm, itemInHand);
		boolean ready = isReadyToFire(itemInHand);
		if (!ready && !charging) {
			return false;
		}
		// Mirrors every sideways offset and rotation for the left arm.
		int invert = arm == HumanoidArm.RIGHT ? 1 : -1;
		// Equip progress is ignored while charging so the gun does not bob during a reload.
		float effectiveEquipProcess = charging ? 0.0F : equipProcess;

		// The aim blend (hipfire grip -> aim pose) only applies while neither charging nor swinging.
		boolean aimable = !charging && swingProcess < 1.0E-3F;
		float aim = aimable ? Ease.inOutCubic(AimingClientState.getAimProgress(partialTick)) : 0.0F;
		// Aim 0 gives the hipfire offsets and aim 1 the sight offsets; e.g. the right arm's side
		// offset moves from 0.56 to 0.14.
		float sideOffset = Mth.lerp(aim, invert * 0.56F, invert * 0.14F);
		float upOffset = Mth.lerp(aim, -0.52F + effectiveEquipProcess * -0.6F, -0.52F);
		float forwardOffset = Mth.lerp(aim, -0.72F, -0.4F);
		poseStack.translate(sideOffset, upOffset, forwardOffset);

		// Swing offsets and rotations are all zero when swingProcess is 0, so an idle gun keeps
		// only the base pose.
		float xSwing = -0.4F * Mth.sin(Mth.sqrt(swingProcess) * (float) Math.PI);
		float ySwing = 0.2F * Mth.sin(Mth.sqrt(swingProcess) * ((float) Math.PI * 2F));
		float zSwing = -0.2F * Mth.sin(swingProcess * (float) Math.PI);
		poseStack.translate(invert * xSwing, ySwing, zSwing);
		float ySwingRotation = Mth.sin(swingProcess * swingProcess * (float) Math.PI);
		poseStack.mulPose(Axis.YP.rotationDegrees(invert * (45.0F + ySwingRotation * -20.0F)));
		float xzSwingRotation = Mth.sin(Mth.sqrt(swingProcess) * (float) Math.PI);
		poseStack.mulPose(Axis.ZP.rotationDegrees(invert * xzSwingRotation * -20.0F));
		poseStack.mulPose(Axis.XP.rotationDegrees(xzSwingRotation * -80.0F));
		// Undoes the base 45 degree yaw from the earlier rotation, so only the swing-driven part
		// remains.
		poseStack.mulPose(Axis.YP.rotationDegrees(invert * -45.0F));

		// While charging, the gun is raised over the first 8 ticks with a light shake and an
		// optional lift. Guns without the modern reload animation also tilt up (or down for
		// tiltsDown guns).
		if (swingProcess < 1.0E-3F && charging) {
			// Partial ticks make the raise smooth between game ticks.
			float ticksUsed = player.getTicksUsingItem(partialTick);
			// Clamped to 0..1, so the raise finishes at tick 8 and then holds; e.g. 4 ticks gives
			// 0.5.
			float raiseProgress = progress(ticksUsed, 0.0F, 8.0F);
			float raiseEased = Ease.inOutCubic(raiseProgress);
			float swayEnvelope = Ease.inOutSine(raiseProgress);
			// The shake fades in with the raise and has amplitude 0.03 at full raise.
			float shake = Mth.sin(ticksUsed * 0.6F) * 0.03F * swayEnvelope;
			float lift = (itemInHand.getItem() instanceof ReloadableGunItem gun)
					? gun.getReloadAnimationLift() * raiseEased : 0.0F;
			poseStack.translate(0.0F, shake + lift, 0.0F);
			boolean modern = itemInHand.getItem() instanceof ReloadableGunItem modernGun
					&& modernGun.usesModernReloadAnimation(itemInHand, player.getOffhandItem());
			if (!modern) {
				boolean tiltsDown = itemInHand.getItem() instanceof SmithCylinderItem
						|| itemInHand.getItem() instanceof SpencerRifleItem;
				// +40deg tilts the muzzle up; negative points the muzzle down.
				float tiltDegrees = tiltsDown ? -40.0F : 40.0F;
				poseStack.mulPose(Axis.XP.rotationDegrees(tiltDegrees * raiseEased));
			}
		}

		// Recoil view kick added on top of the swing/charge transforms: lifts the gun, pulls it
		// back and tilts it in proportion to the current kick.
		float viewKick = RecoilClientState.getViewKick();
		// No kick leaves the pose unchanged; e.g. 10 degrees of kick lifts the gun 0.1, pulls it
		// back 0.08 and tilts it 10 degrees.
		if (viewKick > 0.0F) {
			poseStack.translate(0.0F, viewKick * VIEW_KICK_LIFT_PER_DEGREE, viewKick * VIEW_KICK_PULLBACK_PER_DEGREE);
			poseStack.mulPose(Axis.XP.rotationDegrees(viewKick * VIEW_KICK_TILT_PER_DEGREE));
		}
		return true;
	}

	private static float progress(float time, float start, float end) {
		return Mth.clamp(Mth.inverseLerp(time, start, end), 0.0F, 1.0F);
	}

	private static boolean isReadyToFire(ItemStack stack) {
		return stack.getItem() instanceof ReloadableGunItem gun && gun.isShowingReadyPose(stack);
	}

	/**
	 * The cylinder items count as charging only while being used in the main hand, drawn on the
	 * main arm, while the action pose flag works for any reloadable gun.
	 */
	private static boolean isCharging(LocalPlayer player, HumanoidArm arm, ItemStack stack) {
		boolean actionPose = stack.getItem() instanceof ReloadableGunItem
				&& stack.getOrDefault(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), false);
		boolean usingItem = (stack.getItem() instanceof ReloadableGunItem
				|| stack.getItem() instanceof ColtCylinderItem
				|| stack.getItem() instanceof SmithCylinderItem)
				&& player.isUsingItem()
				&& player.getUsedItemHand() == InteractionHand.MAIN_HAND
				&& arm == player.getMainArm();
		return actionPose || usingItem;
	}
}
