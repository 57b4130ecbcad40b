package com.sysalin.sulfur.client;

import com.sysalin.sulfur.client.state.SpreadFocusClientState;
import com.sysalin.sulfur.item.gun.ReloadableGunItem;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.AttackRange;

/**
 * Draws a gun crosshair whose four arms spread with the gun's current spread, plus the vanilla
 * attack indicator.
 */
public final class GunCrosshairLayer implements HudElement {
	// The vanilla crosshair sprite; its arms are drawn separately so they can spread apart.
	// When no gun is held, the vanilla crosshair element draws instead.
	private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
	private static final int SPRITE_SIZE = 15;
	/**
	 * Pixel 7 is the middle of the 15 pixel sprite; arms are cut from the regions on each side of
	 * it.
	 */
	private static final int CENTER_PX = 7;
	private static final int ARM_LENGTH_PX = 4;
	private static final int ARM_THICKNESS_PX = 1;
	/** Minimum gap between the centre and each arm. */
	private static final int MIN_GAP_PX = 3;
	/** How much each degree of effective spread widens the gap. */
	private static final float PX_PER_DEGREE = 2.0F;

	/** Space between the lower arm and the attack indicator. */
	private static final int INDICATOR_GAP_PX = 6;
	private static final Identifier ATTACK_INDICATOR_FULL_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_full");
	private static final Identifier ATTACK_INDICATOR_BACKGROUND_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
	private static final Identifier ATTACK_INDICATOR_PROGRESS_SPRITE = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");

	private final HudElement vanillaCrosshair;

	public GunCrosshairLayer(HudElement vanillaCrosshair) {
		this.vanillaCrosshair = vanillaCrosshair;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ItemStack mainHand = player == null ? ItemStack.EMPTY : player.getMainHandItem();
		// Third-person view, no player, or no gun in the main hand hands drawing back to the
		// vanilla crosshair.
		if (player == null || !minecraft.options.getCameraType().isFirstPerson() || !(mainHand.getItem() instanceof ReloadableGunItem gun)) {
			vanillaCrosshair.extractRenderState(guiGraphics, deltaTracker);
			return;
		}

		float multiplier = SpreadFocusClientState.getMultiplier(deltaTracker.getGameTimeDeltaPartialTick(true));
		// The arms track the gun's base spread scaled by the focus multiplier.
		float spreadDegrees = gun.getBaseSpreadDegrees() * multiplier;
		// The gap is never below 3 pixels; e.g. 2 degrees of spread gives 3 + 2 * 2 = 7 pixels.
		float gapF = Math.max(MIN_GAP_PX, MIN_GAP_PX + spreadDegrees * PX_PER_DEGREE);
		// Truncated to whole pixels, with the remainder applied as an offset.
		int gap = (int) gapF;
		// Sub-pixel remainder as an offset: the cross glides continuously instead of stepping.
		float frac = gapF - gap;
		int centerX = guiGraphics.guiWidth() / 2;
		int centerY = guiGraphics.guiHeight() / 2;
		// Draw the cross in a new stratum.
		guiGraphics.nextStratum();
		// Top arm, then bottom, left and right; each moves outward by the fractional part of the
		// gap.
		blitArm(guiGraphics, CENTER_PX, CENTER_PX - ARM_LENGTH_PX, centerX, centerY - gap - ARM_LENGTH_PX, ARM_THICKNESS_PX, ARM_LENGTH_PX, 0.0F, -frac);
		blitArm(guiGraphics, CENTER_PX, CENTER_PX + ARM_THICKNESS_PX, centerX, centerY + gap, ARM_THICKNESS_PX, ARM_LENGTH_PX, 0.0F, frac);
		blitArm(guiGraphics, CENTER_PX - ARM_LENGTH_PX, CENTER_PX, centerX - gap - ARM_LENGTH_PX, centerY, ARM_LENGTH_PX, ARM_THICKNESS_PX, -frac, 0.0F);
		blitArm(guiGraphics, CENTER_PX + ARM_THICKNESS_PX, CENTER_PX, centerX + gap, centerY, ARM_LENGTH_PX, ARM_THICKNESS_PX, frac, 0.0F);
		renderAttackIndicator(guiGraphics, minecraft, player, centerX, centerY, gapF);
	}
	// Draws one region of the crosshair sprite, shifted by a sub-pixel offset through the pose.
	private void blitArm(GuiGraphicsExtractor guiGraphics, int textureX, int textureY, int x, int y, int width, int height, float offsetX, float offsetY) {
		// The matrix is pushed and popped so one arm's sub-pixel shift does not carry into the
		// next draw.
		guiGraphics.pose().pushMatrix();
		guiGraphics.pose().translate(offsetX, offsetY);
		guiGraphics.blitSprite(
				RenderPipelines.CROSSHAIR, CROSSHAIR_SPRITE,
				SPRITE_SIZE, SPRITE_SIZE,
				textureX, textureY,
				x, y,
				width, height
		);
		guiGraphics.pose().popMatrix();
	}

	// Vanilla's attack indicator on vanilla's conditions: the full sprite when fully charged while
	// looking at a living entity in range, else the background plus a growing progress band.
	// Positioned just below the current cross.
	private void renderAttackIndicator(GuiGraphicsExtractor guiGraphics, Minecraft minecraft, Player player,
								   int centerX, int centerY, float gap) {
		// Only drawn when the player set the indicator to crosshair mode.
		if (minecraft.options.attackIndicator().get() != AttackIndicatorStatus.CROSSHAIR) {
			return;
		}
		float attackStrengthScale = player.getAttackStrengthScale(0.0F);
		boolean renderMaxAttackIndicator = false;
		if (minecraft.crosshairPickEntity instanceof LivingEntity livingEntity && attackStrengthScale >= 1.0F) {
			// Fast items with an attack delay of 5 ticks or less never show the full indicator.
			renderMaxAttackIndicator = player.getCurrentItemAttackStrengthDelay() > 5.0F && livingEntity.isAlive();
			AttackRange attackRange = player.getActiveItem().get(DataComponents.ATTACK_RANGE);
			renderMaxAttackIndicator &= attackRange == null
					|| attackRange.isInRange(player, minecraft.hitResult.getLocation());
		}

		// Centres the 16 pixel wide sprite on the cross.
		int x = centerX - 8;
		// Relative to the current gun sight, not the vanilla cross.
		int y = centerY + Math.round(gap) + ARM_LENGTH_PX + INDICATOR_GAP_PX;
		if (renderMaxAttackIndicator) {
			guiGraphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_FULL_SPRITE, x, y, 16, 16);
		} else if (attackStrengthScale < 1.0F) {
			// Scales charge 0..1 onto a 0..17 pixel width for the progress band; e.g. half charge
			// gives 8 pixels.
			int progress = (int) (attackStrengthScale * 17.0F);
			guiGraphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_BACKGROUND_SPRITE, x, y, 16, 4);
			guiGraphics.blitSprite(RenderPipelines.CROSSHAIR, ATTACK_INDICATOR_PROGRESS_SPRITE, 16, 4, 0, 0, x, y, progress, 4);
		}
	}

}
