package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.entity.HandCannonBulletEntity;
import com.sysalin.sulfur.registry.SulfurDataComponents;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Percussion Musketoon: a percussion-primed scattergun. After the powder is loaded it
 * takes buckshot shells one at a time by holding them in the offhand while right-clicking
 * (each shell takes ~2.8 s, iron and copper in any order), up to {@link #MAX_BUCKSHOT}
 * shells. Firing sprays every loaded shell's pellets in one shot.
 */
public class PercussionMusketoonItem extends ReloadableGunItem {
    private static final int POWDER_CHARGE_TICKS = 40;       // 2 s
    private static final int PELLET_CHARGE_TICKS = 56;       // ~2.8 s per buckshot shell
    private static final int MAX_BUCKSHOT = 3;
    private static final int PELLETS_PER_BUCKSHOT = 4;       // each shell sprays 4 pellets
    private static final int PELLET_ACTION_COOLDOWN_TICKS = 2; // brief cooldown after each shell load

    private static final float IRON_VELOCITY = 3.5f;
    private static final float COPPER_VELOCITY = 4.5f;
    private static final float SPREAD_DEGREES = 16f;          // gun-wide spread (shared by every pellet)
    private static final float IRON_PELLET_DAMAGE = 8f;
    private static final float IRON_PELLET_KNOCKBACK = 0.2f;
    private static final float COPPER_PELLET_DAMAGE = 6f;
    private static final float COPPER_PELLET_KNOCKBACK = 0.15f;
    private static final float PELLET_HARDNESS_BUDGET = 5f;
    private static final float PELLET_PER_BLOCK_HARDNESS_LIMIT = 0.4f;

    private static final FireProfile FIRE_PROFILE = new FireProfile(0.12f, 1.3f);
    private static final float SMOKE_SCALE = 1.6f;
    private static final float FLASH_SCALE = 1.6f;

    /**
     * The trigger step's matcher rejects every stack and takes 0 ticks.
     */
    private static final ReloadStep TRIGGER_STEP =
            new ReloadStep(stack -> false, ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, 0);

    // Buckshot loading: hold a shell in the offhand and right-click with the Musketoon.
    // Each shell is consumed (SHRINK), followed by a small per-shell cooldown.
    private static final ReloadStep PELLET_STEP = new ReloadStep(
            stack -> stack.is(SulfurItems.IRON_BUCKSHOT.get()) || stack.is(SulfurItems.COPPER_BUCKSHOT.get()),
            ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, PELLET_CHARGE_TICKS);

    private static List<ReloadStep> buildLoadSteps() {
        return List.of(
                new ReloadStep(Ingredient.of(Items.GUNPOWDER), ReloadStep.ConsumeMode.SHRINK, SoundEvents.ITEM_PICKUP, POWDER_CHARGE_TICKS)
        );
    }

    private static List<ReloadStep> loadSteps;

    public PercussionMusketoonItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    protected List<AmmoInfo> getAcceptedAmmo() {
        return List.of(
                new AmmoInfo(new ItemStack(SulfurItems.IRON_BUCKSHOT.get()), IRON_PELLET_DAMAGE, IRON_VELOCITY),
                new AmmoInfo(new ItemStack(SulfurItems.COPPER_BUCKSHOT.get()), COPPER_PELLET_DAMAGE, COPPER_VELOCITY)
        );
    }

    @Override
    protected boolean requiresLoosePowder() {
        return true;
    }

    @Override
    protected List<ReloadStep> getLoadSteps() {
        // The steps are built once and cached in a static field shared by every Musketoon
        // instance.
        if (loadSteps == null) loadSteps = buildLoadSteps();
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
    protected SoundEvent getDudSound() {
        return SoundEvents.FLINTANDSTEEL_USE;
    }

    @Override
    public float getReloadAnimationLift() {
        return 0.14f;
    }

    private static int getIronBuckshotCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), 0);
    }

    private static int getCopperBuckshotCount(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), 0);
    }

    private static int getTotalBuckshotCount(ItemStack gun) {
        return getIronBuckshotCount(gun) + getCopperBuckshotCount(gun);
    }

    // Full readiness = all load steps done (powder) + hammer cocked. Buckshot
    // loading doesn't gate this check.
    @Override
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return getLoadStage(gun) >= getLoadSteps().size()
                && gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
    }

    @Override
    protected boolean firesOnlyFromMainHand() {
        return true;
    }

    // Once the powder is in and a shell is held in the offhand (with room left),
    // right-clicking starts the buckshot-loading charge instead of the base handler.
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack gun = player.getItemInHand(hand);
        // A gun that is powdered and cocked refuses right-click, so this handler never starts a
        // charge or a reload step on a ready gun.
        if (isReadyToFireDirectly(gun)) return InteractionResult.FAIL;
        // Buckshot loading is only possible once every load step (the powder) is complete; before
        // that the base handler drives the powder charge.
        if (getLoadStage(gun) >= getLoadSteps().size()) {
            ItemStack offhand = player.getOffhandItem();
            // The shell check happens before the charge starts, so a full gun (3 shells) or an
            // empty offhand falls through to the base handler instead of starting a pellet charge.
            if (getTotalBuckshotCount(gun) < MAX_BUCKSHOT && PELLET_STEP.matcher().test(offhand)) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
        }
        return super.use(level, player, hand);
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity user) {
        // Once the powder is in, every use is a buckshot charge of PELLET_CHARGE_TICKS. For
        // example, 56 ticks is about 2.8 s at 20 ticks per second. This must match the
        // elapsed-tick maths in onUseTick.
        if (getLoadStage(itemStack) >= getLoadSteps().size()) return PELLET_STEP.chargeTicks();
        return super.getUseDuration(itemStack, user);
    }

    // Buckshot-loading charge tick: cancels once the offhand no longer holds a shell
    // or the gun is full, otherwise plays the charge sound every 10 ticks.
    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int ticksRemaining) {
        if (getLoadStage(itemStack) < getLoadSteps().size()) { // powder charge (stage 0)
            super.onUseTick(level, livingEntity, itemStack, ticksRemaining);
            return;
        }
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return;
        if (!PELLET_STEP.matcher().test(player.getOffhandItem()) || getTotalBuckshotCount(itemStack) >= MAX_BUCKSHOT) {
            player.stopUsingItem();
            return;
        }
        SoundEvent tickSound = getChargeTickSound();
        if (tickSound != null) {
            // ticksRemaining counts down from 56. At 46 remaining, elapsed is 10 and the sound
            // plays. It plays again at elapsed 20, 30, 40 and 50, but never at 0.
            int elapsed = PELLET_STEP.chargeTicks() - ticksRemaining;
            if (elapsed > 0 && elapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(), tickSound, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (getLoadStage(itemStack) < getLoadSteps().size()) {
            return super.finishUsingItem(itemStack, level, livingEntity);
        }
        if (level.isClientSide() || !(livingEntity instanceof Player player)) return itemStack;
        ItemStack offhand = player.getOffhandItem();
        // The offhand and shell count are checked again at finish because they may have changed
        // during the charge. On a failed check nothing is consumed and no shell is added.
        if (!PELLET_STEP.matcher().test(offhand) || getTotalBuckshotCount(itemStack) >= MAX_BUCKSHOT) return itemStack;
        // The shell type is read before consuming, because shrinking the last shell can leave an
        // empty stack that no longer matches either buckshot item.
        boolean isIron = offhand.is(SulfurItems.IRON_BUCKSHOT.get());
        consumeReloadItem(offhand, player, 1, PELLET_STEP.consumeMode());
        level.playSound(null, player.getX(), player.getY(), player.getZ(), PELLET_STEP.sound(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // Anything that passed the matcher but is not iron is counted as copper; the matcher only
        // accepts the two buckshot items.
        if (isIron) {
            itemStack.set(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), getIronBuckshotCount(itemStack) + 1);
        } else {
            itemStack.set(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), getCopperBuckshotCount(itemStack) + 1);
        }
        // This short cooldown also blocks canPerformAction, so the hammer cannot be toggled in the
        // same moment a shell goes in.
        player.getCooldowns().addCooldown(itemStack, PELLET_ACTION_COOLDOWN_TICKS);
        return itemStack;
    }

    // The hammer can be cocked or uncocked once the powder is loaded and at least one
    // shell is in, as long as the gun isn't on cooldown.
    @Override
    public boolean canPerformAction(Player player, ItemStack gun) {
        if (player.getCooldowns().isOnCooldown(gun)) return false;
        // The powder stage must equal the step count exactly, and at least one shell must be
        // loaded; powder alone cannot be cocked.
        return getLoadStage(gun) == getLoadSteps().size() && getTotalBuckshotCount(gun) > 0;
    }

    // Toggles the hammer; uncocking plays the cock sound at a lower pitch.
    @Override
    protected void performAction(Level level, Player player, ItemStack gun) {
        boolean cocking = !gun.getOrDefault(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), cocking);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.PLAYERS, 1f, cocking ? 1.0f : 0.8f);
        // This 10-tick cooldown limits how fast the hammer can be toggled back and forth.
        player.getCooldowns().addCooldown(gun, ACTION_COOLDOWN_TICKS);
    }

    @Override
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        boolean underwater = player.isUnderWater();
        // Firing underwater costs 2 durability instead of 1, and the gun takes this wear even on a
        // misfire.
        int wear = underwater ? 2 : 1;
        gun.hurtAndBreak(wear, player, slotFor(player, gun));
        // Misfire chance: base chance, 1.5x in rain, certain underwater. A misfire only
        // drops the hammer; powder and shells stay loaded so it can be re-cocked.
        float chance = FIRE_PROFILE.misfireChance();
        if (underwater) {
            chance = 1.0f;
        } else if (serverLevel.isRainingAt(player.blockPosition())) {
            // In rain the base chance of 0.12 becomes 0.18.
            chance *= 1.5f;
        }
        // Underwater the chance is 1.0, and nextFloat() is always below 1, so every underwater
        // shot misfires.
        if (player.getRandom().nextFloat() < chance) {
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            playDudSound(serverLevel, player);
            return; // no post-fire visual hold on a misfire
        }
        // Reset the powder stage and hammer; the shells are cleared after the shot.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        // fire reads the iron and copper shell counts, so it must run before the counts are
        // removed below.
        fire(level, player, gun); // chain into the shared fire path (effects + recoil)
        gun.remove(SulfurDataComponents.MUSKETOON_IRON_COUNT.get());
        gun.remove(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get());
        startPostFireVisualHold(player, gun);
        playDudSound(serverLevel, player);
    }

    // Fires exactly what's loaded: every iron shell's pellets and every copper shell's
    // pellets, sharing one spread.
    @Override
    protected void fire(Level level, Player player, ItemStack gun) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        RandomSource random = player.getRandom();
        // The gun-wide spread is multiplied by the current spread multiplier; for example, a
        // multiplier of 1.5 gives 24 degrees for every pellet.
        float gunSpread = SPREAD_DEGREES * getCurrentSpreadMultiplier(gun, player);

        // The pellet count is shells times 4. For example, 2 iron and 1 copper shell fire 8 iron
        // and 4 copper pellets. A type with zero shells spawns nothing.
        fireVolley(serverLevel, player, random, SulfurItems.IRON_BUCKSHOT.get(),
                getIronBuckshotCount(gun) * PELLETS_PER_BUCKSHOT, IRON_VELOCITY, IRON_PELLET_DAMAGE, IRON_PELLET_KNOCKBACK, gunSpread);
        fireVolley(serverLevel, player, random, SulfurItems.COPPER_BUCKSHOT.get(),
                getCopperBuckshotCount(gun) * PELLETS_PER_BUCKSHOT, COPPER_VELOCITY, COPPER_PELLET_DAMAGE, COPPER_PELLET_KNOCKBACK, gunSpread);

        Vec3 shotStart = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Muzzle flash and smoke puff; the smoke count is scaled by SMOKE_SCALE.
        int flashCount = ParticleUtil.randomCount(random, 7, 9);
        ParticleUtil.sendDirectionalBurst(serverLevel, ParticleTypes.SMALL_FLAME, shotStart, look, flashCount, 0.03, 0.05, 0.03, random);
        // The rolled smoke count is scaled and rounded; for example, a roll of 20 gives 32
        // particles.
        int smokeCount = Math.round(ParticleUtil.randomCount(random, 16, 32) * SMOKE_SCALE);
        ParticleUtil.sendDirectionalBurst(serverLevel, () -> ParticleUtil.randomGunSmokeShot(random, SMOKE_SCALE), shotStart, look, smokeCount, 0.1, 0.08, 0.05, random);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SulfurSoundEvents.FLINTLOCK_MUSKETOON_SHOT.get(), SoundSource.PLAYERS, 1.5f, 0.9f);
        applyRecoil(serverLevel, player, FIRE_PROFILE.recoilStrength());
    }

    // Spawns count pellets, each shot along its own random direction within the spread.
    private static void fireVolley(ServerLevel serverLevel, Player player, RandomSource random, Item pelletItem, int count, float velocity, float damage, float knockback, float spreadDegrees) {
        for (int i = 0; i < count; i++) {
            Vec3 pelletVec = randomSpreadDirection(player, random, spreadDegrees);
            // Each pellet gets a fresh single-item stack of its buckshot type, so pellets do not
            // share one stack.
            HandCannonBulletEntity pellet = new HandCannonBulletEntity(serverLevel, player, new ItemStack(pelletItem));
            pellet.setDamage(damage);
            pellet.setKnockbackStrength(knockback);
            // Every pellet gets the same hardness budget (5) and per-block limit (0.4), whatever
            // its type.
            pellet.setHardnessLimits(PELLET_HARDNESS_BUDGET, PELLET_PER_BLOCK_HARDNESS_LIMIT);
            pellet.setSmokeScale(0.8f);
            pellet.setFlashScale(FLASH_SCALE);
            // The inaccuracy argument is 0 because the spread is already applied in pelletVec.
            pellet.shoot(pelletVec.x, pelletVec.y, pelletVec.z, velocity, 0f);
            serverLevel.addFreshEntity(pellet);
        }
    }

    // ===== Mob load =====

    @Override
    public Item getLoadStepDisplayItem(ItemStack gun, int index) {
        return Items.GUNPOWDER;
    }

    @Override
    public int getMobPelletLoadCount(ItemStack stack) {
        // A mob always loads MAX_BUCKSHOT shells.
        return MAX_BUCKSHOT;
    }

    @Override
    public Item getMobPelletDisplayItem(ItemStack stack) {
        return mobUsesCopperAmmo(stack) ? SulfurItems.COPPER_BUCKSHOT.get() : SulfurItems.IRON_BUCKSHOT.get();
    }

    @Override
    public int getMobPelletChargeTicks(ItemStack stack) {
        return PELLET_CHARGE_TICKS;
    }

    @Override
    public int getMobPelletActionCooldownTicks(ItemStack stack) {
        return PELLET_ACTION_COOLDOWN_TICKS;
    }

    @Override
    public void addMobPellet(ItemStack stack) {
        // A mob adds shells only of its own ammo type, chosen by mobUsesCopperAmmo.
        if (mobUsesCopperAmmo(stack)) {
            stack.set(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get(), getCopperBuckshotCount(stack) + 1);
        } else {
            stack.set(SulfurDataComponents.MUSKETOON_IRON_COUNT.get(), getIronBuckshotCount(stack) + 1);
        }
    }

    @Override
    public void clearMobPellets(ItemStack stack) {
        // Both counts are removed, not set to 0; the getters read a missing count as 0.
        stack.remove(SulfurDataComponents.MUSKETOON_IRON_COUNT.get());
        stack.remove(SulfurDataComponents.MUSKETOON_COPPER_COUNT.get());
    }

    // After loading, the hammer still has to be cocked before a mob can fire.
    @Override
    public boolean needsMobPrime(ItemStack stack) {
        return true;
    }

    @Override
    public void performMobPrime(Level level, ItemStack stack) {
        // level unused - priming just cocks the hammer.
        stack.set(SulfurDataComponents.HAMMER_COCKED.get(), true);
    }

    // Uses only the shells of the mob's ammo type; each shell is a full pellet volley.
    // Returns null when none of those shells are loaded.
    @Override
    public @Nullable MobShotProfile getMobShotProfile(ItemStack stack) {
        boolean copper = mobUsesCopperAmmo(stack);
        int shells = copper ? getCopperBuckshotCount(stack) : getIronBuckshotCount(stack);
        // If the mob's type has zero shells, null is returned even when shells of the other type
        // are loaded.
        if (shells <= 0) return null;
        Item pelletItem = copper ? SulfurItems.COPPER_BUCKSHOT.get() : SulfurItems.IRON_BUCKSHOT.get();
        float damage = copper ? COPPER_PELLET_DAMAGE : IRON_PELLET_DAMAGE;
        float velocity = copper ? COPPER_VELOCITY : IRON_VELOCITY;
        float knockback = copper ? COPPER_PELLET_KNOCKBACK : IRON_PELLET_KNOCKBACK;
        return new MobShotProfile(pelletItem, damage, velocity, knockback,
                0f,
                0.8f, FLASH_SCALE, SulfurSoundEvents.FLINTLOCK_MUSKETOON_SHOT.get(),
                shells * PELLETS_PER_BUCKSHOT,
                PELLET_HARDNESS_BUDGET, PELLET_PER_BLOCK_HARDNESS_LIMIT);
    }

}
