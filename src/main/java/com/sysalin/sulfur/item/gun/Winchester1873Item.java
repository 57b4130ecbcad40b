/*
 * Implements a lever-action rifle whose mechanical state lives in data components on the
 * ItemStack: lever position, tube-magazine open flag, chamber state, hammer cocked flag and loaded
 * ammo, with the stored rounds kept through TubeMagazineData. Rounds go into the tube one at a
 * time when the gun is used with the tube open and a cartridge in the offhand, and the round is
 * added in finishUsingItem once the use duration ends. Lowering the lever ejects whatever is
 * chambered; raising it moves the front tube round into the chamber and cocks the hammer.
 * fireDirectly drops the hammer and, with a live round chambered, spends it and calls fire, which
 * launches a bullet with iron or copper stats. The tube opens only with the lever up and the
 * hammer down, and neither the lever nor the hammer moves while it is open.
 */
package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurItems;
import com.sysalin.sulfur.registry.SulfurSoundEvents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Winchester1873Item extends ReloadableGunItem {
	/**
	 * Most rounds the tube holds; every load path passes it to isFull or addRound.
	 */
	private static final int MAGAZINE_CAPACITY = 15;
	private static final int CARTRIDGE_LOAD_TICKS = 10; // 0.5s cartridge animation
	/**
	 * Cooldown added after each round goes into the tube, separate from the lever, hammer and tube
	 * cooldown from getActionCooldownTicks.
	 */
	private static final int MAGAZINE_ACTION_COOLDOWN_TICKS = 2;
	private static final float IRON_VELOCITY = 6.0F;
	private static final float COPPER_VELOCITY = 7.0F;
	private static final float SPREAD_DEGREES = 4.5F;
	/**
	 * fireDirectly reads misfireChance() from this and fire reads recoilStrength().
	 */
	private static final FireProfile FIRE_PROFILE = new FireProfile(0.07F, 0.75F);
	private static final float SMOKE_SCALE = 0.5F;
	private static final float FLASH_SCALE = 0.5F;
	// Iron 27 dmg / 0.47 kb / 0.42 AP; copper 23 dmg / 0.42 kb / 0.32 AP (≈ -15%)
	private static final float IRON_DAMAGE = 27.0F;
	private static final float IRON_KNOCKBACK = 0.47F;
	private static final float IRON_ARMOR_PENETRATION = 0.42F;
	private static final float COPPER_DAMAGE = 23.0F;
	private static final float COPPER_KNOCKBACK = 0.42F;
	private static final float COPPER_ARMOR_PENETRATION = 0.32F;
	/**
	 * Values stored in BREECH_CHAMBER_STATE, and a stack without that component reads as
	 * CHAMBER_EMPTY. LOADED means a live round is chambered; SPENT means a fired case that the
	 * next lever lowering ejects.
	 */
	private static final int CHAMBER_EMPTY = 0;
	private static final int CHAMBER_LOADED = 1;
	private static final int CHAMBER_SPENT = 2;
	/**
	 * Trigger step whose predicate rejects every stack and whose charge is zero ticks, so no held
	 * item can act as this gun's trigger item.
	 */
	private static final ReloadStep TRIGGER_STEP = new ReloadStep(stack -> false, ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);

	private static boolean leverDown(ItemStack gun) {
		return gun.getOrDefault(SulfurDataComponents.LEVER_DOWN.get(), false);
	}

	private static boolean magazineOpen(ItemStack gun) {
		return gun.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), false);
	}

	private static int chamberState(ItemStack gun) {
		return gun.getOrDefault(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
	}

	private static boolean isCartridge(ItemStack stack) {
		return stack.is(SulfurItems.IRON_CARTRIDGE_44_40.get()) || stack.is(SulfurItems.COPPER_CARTRIDGE_44_40.get());
	}

	/**
	 * Any ammo other than the copper cartridge, iron included, gets the iron value; the three
	 * getters below follow the same rule.
	 */
	private static float getVelocity(AmmoItem ammo) {
		return ammo == SulfurItems.COPPER_CARTRIDGE_44_40.get() ? COPPER_VELOCITY : IRON_VELOCITY;
	}

	private static float getDamage(AmmoItem ammo) {
		return ammo == SulfurItems.COPPER_CARTRIDGE_44_40.get() ? COPPER_DAMAGE : IRON_DAMAGE;
	}

	private static float getKnockbackStrength(AmmoItem ammo) {
		return ammo == SulfurItems.COPPER_CARTRIDGE_44_40.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
	}

	private static float getArmorPenetration(AmmoItem ammo) {
		return ammo == SulfurItems.COPPER_CARTRIDGE_44_40.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
	}

	public Winchester1873Item(Properties properties) {
		super(properties);
	}

	@Override
	protected List<AmmoInfo> getAcceptedAmmo() {
		// Damage and velocity come from the same getters that fire uses, so the listed stats match
		// the bullet that is actually spawned.
		AmmoItem iron = SulfurItems.IRON_CARTRIDGE_44_40.get();
		AmmoItem copper = SulfurItems.COPPER_CARTRIDGE_44_40.get();
		return List.of(
			new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
			new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
		);
	}

	@Override
	protected List<ReloadStep> getLoadSteps() {
		// Empty because rounds enter through the tube magazine in use and finishUsingItem, not
		// through reload steps.
		return List.of();
	}

	@Override
	protected ReloadStep getTriggerStep() {
		return TRIGGER_STEP;
	}

	@Override
	public float getBaseSpreadDegrees() {
		return SPREAD_DEGREES;
	}

	@Override
	protected WeaponLength getWeaponLength() {
		return WeaponLength.MEDIUM;
	}

	@Override
	protected FireProfile getFireProfile() {
		return FIRE_PROFILE;
	}

	@Override
	protected SoundEvent getChargeTickSound() {
		return SoundEvents.ARMOR_EQUIP_CHAIN.value();
	}

	@Override
	protected SoundEvent getDudSound() {
		return SoundEvents.FLINTANDSTEEL_USE;
	}

	@Override
	public boolean usesModernReloadAnimation(ItemStack gun, ItemStack offhand) {
		return true;
	}

	@Override
	protected boolean firesOnlyFromMainHand() {
		return true;
	}

	@Override
	public boolean isReadyToFire(ItemStack gun) {
		// Needs the lever up, the tube closed and a live round chambered; the hammer is not
		// checked here.
		return !leverDown(gun) && !magazineOpen(gun) && chamberState(gun) == CHAMBER_LOADED;
	}

	@Override
	protected boolean isReadyToFireDirectly(ItemStack gun) {
		// Checks only the lever and hammer; an empty or spent chamber still passes and gives a dry
		// fire in fireDirectly.
		return !leverDown(gun) && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
	}

	@Override
	public boolean isReadyToAim(ItemStack gun) {
		// Adds the loaded-chamber check to the direct-fire check.
		return isReadyToFireDirectly(gun) && chamberState(gun) == CHAMBER_LOADED;
	}

	// --- Magazine: using the gun with the tube open and a cartridge in the offhand loads one round ---

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Only the main hand starts a load; the cartridge must be in the offhand.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}
		ItemStack gun = player.getItemInHand(hand);
		if (!magazineOpen(gun)) {
			return InteractionResult.FAIL;
		}
		ItemStack offhand = player.getOffhandItem();
		// With no cartridge in the offhand or a full tube, no use starts, so finishUsingItem never
		// runs.
		if (!isCartridge(offhand) || TubeMagazineData.isFull(gun, MAGAZINE_CAPACITY)) {
			return InteractionResult.FAIL;
		}
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	@Override
	public int getUseDuration(ItemStack itemStack, LivingEntity user) {
		// Returns 0 for non-players and whenever a load could not complete; these are the same
		// three conditions that use and finishUsingItem check.
		if (!(user instanceof Player player)) {
			return 0;
		}
		if (!magazineOpen(itemStack) || !isCartridge(player.getOffhandItem()) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
			return 0;
		}
		return CARTRIDGE_LOAD_TICKS;
	}

	@Override
	public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
		// Client-side ticks do nothing here; aborting and sounds are handled on the server.
		if (level.isClientSide() || !(livingEntity instanceof Player player)) {
			return;
		}
		// Abort the cartridge-loading animation if the magazine was closed or the cartridge vanished.
		if (!magazineOpen(itemStack) || !isCartridge(player.getOffhandItem()) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
			player.stopUsingItem();
			return;
		}
		SoundEvent chargeTickSound = getChargeTickSound();
		if (chargeTickSound == null) {
			return;
		}
		// The tick sound plays on each elapsed multiple of 10 ticks.
		int ticksElapsed = CARTRIDGE_LOAD_TICKS - ticksRemaining;
		// The ticksElapsed > 0 guard skips the first tick: with ticksRemaining at 10, ticksElapsed
		// is 0, and 0 % n == 0 would otherwise play the sound at once.
		if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
			level.playSound(null, player.getX(), player.getY(), player.getZ(), chargeTickSound, SoundSource.PLAYERS, 1.0F, 1.0F);
		}
	}

	@Override
	public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
		if (level.isClientSide() || !(livingEntity instanceof Player player)) {
			return itemStack;
		}
		// Checked again because the offhand or the tube may have changed during the ten-tick use;
		// if any condition fails, the gun comes back unchanged and nothing is consumed.
		ItemStack offhand = player.getOffhandItem();
		if (!magazineOpen(itemStack) || !isCartridge(offhand) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
			return itemStack;
		}
		// Read before consuming because shrinking can leave the offhand stack empty; a cartridge
		// that is not iron must be copper, since isCartridge passed.
		boolean iron = offhand.is(SulfurItems.IRON_CARTRIDGE_44_40.get());
		consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);
		TubeMagazineData.addRound(itemStack, iron, MAGAZINE_CAPACITY);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
		// The cooldown keeps the next load from starting immediately after this one.
		player.getCooldowns().addCooldown(itemStack, MAGAZINE_ACTION_COOLDOWN_TICKS);
		return itemStack;
	}

	@Override
	public boolean canPerformAction2(Player player, ItemStack gun) {
		if (player.getCooldowns().isOnCooldown(gun)) {
			return false;
		}
		// The lever can't be worked while the tube magazine is open.
		return !magazineOpen(gun);
	}

	@Override
	protected void performAction2(Level level, Player player, ItemStack gun) {
		// Toggle the lever: lowering ejects the chambered round, raising chambers the next one and cocks the hammer.
		boolean lowering = !leverDown(gun);
		// The new lever position is stored first; the branch below uses the local flag.
		gun.set(SulfurDataComponents.LEVER_DOWN.get(), lowering);
		if (lowering) {
			int state = chamberState(gun);
			// With an empty chamber nothing is ejected, but the sound and cooldown still happen.
			if (state != CHAMBER_EMPTY) {
				// Items drop only on the server, while the chamber is cleared on either side.
				if (level instanceof ServerLevel serverLevel) {
					// A spent chamber drops an empty case; a loaded one, for example after a
					// misfire, drops the live cartridge recorded in LOADED_AMMO, or nothing if
					// none is recorded.
					Item ejected = state == CHAMBER_SPENT ? SulfurItems.CARTRIDGE_CASE_44_40.get() : getLoadedAmmo(gun);
					if (ejected != null) {
						player.spawnAtLocation(serverLevel, new ItemStack(ejected), player.getEyeHeight());
					}
				}
				gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
			}
			level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		} else {
			// Raising the lever with an empty tube leaves the chamber empty, as lowering left it,
			// but still cocks the hammer. For example, lever down then lever up with no rounds
			// gives chamber state 0 and a cocked hammer, so the next trigger pull dry-fires.
			if (!TubeMagazineData.isEmpty(gun)) {
				// popFront returns whether the front round was iron, and LOADED_AMMO is set to
				// match so that fire and ejection know which cartridge is chambered.
				boolean iron = TubeMagazineData.popFront(gun);
				gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_LOADED);
				Item ammo = iron ? SulfurItems.IRON_CARTRIDGE_44_40.get() : SulfurItems.COPPER_CARTRIDGE_44_40.get();
				gun.set(SulfurDataComponents.LOADED_AMMO.get(), BuiltInRegistries.ITEM.wrapAsHolder(ammo));
			}
			gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
			level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
		}
		player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
	}

	// --- Hammer: toggles between cocked and decocked ---

	@Override
	public boolean canPerformAction(Player player, ItemStack gun) {
		if (player.getCooldowns().isOnCooldown(gun)) {
			return false;
		}
		// The hammer cannot be toggled with the lever down or the tube open.
		return !leverDown(gun) && !magazineOpen(gun);
	}

	@Override
	protected void performAction(Level level, Player player, ItemStack gun) {
		boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
		gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, cocking ? 1.0F : 0.8F);
		player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
	}

	// --- Tube magazine: the held secondary action toggles the tube open or closed ---

	@Override
	public boolean supportsAction2Hold(ItemStack gun) {
		return true;
	}

	@Override
	public boolean canPerformAction2Hold(Player player, ItemStack gun) {
		if (player.getCooldowns().isOnCooldown(gun)) {
			return false;
		}
		// The tube toggles only with the lever up and the hammer down, so after raising the lever
		// (which cocks the hammer) the player must decock with the primary action before opening
		// it.
		return !leverDown(gun) && !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
	}

	@Override
	protected void performAction2Hold(Level level, Player player, ItemStack gun) {
		boolean opening = !magazineOpen(gun);
		gun.set(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), opening);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.PLAYERS, 1.0F, opening ? 1.0F : 0.9F);
		player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
	}

	@Override
	protected void fireDirectly(Level level, Player player, ItemStack gun) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false); // the hammer falls on every trigger pull
		// Dry-fire if the breech isn't loaded.
		if (chamberState(gun) != CHAMBER_LOADED) {
			// Dry fire: the hammer has already dropped, no durability is used and the chamber is
			// left as it was.
			playDudSound(serverLevel, player);
			return;
		}
		boolean underwater = player.isUnderWater();
		// A shot underwater costs 2 durability instead of 1, and the cost is taken before the
		// misfire roll, so a misfire still wears the gun.
		int durabilityCost = underwater ? 2 : 1;
		gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));
		float misfireChance = FIRE_PROFILE.misfireChance();
		// nextFloat() is uniform in [0, 1), so a misfire chance p fails about p of all pulls. On a
		// misfire the chamber stays LOADED, and lowering the lever then ejects the live round.
		if (player.getRandom().nextFloat() < misfireChance) {
			playDudSound(serverLevel, player);
			return;
		}
		// Marked spent before fire so the next lever stroke ejects a case rather than a cartridge;
		// fire still reads LOADED_AMMO for the bullet type.
		gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_SPENT);
		fire(level, player, gun);
		startPostFireVisualHold(player, gun);
		playDudSound(serverLevel, player);
	}

	@Override
	protected void fire(Level level, Player player, ItemStack gun) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}
		RandomSource random = player.getRandom();
		// Base spread is scaled by the current multiplier; for example, 4.5 degrees times 2.0
		// passes 9 degrees to randomSpreadDirection.
		Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
		AmmoItem ammo = getLoadedAmmo(gun);
		// With no recorded ammo no bullet spawns, but the flash, smoke, sound and recoil below
		// still happen.
		if (ammo != null) {
			HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
			bullet.setDamage(getDamage(ammo));
			bullet.setKnockbackStrength(getKnockbackStrength(ammo));
			bullet.setArmorPenetration(getArmorPenetration(ammo));
			bullet.setSmokeScale(SMOKE_SCALE);
			bullet.setFlashScale(FLASH_SCALE);
			bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
			serverLevel.addFreshEntity(bullet);
		}
		Vec3 muzzle = player.getEyePosition();
		int flameCount = ParticleUtil.randomCount(random, 7, 9);
		ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction, flameCount, 0.03D, 0.05D, 0.03D, random);
		// Smoke count is scaled and rounded: a draw of 20 becomes 10.
		int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
		ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle, direction, smokeCount, 0.1D, 0.08D, 0.05D, random);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.9F);
		applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
	}
}
