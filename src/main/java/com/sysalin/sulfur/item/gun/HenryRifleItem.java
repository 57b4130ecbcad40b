/*
 * Models a lever-action rifle whose whole state lives in data components on the ItemStack: lever
 * position, tube-magazine open flag, chamber state, hammer cocked flag and loaded ammo type.
 * Rounds go from the off-hand into the tube while the magazine is open, through a timed use
 * lasting CARTRIDGE_LOAD_TICKS. Raising the lever moves the front tube round into the chamber and
 * cocks the hammer, and lowering it ejects whatever is chambered. Firing drops the hammer, checks
 * the chamber and rolls a misfire. On success it marks the chamber spent and spawns a bullet whose
 * stats depend on the cartridge type.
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

public class HenryRifleItem extends ReloadableGunItem {

    /**
     * Upper bound passed to every TubeMagazineData full check and to addRound.
     */
    private static final int MAGAZINE_CAPACITY = 15;
    private static final int CARTRIDGE_LOAD_TICKS = 12;
    /**
     * Short cooldown after each loaded cartridge, separate from the 7-tick action cooldown.
     */
    private static final int MAGAZINE_ACTION_COOLDOWN_TICKS = 2;
    private static final float IRON_VELOCITY = 5.5F;
    private static final float COPPER_VELOCITY = 6.5F;
    private static final float SPREAD_DEGREES = 5.0F;
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.11F, 0.7F);
    private static final float SMOKE_SCALE = 0.45F;
    private static final float FLASH_SCALE = 0.45F;
    private static final float IRON_DAMAGE = 26.0F;
    private static final float IRON_KNOCKBACK = 0.45F;
    private static final float IRON_ARMOR_PENETRATION = 0.40F;
    private static final float COPPER_DAMAGE = 22.0F;
    private static final float COPPER_KNOCKBACK = 0.40F;
    private static final float COPPER_ARMOR_PENETRATION = 0.30F;
    /**
     * Values stored in BREECH_CHAMBER_STATE, where an absent component reads as CHAMBER_EMPTY.
     * Spent means fired but not yet ejected by lowering the lever.
     */
    private static final int CHAMBER_EMPTY = 0;
    private static final int CHAMBER_LOADED = 1;
    private static final int CHAMBER_SPENT = 2;
    /**
     * Its predicate rejects every stack, so no item can satisfy the trigger step; cartridges reach
     * the gun only through the tube-loading use below.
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
        return stack.is(SulfurItems.IRON_CARTRIDGE_44.get()) || stack.is(SulfurItems.COPPER_CARTRIDGE_44.get());
    }

    /**
     * Each stat lookup tests only for the copper cartridge, so any other ammo item, iron included,
     * gets the iron value.
     */
    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_44.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public HenryRifleItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        AmmoItem iron = SulfurItems.IRON_CARTRIDGE_44.get();
        AmmoItem copper = SulfurItems.COPPER_CARTRIDGE_44.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    /**
     * Empty because rounds enter through the tube magazine rather than through reload steps.
     */
    @Override
    protected List<ReloadStep> getLoadSteps() {
        return List.of();
    }

    @Override
    protected ReloadStep getTriggerStep() {
        return TRIGGER_STEP;
    }

    @Override
    public float getBaseSpreadDegrees() { return SPREAD_DEGREES; }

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
    protected int getActionCooldownTicks() {
        return 7;
    }

    /**
     * Returns false only when the magazine is open and the off-hand holds a cartridge.
     */
    @Override
    public boolean usesModernReloadAnimation(ItemStack gun, ItemStack offhand) {
        return !magazineOpen(gun) || !isCartridge(offhand);
    }

    @Override
    protected boolean firesOnlyFromMainHand() { return true; }

    @Override
    public boolean isReadyToFire(ItemStack gun) {
        // Needs the lever up, the magazine closed and a live round chambered; the hammer is not
        // checked here.
        return !leverDown(gun) && !magazineOpen(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // Checks only lever and hammer, not the chamber, so a cocked gun with an empty or spent
        // chamber still reaches fireDirectly, which answers with a dud.
        return !leverDown(gun) && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    public boolean isReadyToAim(ItemStack gun) {
        // Combines the hammer and chamber checks, so aiming needs a cocked hammer over a live
        // round.
        return isReadyToFireDirectly(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Loading is offered only from the main hand with the magazine open; in every other case
        // no use starts.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack gun = player.getItemInHand(hand);
        if (!magazineOpen(gun)) return InteractionResult.FAIL;

        ItemStack offhand = player.getOffhandItem();
        // Refuses when the off-hand is not a .44 cartridge or the tube already holds
        // MAGAZINE_CAPACITY rounds.
        if (!isCartridge(offhand) || TubeMagazineData.isFull(gun, MAGAZINE_CAPACITY)) return InteractionResult.FAIL;

        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // Returns 0 when the loading conditions fail. The same three checks recur in use,
        // onUseTick and finishUsingItem because the off-hand or magazine can change mid-use.
        if (!(user instanceof Player player)) return 0;
        if (!magazineOpen(itemStack) || !isCartridge(player.getOffhandItem()) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) return 0;
        return CARTRIDGE_LOAD_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return;
        // Stops the use on the server as soon as a condition fails, for example when the tube
        // fills or the off-hand stack runs out.
        if (!magazineOpen(itemStack) || !isCartridge(player.getOffhandItem()) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
            player.stopUsingItem();
            return;
        }

        SoundEvent chargeTickSound = getChargeTickSound();
        if (chargeTickSound == null) return;

        // Counts up from the start of use: with ticksRemaining at 12, elapsed is 0 and no sound
        // plays; after that one plays every CHARGE_TICK_SOUND_INTERVAL_TICKS ticks.
        int ticksElapsed = CARTRIDGE_LOAD_TICKS - ticksRemaining;
        if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), chargeTickSound, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return itemStack;

        ItemStack offhand = player.getOffhandItem();
        // Rechecked at completion so a cartridge is never consumed into a full or closed tube.
        if (!magazineOpen(itemStack) || !isCartridge(offhand) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) return itemStack;

        // Read before consuming, because shrinking the off-hand stack may leave it empty, and an
        // empty stack matches neither cartridge.
        boolean iron = offhand.is(SulfurItems.IRON_CARTRIDGE_44.get());
        consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);
        TubeMagazineData.addRound(itemStack, iron, MAGAZINE_CAPACITY);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.getCooldowns().addCooldown(itemStack, MAGAZINE_ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    @Override
    public boolean canPerformAction2(Player player, ItemStack gun) {
        // The lever can be worked whenever the magazine is closed, even with the hammer cocked.
        if (player.getCooldowns().isOnCooldown(gun)) return false;
        return !magazineOpen(gun);
    }

    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        boolean lowering = !leverDown(gun);
        gun.set(SulfurDataComponents.LEVER_DOWN.get(), lowering);

        if (lowering) {
            int state = chamberState(gun);
            // Lowering the lever ejects the chamber: a spent round drops a deformed case and a
            // live one drops its own cartridge item, so a loaded chamber is unloaded without
            // losing the round.
            if (state != CHAMBER_EMPTY) {
                // The item is spawned only on the server, but the chamber is cleared on both sides
                // so their states agree.
                if (level instanceof ServerLevel serverLevel) {
                    Item ejected = state == CHAMBER_SPENT ? SulfurItems.DEFORMED_CARTRIDGE_CASE_44.get() : getLoadedAmmo(gun);
                    if (ejected != null) {
                        player.spawnAtLocation(serverLevel, new ItemStack(ejected), player.getEyeHeight());
                    }
                }
                gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
            }
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1f, 1f);
        } else {
            // Raising the lever chambers the front tube round and records its type in LOADED_AMMO,
            // which fire later reads for bullet stats; popFront returns true for iron.
            if (!TubeMagazineData.isEmpty(gun)) {
                boolean iron = TubeMagazineData.popFront(gun);
                gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_LOADED);
                Item ammo = iron ? SulfurItems.IRON_CARTRIDGE_44.get() : SulfurItems.COPPER_CARTRIDGE_44.get();
                gun.set(SulfurDataComponents.LOADED_AMMO.get(), BuiltInRegistries.ITEM.wrapAsHolder(ammo));
            }
            // The hammer is cocked even when the tube was empty, which leaves an empty chamber
            // that will dud.
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1f, .8f);
        }

        // Each lever move, in either direction, starts the 7-tick action cooldown.
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) return false;
        // The hammer can be cocked or lowered only with the lever up and the magazine closed.
        return !leverDown(gun) && !magazineOpen(gun);
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        // Toggles the hammer; uncocking plays the same sound at a lower pitch.
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1f, cocking ? 1f : .8f);
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    @Override
    public boolean supportsAction2Hold(ItemStack gun) {
        return true;
    }

    @Override
    public boolean canPerformAction2Hold(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) return false;
        // The magazine can be opened or closed only with the lever up and the hammer down.
        return !leverDown(gun) && !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    protected void performAction2Hold(Level level, Player player, ItemStack gun) {
        // Toggles the magazine. While it is open, the ready checks fail and the lever and hammer
        // actions are refused.
        boolean opening = !magazineOpen(gun);
        gun.set(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), opening);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.PLAYERS, 1f, opening ? 1f : .9f);
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (level instanceof ServerLevel serverLevel) {
            // The hammer falls before any check, so after a dud or misfire it must be cocked again
            // before another try.
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

            // An empty or spent chamber only gives a dud and costs no durability.
            if (chamberState(gun) != CHAMBER_LOADED) {
                playDudSound(serverLevel, player);
                return;
            }

            boolean underwater = player.isUnderWater();
            // Durability is charged before the misfire roll, so a misfire still wears the gun,
            // twice as much underwater.
            int durabilityCost = underwater ? 2 : 1;
            gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

            float misfireChance = FIRE_PROFILE.misfireChance();
            // On a misfire the chamber stays CHAMBER_LOADED, so recocking the hammer retries the
            // same round.
            if (player.getRandom().nextFloat() < misfireChance) {
                playDudSound(serverLevel, player);
                return;
            }

            // Marked spent before firing so the next lever stroke ejects a case rather than a live
            // round.
            gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_SPENT);
            fire(level, player, gun);
            startPostFireVisualHold(player, gun);
            playDudSound(serverLevel, player);
        }
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (level instanceof ServerLevel serverLevel) {
            RandomSource random = player.getRandom();

            // Base spread scaled by the current multiplier; a multiplier of 2 gives 10 degrees.
            Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));

            AmmoItem ammo = getLoadedAmmo(gun);
            // With no recorded ammo no bullet spawns, but the particles, sound and recoil below
            // still happen.
            if (ammo != null) {
                HandCannonBulletEntity bullet = new HandCannonBulletEntity(level, player, new ItemStack(ammo));
                bullet.setDamage(getDamage(ammo));
                bullet.setKnockbackStrength(getKnockbackStrength(ammo));
                bullet.setArmorPenetration(getArmorPenetration(ammo));
                bullet.setSmokeScale(SMOKE_SCALE);
                bullet.setFlashScale(FLASH_SCALE);
                // Inaccuracy is 0 here because the spread is already applied to direction.
                bullet.shoot(direction.x, direction.y, direction.z, getVelocity(ammo), 0.0F);
                serverLevel.addFreshEntity(bullet);
            }

            Vec3 muzzle = player.getEyePosition();
            int flameCount = ParticleUtil.randomCount(random, 7, 9);
            ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction, flameCount, 0.03, 0.05, 0.03, random);

            // Smoke count scaled by SMOKE_SCALE and rounded: a roll of 20 gives 9 particles.
            int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
            ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), muzzle, direction, smokeCount, 0.10, 0.08, 0.05, random);

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(), SoundSource.PLAYERS, 1.5F, .9F);

            applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
        }
    }
}
