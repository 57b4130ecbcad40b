package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.registry.SulfurDataComponents;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Musketoon shotgun: fires a charge of pellets (iron and/or copper) in a
 * spread pattern.
 *
 * <p>Loading:
 * <ol>
 *   <li>Use with gunpowder in the offhand to pour the powder charge.</li>
 *   <li>Use with an ignition source in the offhand to light the
 *       serpentine fuse; the gun is then ready to fire.</li>
 * </ol>
 * Once the powder is loaded, pellets are added by holding an iron or
 * copper nugget in the offhand and using the gun, one per use, up to
 * {@link #MAX_PELLETS} in total. Each pellet type is tracked separately
 * by data component.
 *
 * <p>The lit fuse burns for {@link #SERPENTINE_BURN_TICKS} and goes out
 * early in water or rain, or on a rare spontaneous extinguish.
 *
 * <p>Each pellet is aimed within a shotgun-style spread around the
 * player's look direction and carries its own block hardness limits
 * ({@link #PELLET_HARDNESS_BUDGET} and
 * {@link #PELLET_PER_BLOCK_HARDNESS_LIMIT}).
 */
public class MusketoonItem extends ReloadableGunItem {
    // Powder charge ticks. Increase to force slower loading for the
    // heavier Musketoon charge.
    private static final int POWDER_CHARGE_TICKS = 48;
    // Pellet charge ticks. Increase to force deliberate pellet loading.
    // Short because it repeats once per pellet.
    private static final int PELLET_CHARGE_TICKS = 16;
    // Maximum total pellets (iron + copper combined).
    private static final int MAX_PELLETS = 8;
    // Item cooldown in ticks applied after each pellet load.
    private static final int PELLET_ACTION_COOLDOWN_TICKS = 2;

    // Pellet velocity in blocks/tick.
    private static final float IRON_VELOCITY = 2.5f;
    private static final float COPPER_VELOCITY = 3.5f;

    // Shotgun spread cone in degrees. Each pellet is aimed within this
    // cone around the player's look direction.
    private static final float SPREAD_DEGREES = 20.0f;

    // Base damage per pellet. Combined damage scales with pellet count.
    private static final float IRON_PELLET_DAMAGE = 6.0f;
    private static final float IRON_PELLET_KNOCKBACK = 0.2f;
    private static final float COPPER_PELLET_DAMAGE = 4.0f;
    private static final float COPPER_PELLET_KNOCKBACK = 0.15f;

    // Smoke cloud scale for the muzzle burst.
    private static final float SMOKE_SCALE = 2.0f;

    // Flash scale applied to each pellet.
    private static final float FLASH_SCALE = 2.0f;

    // Total block hardness a single pellet can chew through before it stops.
    private static final float PELLET_HARDNESS_BUDGET = 5.0f;
    // Max per-block hardness a single pellet can break.
    private static final float PELLET_PER_BLOCK_HARDNESS_LIMIT = 0.4f;

    /** Total serpentine ticks after the spark is caught. 2 minutes at 20 TPS. */
    public static final int SERPENTINE_BURN_TICKS = 2400;
    /** Number of visual stages the fuse sprite changes through. */
    public static final int SERPENTINE_STAGE_COUNT = 10;

    // Very low chance (~1/12000 per tick) of spontaneous extinguish.
    private static final double SPONTANEOUS_EXTINGUISH_CHANCE = 8.33e-05;

    private static final FireProfile FIRE_PROFILE = new FireProfile(0.3f, 1.1f);

    // Cached step list, built on first use.
    private static List<ReloadStep> loadSteps;

    // Lazily populated cache for pellet items, resolved on first use.
    private static Item[] ironPelletVariants;
    private static Item[] copperPelletVariants;

    private static Item[] getIronPelletVariants() {
        // The registry entries are resolved on first use rather than at class load, since the
        // suppliers may not be ready when this class initialises.
        if (ironPelletVariants == null) {
            ironPelletVariants = new Item[]{
                    SulfurItems.IRON_PELLET_1.get(),
                    SulfurItems.IRON_PELLET_2.get(),
                    SulfurItems.IRON_PELLET_3.get()
            };
        }
        return ironPelletVariants;
    }

    private static Item[] getCopperPelletVariants() {
        if (copperPelletVariants == null) {
            copperPelletVariants = new Item[]{
                    SulfurItems.COPPER_PELLET_1.get(),
                    SulfurItems.COPPER_PELLET_2.get(),
                    SulfurItems.COPPER_PELLET_3.get()
            };
        }
        return copperPelletVariants;
    }

    private static List<ReloadStep> buildLoadSteps() {
        return List.of(new ReloadStep(
                Ingredient.of(Items.GUNPOWDER),
                ReloadStep.ConsumeMode.SHRINK,
                SoundEvents.ITEM_PICKUP,
                POWDER_CHARGE_TICKS
        ));
    }

    // The trigger step lights the fuse with an ignition source. The gun stays "ready"
    // afterward; firing is a separate action.
    private static final ReloadStep TRIGGER_STEP = new ReloadStep(
            stack -> stack.is(holder -> holder.is(SulfurItemTags.IGNITION_SOURCES)),
            ReloadStep.ConsumeMode.AUTO,
            SoundEvents.FLINTANDSTEEL_USE,
            0  // instant
    );

    // Per-pellet load: holding an iron or copper nugget and using the gun adds one pellet.
    // Player can alternate between iron and copper by swapping offhand items;
    // up to MAX_PELLETS total can be stored.
    private static final ReloadStep PELLET_STEP = new ReloadStep(
            stack -> stack.is(Items.IRON_NUGGET) || stack.is(Items.COPPER_NUGGET),
            ReloadStep.ConsumeMode.SHRINK,
            SoundEvents.ITEM_PICKUP,
            PELLET_CHARGE_TICKS
    );

    public MusketoonItem(Item.Properties properties) {
        super(properties);
    }

    /** Advertises iron and copper nuggets as pellet ammo. */
    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        // These entries only advertise ammo stats. Actual loading goes through PELLET_STEP and the
        // per-type count components.
        return List.of(
                new AmmoInfo(new ItemStack(Items.IRON_NUGGET), IRON_PELLET_DAMAGE, IRON_VELOCITY),
                new AmmoInfo(new ItemStack(Items.COPPER_NUGGET), COPPER_PELLET_DAMAGE, COPPER_VELOCITY)
        );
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
    public float getReloadAnimationLift() {
        return 0.14f;
    }

    /** Reads the iron pellet count from the item's data component. */
    private static int getIronPelletCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), 0);
    }

    /** Reads the copper pellet count from the item's data component. */
    private static int getCopperPelletCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), 0);
    }

    /** Combined pellet count. */
    private static int getTotalPelletCount(ItemStack gun) {
        return getIronPelletCount(gun) + getCopperPelletCount(gun);
    }

    // ── Serpentine fuse ────────────────────────────────────────────────

    /**
     * Returns the serpentine stage (1-10) that the fuse shows at the given tick countdown.
     *
     * <p>Burns at a fixed rate; never pauses.
     */
    public static int serpentineStage(int ticksLeft) {
        // Integer stage width: 2400 / 10 = 240 ticks per stage. Changing either constant so they
        // no longer divide evenly leaves a short tail that the clamp below absorbs into the last
        // stage.
        int ticksPerStage = SERPENTINE_BURN_TICKS / SERPENTINE_STAGE_COUNT;
        int ticksElapsed = SERPENTINE_BURN_TICKS - ticksLeft;
        // Worked example: with 2400 ticks left nothing has elapsed, so stage 1; with 1200 left,
        // 1200 / 240 = 5, so stage 6; with 1 left, 2399 / 240 = 9, so stage 10.
        int stage = 1 + (ticksElapsed / ticksPerStage);  // starts at 1
        // The clamp keeps the result in 1..10 even if ticksLeft is above the burn length (negative
        // elapsed time) or zero or below.
        return Math.max(1, Math.min(SERPENTINE_STAGE_COUNT, stage));
    }

    /** Ready to fire directly while the serpentine fuse is lit. */
    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        // The stage component, not the tick counter, decides readiness. Every path that ends the
        // fuse removes both, so they must stay cleared together or the gun could fire with no
        // burning fuse.
        return gun.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0) > 0;
    }

    @Override
    protected boolean isFullyLoaded(ItemStack gun) {
        return super.isFullyLoaded(gun)
                && getTotalPelletCount(gun) > 0;
    }

    /** Musketoon uses the offhand for loading, so only the
     * main hand is ever eligible to fire. */
    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    /**
     * Fires from the lit-fuse state, then clears the pellet counts and
     * the serpentine fuse state.
     */
    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        // The load stage is reset before firing so the powder is spent no matter what fire() does;
        // a later use() then starts again from the pour step.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        fire(level, player, gun);
        startPostFireVisualHold(player, gun);
        // Pellet counts are cleared only after fire() has read them. Moving these removals above
        // the fire call would launch an empty volley.
        gun.remove(SulfurDataComponents.MUSKETOON_IRON_COUNT.get());
        gun.remove(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get());
        gun.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
        gun.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
        if (level instanceof ServerLevel serverLevel) {
            // The dud sound also plays after a real shot, so on the server every fuse ending
            // (fired, drowned, burnt out) is marked by the same cue.
            playDudSound(serverLevel, player);
        }
    }

    /**
     * Lights the fuse when the spark is caught. Sets the serpentine
     * fuse counter and stage. The gun is now ready to fire.
     */
    @Override
    protected void onSparkCaught(ServerLevel level, Player player, ItemStack gun, ReloadStep trigger) {
        // An empty stack cannot hold components; setting the fuse on it would have no effect.
        if (gun.isEmpty()) return;
        gun.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), SERPENTINE_BURN_TICKS);
        // This always yields stage 1, because no time has elapsed, which makes
        // isReadyToFireDirectly true at once.
        gun.set(SulfurDataComponents.SERPENTINE_STAGE.get(), serpentineStage(SERPENTINE_BURN_TICKS));
    }

    /**
     * Drives the serpentine fuse burn. Runs every server tick while the
     * Musketoon is in an inventory.
     *
     * <p>Flame particles fire every 20 ticks while held to reduce packet
     * spam. The burn counter and extinguish check run every tick.
     */
    @Override
    public void inventoryTick(ItemStack itemStack, ServerLevel level, Entity owner, EquipmentSlot slot) {
        super.inventoryTick(itemStack, level, owner, slot);

        int fuseTicks = itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), 0);
        // Zero or a missing component means no lit fuse, so the particle, extinguish and countdown
        // logic is skipped entirely.
        if (fuseTicks <= 0) return;

        // Fuse flame visual: ~1s cadence per live fuse to avoid particle spam while still reading as active.
        if ((fuseTicks % 20 == 0) && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            int flameCount = ParticleUtil.randomCount(owner.getRandom(), 1, 2);
            level.sendParticles(ParticleTypes.FLAME, true, false,
                    owner.getX(), owner.getEyeY() - 0.1, owner.getZ(),
                    flameCount, 0.05, 0.05, 0.05, 0.01);
        }

        // Water or rain extinguishes immediately; rare spontaneous extinguish.
        boolean extinguished = owner.isInWaterOrRain()
                || (owner.getRandom().nextDouble() < SPONTANEOUS_EXTINGUISH_CHANCE);

        if (extinguished) {
            // Dud: clear the burn counter and stage.
            itemStack.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
            itemStack.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
            if (owner instanceof Player player) {
                playDudSound(level, player);
            }
            // Returning here skips the decrement, so a fuse that was just put out is never written
            // back with a lower count.
            return;
        }

        // Decrement and update stage.
        if (fuseTicks > 1) {
            int remaining = fuseTicks - 1;
            itemStack.set(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get(), remaining);
            int newStage = serpentineStage(remaining);
            int oldStage = itemStack.getOrDefault(SulfurDataComponents.SERPENTINE_STAGE.get(), 0);
            // The stage is written only when it changes, once every 240 ticks, so the stack is not
            // rewritten every tick for an unchanged value.
            if (newStage != oldStage) {
                itemStack.set(SulfurDataComponents.SERPENTINE_STAGE.get(), newStage);
            }
        } else {
            // Burn complete: clear the fuse state.
            itemStack.remove(SulfurDataComponents.SERPENTINE_FUSE_TICKS.get());
            itemStack.remove(SulfurDataComponents.SERPENTINE_STAGE.get());
            if (owner instanceof Player player) {
                playDudSound(level, player);
            }
        }
    }

    // ── use() and pellet loading ────────────────────────────────────────

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Musketoon needs both hands for its interaction; only the main-hand use()
        // is eligible to fire, route through serpentine stages, or start charging.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack gun = player.getItemInHand(hand);

        // Fuse already lit: no further use.
        if (isReadyToFireDirectly(gun)) {
            // While the fuse is lit, use() never reloads; the shot goes through the fire-directly
            // path.
            return InteractionResult.FAIL;
        }

        // Powder loaded: a nugget in the offhand starts a pellet top-up,
        // bypassing the shared charge-step machinery.
        if (getLoadStage(gun) >= getLoadSteps().size()) {
            ItemStack offhand = player.getOffhandItem();
            // The cap check here and again in finishUsingItem keeps the combined count at or below
            // MAX_PELLETS (8), even if the offhand changes during the charge.
            if (getTotalPelletCount(gun) < MAX_PELLETS && PELLET_STEP.matcher().test(offhand)) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            // Without a nugget, or with the gun full, control passes to the shared machinery.
            // There the trigger step can light the fuse.
            return super.use(level, player, hand);
        }

        // Pouring and serpentine-lighting go through the shared machinery.
        return super.use(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // This must match the stage test in use() and onUseTick. Otherwise a pellet charge would
        // run for the powder duration, or the reverse.
        if (getLoadStage(itemStack) >= getLoadSteps().size()) {
            // Powder loaded: a pellet top-up uses its own short charge.
            return PELLET_STEP.chargeTicks();
        }
        return super.getUseDuration(itemStack, user);
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        if (getLoadStage(itemStack) < getLoadSteps().size()) {
            // Pouring or fuse-lighting machinery.
            super.onUseTick(level, livingEntity, itemStack, ticksRemaining);
            return;
        }

        // Pellet loading: only a pellet nugget in offhand keeps charging;
        // anything else cancels.
        if (!level.isClientSide() && livingEntity instanceof Player player) {
            if (PELLET_STEP.matcher().test(player.getOffhandItem())
                    && getTotalPelletCount(itemStack) < MAX_PELLETS) {
                SoundEvent sound = getChargeTickSound();
                if (sound != null) {
                    // Counting up from the 16-tick charge, the chain sound plays when 10 ticks
                    // have passed, once per pellet charge.
                    int ticksElapsed = PELLET_STEP.chargeTicks() - ticksRemaining;
                    if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
                        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                                sound, SoundSource.PLAYERS, 1.0f, 1.0f);
                    }
                }
            } else {
                // Swapping the offhand away from a nugget, or reaching the cap mid-charge, cancels
                // the charge, so no nugget is used.
                player.stopUsingItem();
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (getLoadStage(itemStack) < getLoadSteps().size()) {
            return super.finishUsingItem(itemStack, level, livingEntity);
        }

        // Pellet loading: consume one nugget and increment the
        // appropriate data component counter.
        if (!level.isClientSide() && livingEntity instanceof Player player) {
            ItemStack offhand = player.getOffhandItem();
            // This is checked again at completion because the offhand or the count may have
            // changed since use() began the charge.
            if (!PELLET_STEP.matcher().test(offhand) || getTotalPelletCount(itemStack) >= MAX_PELLETS) {
                return itemStack;
            }

            // Determine pellet type before consuming.
            boolean isIron = offhand.is(Items.IRON_NUGGET);
            consumeReloadItem(offhand, player, 1, PELLET_STEP.consumeMode());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    PELLET_STEP.sound(), SoundSource.PLAYERS, 1.0f, 1.0f);
            // Update appropriate data component.
            if (isIron) {
                itemStack.set(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(),
                        getIronPelletCount(itemStack) + 1);
            } else {
                itemStack.set(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(),
                        getCopperPelletCount(itemStack) + 1);
            }
            // Short cooldown after each pellet.
            player.getCooldowns().addCooldown(itemStack, PELLET_ACTION_COOLDOWN_TICKS);
            return itemStack;
        }
        return itemStack;
    }

    // ── Firing ────────────────────────────────────────────────────────────

    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        // Entities and particles are spawned only on the server; on the client this does nothing.
        if (!(level instanceof ServerLevel serverLevel)) return;

        RandomSource random = player.getRandom();
        // The base 20-degree cone is scaled by the shared spread multiplier, so movement or stance
        // can widen or narrow every pellet alike.
        float spread = SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player);

        // Iron and copper form separate volleys with their own speed and damage. A count of zero
        // spawns nothing for that type.
        fireVolley(serverLevel, player, random, getIronPelletVariants(), getIronPelletCount(gun),
                IRON_VELOCITY, IRON_PELLET_DAMAGE, IRON_PELLET_KNOCKBACK, spread);
        fireVolley(serverLevel, player, random, getCopperPelletVariants(), getCopperPelletCount(gun),
                COPPER_VELOCITY, COPPER_PELLET_DAMAGE, COPPER_PELLET_KNOCKBACK, spread);

        Vec3 muzzle = player.getEyePosition();
        Vec3 direction = player.getLookAngle();
        int smallFlameCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, muzzle, direction,
                smallFlameCount, 0.03, 0.05, 0.03, random);
        // The random 16 to 32 smoke count is doubled by SMOKE_SCALE, giving 32 to 64 particles per
        // shot.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel,
                () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE),
                muzzle, direction, smokeCount,
                0.10, 0.08, 0.05, random);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SulfurSoundEvents.HAND_CANNON_SHOT.get(), SoundSource.PLAYERS, 1.5f, 0.9f);
        // Recoil is applied once per shot and does not grow with pellet count.
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    /**
     * Spawns count pellets. Each one gets its own random direction inside the cone and a random
     * sprite variant from the given array.
     */
    private static void fireVolley(ServerLevel serverLevel, Player player, RandomSource random,
                                   Item[] pelletVariants, int count, float velocity, float damage,
                                   float knockback, float spreadDegrees) {
        for (int i = 0; i < count; i++) {
            Vec3 direction = randomSpreadDirection(player, random, spreadDegrees);
            Item chosenVariant = pelletVariants[random.nextInt(pelletVariants.length)];
            HandCannonBulletEntity bullet = new HandCannonBulletEntity(serverLevel, player, new ItemStack(chosenVariant));
            bullet.setDamage(damage);
            bullet.setKnockbackStrength(knockback);
            bullet.setHardnessLimits(PELLET_HARDNESS_BUDGET, PELLET_PER_BLOCK_HARDNESS_LIMIT);
            // Per-pellet smoke stays at 1 because the heavy smoke is already sent once at the
            // muzzle.
            bullet.setSmokeScale(1f);
            bullet.setFlashScale(FLASH_SCALE);
            // The inaccuracy passed in is 0 because spread was already applied by
            // randomSpreadDirection; any non-zero value would widen the cone further.
            bullet.shoot(direction.x, direction.y, direction.z, velocity, 0.0f);
            serverLevel.addFreshEntity(bullet);
        }
    }

}
