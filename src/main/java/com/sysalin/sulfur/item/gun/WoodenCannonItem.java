/*
 * Implements a short, main-hand-only cannon that needs loose powder and an ignition source. It
 * loads in two held steps, gunpowder then a stone ball, and fires from a trigger step that needs
 * an ignition-source item, each taking the same 32-tick charge. fire spawns one bullet with fixed
 * stats, oversized smoke and flash, a shot sound and recoil. The mob-facing methods report the
 * same items, fuse and shot constants, so an AI-fired shot matches a player's.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurItemTags;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WoodenCannonItem extends ReloadableGunItem {
	private static final int LOAD_CHARGE_TICKS = 32;
	private static final float SMOKE_SCALE = 3.0F;
	private static final float FLASH_SCALE = 3.0F;
	/**
	 * Filled by buildLoadSteps on the first getLoadSteps call and then shared by every instance.
	 */
	private static List<ReloadStep> loadSteps;

	// Loading: gunpowder charge then a stone ball, each held down for the same 32-tick charge as the fuse.
	private static List<ReloadStep> buildLoadSteps() {
		return List.of(
			new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, LOAD_CHARGE_TICKS),
			new ReloadStep(Ingredient.of(SulfurItems.STONE_BALL.get()), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, LOAD_CHARGE_TICKS)
		);
	}

	/**
	 * Accepts any stack tagged IGNITION_SOURCES and charges for LOAD_CHARGE_TICKS, which
	 * getMobTriggerFuseTicks also reports as the mob fuse (32 ticks).
	 */
	private static final ReloadStep TRIGGER_STEP = new ReloadStep(stack -> stack.is(SulfurItemTags.IGNITION_SOURCES), ReloadStep.ConsumeMode.AUTO, SoundEvents.FLINTANDSTEEL_USE, LOAD_CHARGE_TICKS);

	private static final FireProfile FIRE_PROFILE = new FireProfile(0.75F, 1.2F);
	/**
	 * Supplies the spread and velocity used for the bullet, the ammo listing and the mob shot
	 * profile.
	 */
	private static final BulletProfile BULLET_PROFILE = new BulletProfile(2.0F, 24.0F);
	private static final float DAMAGE = 19.0F;
	private static final float KNOCKBACK = 0.85F;
	private static final float ARMOR_PENETRATION = 0.05F;

	public WoodenCannonItem(Properties properties) {
		super(properties);
	}

	@Override
	protected List<AmmoInfo> getAcceptedAmmo() {
		// The stone ball is the only accepted ammo; its listed damage and velocity are the same
		// constants fire uses.
		return List.of(new AmmoInfo(new ItemStack(SulfurItems.STONE_BALL.get()), DAMAGE, BULLET_PROFILE.velocity()));
	}

	@Override
	protected boolean requiresLoosePowder() {
		return true;
	}

	@Override
	protected boolean requiresIgnitionSource() {
		return true;
	}

	@Override
	protected List<ReloadStep> getLoadSteps() {
		// Built lazily rather than in a static field initializer, so STONE_BALL.get() runs only
		// when load steps are first requested.
		if (loadSteps == null) {
			loadSteps = buildLoadSteps();
		}
		return loadSteps;
	}

	@Override
	protected ReloadStep getTriggerStep() {
		return TRIGGER_STEP;
	}

	@Override
	public float getBaseSpreadDegrees() {
		return BULLET_PROFILE.spreadDegrees();
	}

	@Override
	protected WeaponLength getWeaponLength() {
		return WeaponLength.SHORT;
	}

	@Override
	protected boolean firesOnlyFromMainHand() {
		return true;
	}

	@Override
	protected FireProfile getFireProfile() {
		return FIRE_PROFILE;
	}

	@Override
	protected SoundEvent getChargeTickSound() {
		return SoundEvents.ARMOR_EQUIP_LEATHER.value();
	}

	@Override
	protected void fire(Level level, Player player, ItemStack gun) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		RandomSource random = player.getRandom();
		// Spread scales with the current multiplier from the same base that getBaseSpreadDegrees
		// reports.
		Vec3 direction = randomSpreadDirection(player, random, BULLET_PROFILE.spreadDegrees() * getCurrentSpreadMultiplier(gun, player));
		AmmoItem ammo = getLoadedAmmo(gun);
		// With no loaded ammo there is no projectile, but effects and recoil still follow.
		if (ammo != null) {
			HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
			bullet.setDamage(DAMAGE);
			bullet.setKnockbackStrength(KNOCKBACK);
			bullet.setArmorPenetration(ARMOR_PENETRATION);
			bullet.setSmokeScale(SMOKE_SCALE);
			bullet.setFlashScale(FLASH_SCALE);
			bullet.shoot(direction.x, direction.y, direction.z, BULLET_PROFILE.velocity(), 0.0F);
			serverLevel.addFreshEntity(bullet);
		}
		Vec3 muzzle = player.getEyePosition();
		int flameCount = ParticleUtil.randomCount(random, 7, 9);
		ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction, flameCount, 0.03D, 0.05D, 0.03D, random);
		// Smoke is tripled: a draw of 20 becomes 60 particles.
		int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
		ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle, direction, smokeCount, 0.1D, 0.08D, 0.05D, random);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.HAND_CANNON_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.9F);
		applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
	}

	// --- Mob AI support: display items, fuse length and shot profile ---

	@Override
	public Item getLoadStepDisplayItem(ItemStack gun, int stepIndex) {
		// Index 0 shows gunpowder; every other index, out-of-range ones included, shows the stone
		// ball, matching the two load steps.
		return stepIndex == 0 ? Items.GUNPOWDER : SulfurItems.STONE_BALL.get();
	}

	@Override
	public int getMobTriggerFuseTicks(ItemStack gun) {
		return TRIGGER_STEP.chargeTicks();
	}

	@Override
	public Item getMobIgnitionDisplayItem(ItemStack gun) {
		return Items.FLINT_AND_STEEL;
	}

	@Override
	public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
		AmmoItem ammo = getLoadedAmmo(gun);
		// Returns null when nothing is loaded, so callers get no profile rather than a shot
		// without ammo.
		if (ammo == null) {
			return null;
		}
		// Uses the same constants and shot sound as fire, so a mob's shot has the same damage,
		// velocity, knockback, penetration and effect scales.
		return new MobShotProfile(ammo, DAMAGE, BULLET_PROFILE.velocity(), KNOCKBACK, ARMOR_PENETRATION, SMOKE_SCALE, FLASH_SCALE, SulfurSoundEvents.HAND_CANNON_SHOT.get());
	}
}
