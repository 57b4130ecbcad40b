/*
 * Models a lever-action rifle whose mechanism lives in item-stack data components: lever position,
 * tube-magazine open flag, hammer cocked flag and chamber state, with the tube's round queue kept
 * by TubeMagazineData. Loading works like this: hold action 2 to open the tube, hold a cartridge
 * in the offhand, and use the gun for CARTRIDGE_LOAD_TICKS to push one round onto the back. Then
 * close the tube. Lowering the lever with action 2 ejects what is in the chamber, and raising it
 * chambers the front round. Action cocks the hammer, and the trigger (fireDirectly) drops it and
 * fires only from a loaded chamber. The shot leaves a spent case until the lever is lowered again.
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

public class SpencerRifleItem extends ReloadableGunItem {
    /**
     * Passed to every TubeMagazineData call, so the iron mask only uses bits 0 to 6.
     */
    private static final int MAGAZINE_CAPACITY = 7;
    /**
     * Use duration for one cartridge; onUseTick works out elapsed ticks from it, so both must
     * agree.
     */
    private static final int CARTRIDGE_LOAD_TICKS = 16;
    /**
     * Applied after each pushed cartridge; every action check here tests isOnCooldown, so this
     * also briefly blocks the lever, hammer and magazine.
     */
    private static final int MAGAZINE_ACTION_COOLDOWN_TICKS = 2;

    private static final float IRON_VELOCITY = 5.0F;
    private static final float COPPER_VELOCITY = 6.0F;
    private static final float SPREAD_DEGREES = 4.5F;
    /**
     * The profile supplies the misfire chance read in fireDirectly and the recoil strength passed
     * to applyRecoil in fire.
     */
    private static final FireProfile FIRE_PROFILE = new FireProfile(0.08F, 0.85F);
    /**
     * Sets the bullet's smoke and also scales the muzzle smoke count in fire: for example, a raw
     * count of 20 becomes Math.round(13.0) = 13 particles.
     */
    private static final float SMOKE_SCALE = 0.65F;
    private static final float FLASH_SCALE = 0.65F;

    private static final float IRON_DAMAGE = 29.0F;
    private static final float IRON_KNOCKBACK = 0.5F;
    private static final float IRON_ARMOR_PENETRATION = 0.45F;
    private static final float COPPER_DAMAGE = 25.0F;
    private static final float COPPER_KNOCKBACK = 0.45F;
    private static final float COPPER_ARMOR_PENETRATION = 0.35F;

    /**
     * Values stored in BREECH_CHAMBER_STATE: raising the lever sets LOADED, a successful shot sets
     * SPENT, and lowering the lever resets to EMPTY.
     */
    private static final int CHAMBER_EMPTY = 0;
    private static final int CHAMBER_LOADED = 1;
    private static final int CHAMBER_SPENT = 2;

    /**
     * Its predicate matches no stack.
     */
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> false,
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            0
    );

    /**
     * Absent components read as false (and the chamber as EMPTY), so a fresh stack starts with the
     * lever up, the tube closed, the hammer down and nothing chambered.
     */
    private static boolean leverDown(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.LEVER_DOWN.get(), false);
    }

    private static boolean magazineOpen(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), false);
    }

    private static boolean hammerCocked(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    private static int chamberState(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
    }

    /**
     * Only the two 56_56 cartridges count; loading, use duration and animation choice all depend
     * on this.
     */
    private static boolean isCartridge(ItemStack stack) {
        return stack.is(SulfurItems.IRON_CARTRIDGE_56_56.get()) || stack.is(SulfurItems.COPPER_CARTRIDGE_56_56.get());
    }

    /**
     * Anything that is not the copper cartridge, iron included, gets the iron figures; the same
     * holds for the three helpers below.
     */
    private static float getVelocity(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_56_56.get() ? COPPER_VELOCITY : IRON_VELOCITY;
    }

    private static float getDamage(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_56_56.get() ? COPPER_DAMAGE : IRON_DAMAGE;
    }

    private static float getKnockbackStrength(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_56_56.get() ? COPPER_KNOCKBACK : IRON_KNOCKBACK;
    }

    private static float getArmorPenetration(AmmoItem ammo) {
        return ammo == SulfurItems.COPPER_CARTRIDGE_56_56.get() ? COPPER_ARMOR_PENETRATION : IRON_ARMOR_PENETRATION;
    }

    public SpencerRifleItem(Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // Stats come from the same helpers fire uses, so the advertised and actual damage and
        // velocity match.
        AmmoItem iron = SulfurItems.IRON_CARTRIDGE_56_56.get();
        AmmoItem copper = SulfurItems.COPPER_CARTRIDGE_56_56.get();
        return List.of(
                new AmmoInfo(new ItemStack(iron), getDamage(iron), getVelocity(iron)),
                new AmmoInfo(new ItemStack(copper), getDamage(copper), getVelocity(copper))
        );
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        // No step-based loading; cartridges go in through use, onUseTick and finishUsingItem
        // instead.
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
        return WeaponLength.LONG;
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

    /**
     * The rifle uses the modern reload animation unless the tube is open and the player is
     * holding a cartridge in the offhand.
     */
    @Override
    public boolean usesModernReloadAnimation(ItemStack gun, ItemStack offhand) {
        // False only while the tube is open and a cartridge is in the offhand, which is the case
        // where use can load.
        return !magazineOpen(gun) || !isCartridge(offhand);
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    /**
     * Unlike isReadyToFireDirectly, this ignores the hammer but requires a loaded chamber and a
     * closed tube.
     */
    @Override
    public boolean isReadyToFire(ItemStack gun) {
        // Lever must be up AND magazine closed AND a round in the chamber.
        return !leverDown(gun) && !magazineOpen(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    /**
     * Direct firing needs the lever up and the hammer cocked.
     */
    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // The chamber is not checked, so an empty or spent chamber still reaches fireDirectly and
        // gives a dud.
        return !leverDown(gun) && hammerCocked(gun);
    }

    @Override
    public boolean isReadyToAim(ItemStack gun) {
        return isReadyToFireDirectly(gun) && chamberState(gun) == CHAMBER_LOADED;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Loading needs the gun in the main hand with the magazine already open.
        if (hand != InteractionHand.MAIN_HAND) {
            // Offhand use passes instead of failing.
            return InteractionResult.PASS;
        }

        ItemStack gun = player.getItemInHand(hand);
        if (!magazineOpen(gun)) {
            return InteractionResult.FAIL;
        }

        ItemStack offhand = player.getOffhandItem();
        // These checks are repeated in getUseDuration, onUseTick and finishUsingItem, because the
        // offhand or magazine can change during the timed use.
        if (!isCartridge(offhand) || TubeMagazineData.isFull(gun, MAGAZINE_CAPACITY)) {
            return InteractionResult.FAIL;
        }

        // Starts the timed use; the round is only added in finishUsingItem once the duration runs
        // out.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // A zero duration whenever loading is impossible, matching the conditions in use.
        if (!(user instanceof Player player)) return 0;
        if (!magazineOpen(itemStack)) return 0;
        if (!isCartridge(player.getOffhandItem())) return 0;
        if (TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) return 0;
        return CARTRIDGE_LOAD_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        // The server side aborts the use as soon as the tube closes, the cartridge leaves the
        // offhand or the tube fills.
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return;
        if (!magazineOpen(itemStack)) {
            player.stopUsingItem();
            return;
        }
        if (!isCartridge(player.getOffhandItem()) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
            player.stopUsingItem();
            return;
        }

        SoundEvent chargeTickSound = getChargeTickSound();
        if (chargeTickSound == null) return;
        // ticksRemaining counts down from CARTRIDGE_LOAD_TICKS. Elapsed 0 is skipped, so the first
        // tick never sounds.
        int ticksElapsed = CARTRIDGE_LOAD_TICKS - ticksRemaining;
        if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), chargeTickSound, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        // Rechecked on completion so a round is never added to a closed or full tube or taken from
        // a missing cartridge.
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return itemStack;

        ItemStack offhand = player.getOffhandItem();
        if (!magazineOpen(itemStack) || !isCartridge(offhand) || TubeMagazineData.isFull(itemStack, MAGAZINE_CAPACITY)) {
            return itemStack;
        }

        // The type is read before consuming, since shrinking can empty the offhand stack and it
        // would then no longer test as iron.
        boolean iron = offhand.is(SulfurItems.IRON_CARTRIDGE_56_56.get());
        consumeReloadItem(offhand, player, 1, ReloadStep.ConsumeMode.SHRINK);
        // Appends at the back; a copper round leaves its mask bit clear.
        TubeMagazineData.addRound(itemStack, iron, MAGAZINE_CAPACITY);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.getCooldowns().addCooldown(itemStack, MAGAZINE_ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    /** Cycles the lever; blocked while the magazine is open or the hammer is cocked. */
    @Override
    public boolean canPerformAction2(Player player, ItemStack gun) {
        // Any cooldown, including the short one after loading, blocks the lever.
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }

        return !magazineOpen(gun) && !hammerCocked(gun);
    }

    @Override
    protected void performAction2(Level level, Player player, ItemStack gun) {
        // Each call toggles the lever.
        boolean lowering = !leverDown(gun);
        gun.set(SulfurDataComponents.LEVER_DOWN.get(), lowering);

        if (lowering) {
            // Lowering the lever ejects whatever is in the chamber: a spent case or the loaded round.
            int state = chamberState(gun);
            // An empty chamber ejects nothing but still plays the sound.
            if (state != CHAMBER_EMPTY) {
                // The dropped item is spawned only server-side, while the chamber reset below runs
                // on both sides.
                if (level instanceof ServerLevel serverLevel) {
                    Item ejected = state == CHAMBER_SPENT
                            ? SulfurItems.DEFORMED_CARTRIDGE_CASE_56_56.get()
                            : getLoadedAmmo(gun);
                    if (ejected != null) {
                        player.spawnAtLocation(serverLevel, new ItemStack(ejected), player.getEyeHeight());
                    }
                }
                gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_EMPTY);
            }
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            // Raising the lever chambers the front round of the tube magazine, if there is one.
            if (!TubeMagazineData.isEmpty(gun)) {
                // Takes bit 0 and shifts the mask: for mask 0b101 with count 3, this returns iron
                // and leaves mask 0b10 with count 2.
                boolean iron = TubeMagazineData.popFront(gun);
                gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_LOADED);
                Item ammo = (iron ? SulfurItems.IRON_CARTRIDGE_56_56 : SulfurItems.COPPER_CARTRIDGE_56_56).get();
                // Records the chambered type so fire and a later ejection know which cartridge it
                // is.
                gun.set(SulfurDataComponents.LOADED_AMMO.get(), BuiltInRegistries.ITEM.wrapAsHolder(ammo));
            }
            // Pitch 0.8 sets raising apart from lowering at 1.0.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    /** Toggles the hammer between cocked and down. */
    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }

        // Needs the lever up and the magazine closed.
        return !leverDown(gun) && !magazineOpen(gun);
    }

    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        boolean cocking = !hammerCocked(gun);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1.0F, cocking ? 1.0F : 0.8F);
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    /** Holding action 2 toggles the tube magazine open / closed. */
    @Override
    public boolean supportsAction2Hold(ItemStack gun) {
        return true;
    }

    @Override
    public boolean canPerformAction2Hold(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }

        // Opening or closing the tube needs the lever up and the hammer down; together with
        // canPerformAction2 this keeps the tube from being opened with the hammer cocked.
        return !leverDown(gun) && !hammerCocked(gun);
    }

    @Override
    protected void performAction2Hold(Level level, Player player, ItemStack gun) {
        boolean opening = !magazineOpen(gun);
        gun.set(SulfurDataComponents.TUBE_MAGAZINE_OPEN.get(), opening);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.PLAYERS, 1.0F, opening ? 1.0F : 0.9F);
        player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
    }

    /**
     * Pulling the trigger always drops the hammer. An empty or spent chamber, or a misfire,
     * gives a dud; a successful shot leaves the chamber spent.
     */
    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The hammer drops before the chamber check, so even a dud leaves it down and it must be
        // cocked again.
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);

        if (chamberState(gun) != CHAMBER_LOADED) {
            playDudSound(serverLevel, player);
            return;
        }

        boolean underwater = player.isUnderWater();
        // Firing underwater costs 2 durability instead of 1.
        int durabilityCost = underwater ? 2 : 1;
        // Durability is charged before the misfire roll, so a misfire still wears the gun.
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));

        float misfireChance = FIRE_PROFILE.misfireChance();
        // A misfire returns before the chamber is marked spent, so the round stays LOADED for
        // another cock-and-pull.
        if (player.getRandom().nextFloat() < misfireChance) {
            playDudSound(serverLevel, player);
            return;
        }

        // The spent case stays in the chamber until the lever is lowered.
        gun.set(SulfurDataComponents.BREECH_CHAMBER_STATE.get(), CHAMBER_SPENT);

        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        RandomSource random = player.getRandom();
        // The spread is built into the direction, which is why shoot below gets zero inaccuracy.
        Vec3 direction = randomSpreadDirection(player, random, SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player));
        // With no recorded ammo no bullet spawns, but the particles, sound and recoil still
        // happen.
        AmmoItem ammo = getLoadedAmmo(gun);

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
        // Flames and smoke both come from eye height, along the same direction as the bullet.
        int flameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME,
                muzzle, direction, flameCount, 0.03D, 0.05D, 0.03D, random);
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle, direction, smokeCount, 0.10D, 0.08D, 0.05D, random);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_MUSKET_SHOT.get(), SoundSource.PLAYERS, 1.5F, 0.90F);
        // The recoil strength comes from FIRE_PROFILE, shared with the misfire chance.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }
}
