/*
 * Runs a gun-wielding mob's combat as a tick-driven state machine: while a live target exists it
 * paths toward the target until it is within attack range with steady line of sight. Alongside
 * that, it steps the held gun through gate opening, cylinder detach, load steps, pellets, priming
 * or ignition, fuse, firing and post-fire cooldown. The current step is kept in phase, and timed
 * waits count cooldownTicksRemaining down once per tick. During cylinder loading the gun sits in
 * stowedGun while the cylinder is held in the main hand and carries a copy of the gun, so
 * currentGunStack and recoverOrphanedCylinder can always find it. The goal also stays active
 * without a target to finish a reload or to top off a detachable cylinder after idling, and stop
 * either parks the reload or puts the gun back together.
 */
package com.sysalin.sulfur.entity;

import com.sysalin.sulfur.item.gun.ReloadableGunItem;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.registry.SulfurSoundEvents;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Claims MOVE and LOOK so other movement or looking goals cannot run while the mob is aiming or
 * reloading.
 */
public class GunnerAttackGoal extends Goal {
    /**
     * Path refresh interval, sampled again each time a new path is issued, so the mob does not
     * repath every tick.
     */
    private static final UniformInt PATHFINDING_DELAY_RANGE = TimeUtil.rangeOfSeconds(1, 2);
    /**
     * Default wait for the fixed cooldown phases and the length of the ignition strike hold.
     */
    private static final int STEP_COOLDOWN_TICKS = 10;
    /**
     * Used both as the post-fire phase wait and as the value written into the gun's
     * POST_FIRE_HOLD_TICKS component.
     */
    private static final int POST_FIRE_COOLDOWN_TICKS = 20;
    /**
     * A charge-tick sound plays every this many elapsed hold ticks; a 25-tick hold plays it at
     * elapsed ticks 10 and 20.
     */
    private static final int CHARGE_TICK_SOUND_INTERVAL_TICKS = 10;
    /**
     * Number of consecutive canUse calls without a live target before a partly loaded detachable
     * cylinder is topped off.
     */
    private static final int IDLE_TOP_OFF_DELAY_TICKS = 200;

    /**
     * Cooldown phases are timed waits ended by tickCooldown; STAGED means loaded but without a
     * target, and READY means primed and waiting for line of sight.
     */
    private enum Phase {
        APPROACH,
        LOADING,
        COOLDOWN_AFTER_STEP,
        COOLDOWN_AFTER_GATE_OPEN,
        COOLDOWN_AFTER_DETACH,
        COOLDOWN_AFTER_INSERT,
        COOLDOWN_AFTER_GATE_CLOSE,
        LOADING_PELLET,
        COOLDOWN_AFTER_PELLET,
        STAGED,
        COOLDOWN_AFTER_PRIME,
        IGNITION_STRIKE,
        FUSE,
        READY,
        COOLDOWN_AFTER_FIRE,
        COOLDOWN_AFTER_MISFIRE
    }

    private final GunnerEntity mob;
    private final double speedModifier;
    /**
     * Signed run length: positive counts consecutive ticks with line of sight, negative counts
     * ticks without it.
     */
    private int seeTime = 0;
    private int updatePathDelay = 0;
    /**
     * Advanced on every canUse call, and canContinueToUse delegates to canUse, so it keeps
     * counting while the goal runs.
     */
    private int ticksWithoutTarget = 0;
    /**
     * Non-empty only between beginCylinderLoading and the swap back, reassembly or recovery; while
     * set, the main hand holds the cylinder instead of the gun.
     */
    private ItemStack stowedGun = ItemStack.EMPTY;
    private Phase phase = Phase.APPROACH;
    private int cooldownTicksRemaining = 0;
    /**
     * Full length of the current charge hold, kept so elapsed ticks can be worked out for charge
     * sounds.
     */
    private int currentHoldTotalTicks = 0;
    /**
     * Index of the next load step; it is incremented only after a step completes.
     */
    private int currentLoadStep = 0;
    /**
     * Pellets loaded in the current pellet phase, compared against the gun's pellet load count.
     */
    private int currentPellet = 0;

    public GunnerAttackGoal(GunnerEntity mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        boolean hasTarget = this.isValidTarget();
        // Clamped one below Integer.MAX_VALUE so the increment can never overflow into a negative
        // count.
        this.ticksWithoutTarget = hasTarget ? 0 : Math.min(this.ticksWithoutTarget + 1, Integer.MAX_VALUE - 1);
        // A target, a reload already underway, or a due top-off each keeps the goal running.
        return hasTarget || this.needsProactiveReload() || this.needsIdleTopOff();
    }

    private boolean needsIdleTopOff() {
        if (this.ticksWithoutTarget < IDLE_TOP_OFF_DELAY_TICKS) {
            return false;
        }
        // Top-off is only considered once the gun is idle at READY or STAGED, never in the middle
        // of a reload.
        if (this.phase != Phase.READY && this.phase != Phase.STAGED) {
            return false;
        }
        ItemStack gun = this.currentGunStack();
        // Only guns with a detachable cylinder that is not yet full qualify; start then drops a
        // READY or STAGED gun back to APPROACH so tick reopens the gate.
        return gun.getItem() instanceof ReloadableGunItem reloadableGun
                && reloadableGun.needsMobCylinderDetach(gun)
                && !reloadableGun.isMobGunFullyLoaded(gun);
    }

    @Override
    public boolean canContinueToUse() {
        // Shares canUse's logic, so the goal ends as soon as it has no target, no unfinished
        // reload and no top-off due.
        return this.canUse();
    }

    private boolean isValidTarget() {
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive();
    }

    /**
     * True for phases in the middle of a reload; FUSE is included so a lit fuse still discharges
     * after the target is lost.
     */
    private boolean needsProactiveReload() {
        return switch (this.phase) {
            case APPROACH, LOADING, COOLDOWN_AFTER_STEP,
                    COOLDOWN_AFTER_GATE_OPEN, COOLDOWN_AFTER_DETACH,
                    COOLDOWN_AFTER_INSERT, COOLDOWN_AFTER_GATE_CLOSE,
                    LOADING_PELLET, COOLDOWN_AFTER_PELLET, FUSE -> true;
            // Phases where the gun is loaded or just fired; losing the target here ends the goal,
            // and STAGED or READY may resume later.
            case STAGED, COOLDOWN_AFTER_PRIME, IGNITION_STRIKE, READY, COOLDOWN_AFTER_FIRE,
                    COOLDOWN_AFTER_MISFIRE -> false;
        };
    }

    @Override
    public void stop() {
        super.stop();
        // Clears the loading pose flag on the mob and the action pose on the gun, whatever phase
        // is being left.
        this.mob.setMobLoading(false);
        this.seeTime = 0;
        this.updatePathDelay = 0;

        ItemStack gun = this.currentGunStack();
        gun.remove(SulfurDataComponents.ACTION_POSE_ACTIVE.get());

        // With no stowed gun the main hand already holds the gun; only the offhand prop is
        // cleared, and the phase is kept so start can resume it. A cylinder just detached into
        // the offhand is no prop and stays there.
        if (this.stowedGun.isEmpty()) {
            if (this.phase != Phase.COOLDOWN_AFTER_DETACH) {
                this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            }
            return;
        }

        // Puts the gun back together: the loaded state moves from the cylinder in the main hand
        // into the gun, which is marked as holding its cylinder with the gate closed.
        if (gun.getItem() instanceof ReloadableGunItem reloadableGun) {
            ItemStack cylinderStack = this.mob.getMainHandItem();
            reloadableGun.transferMobCylinderData(cylinderStack, gun);
            gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
            gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        }

        // Reassembly drops any load progress, so the next run starts from APPROACH with all
        // counters at zero.
        this.mob.setItemSlot(EquipmentSlot.MAINHAND, gun);
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.stowedGun = ItemStack.EMPTY;
        this.currentLoadStep = 0;
        this.currentPellet = 0;
        this.cooldownTicksRemaining = 0;
        this.phase = Phase.APPROACH;
    }

    @Override
    public void start() {
        super.start();
        // Reached when the goal restarts for an idle top-off; the hammer is lowered and the phase
        // reset so tick opens the gate and reloads.
        if ((this.phase == Phase.READY || this.phase == Phase.STAGED) && !this.isValidTarget()) {
            ItemStack gun = this.currentGunStack();
            gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
            this.phase = Phase.APPROACH;
            return;
        }
        ItemStack gun = this.currentGunStack();
        if (!(gun.getItem() instanceof ReloadableGunItem reloadableGun)) return;

        // stop cleared the offhand prop and action pose, so the hold phases restore them here
        // before tick resumes the countdown.
        Item display = switch (this.phase) {
            case LOADING -> reloadableGun.getLoadStepDisplayItem(this.mob.getMainHandItem(), this.currentLoadStep);
            case LOADING_PELLET -> reloadableGun.getMobPelletDisplayItem(gun);
            case IGNITION_STRIKE -> reloadableGun.getMobIgnitionDisplayItem(gun);
            default -> Items.AIR;
        };

        if (this.phase == Phase.LOADING || this.phase == Phase.LOADING_PELLET
                || this.phase == Phase.IGNITION_STRIKE) {
            // The display item is only replaced when it differs, so an offhand already showing the
            // right item is left as it is.
            if (display != Items.AIR && this.mob.getOffhandItem().getItem() != display) {
                this.mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(display));
            }
            this.mob.setMobLoading(true);
            gun.set(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), true);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every countdown in this goal is measured in ticks, so tick must run each game tick
        // rather than at the default reduced rate.
        return true;
    }

    private ItemStack currentGunStack() {
        // While a cylinder is being loaded in the main hand, the gun lives in stowedGun; otherwise
        // it is the main-hand item.
        return this.stowedGun.isEmpty() ? this.mob.getMainHandItem() : this.stowedGun;
    }

    /**
     * Used when stowedGun is empty but the main hand holds a cylinder carrying a STOWED_GUN copy;
     * it rebuilds the gun from that copy just as stop does, and returns the input unchanged when
     * no gun copy is present.
     */
    private ItemStack recoverOrphanedCylinder(ItemStack cylinderStack) {
        ItemStack gun = cylinderStack.get(SulfurDataComponents.STOWED_GUN.get());
        if (gun == null || gun.isEmpty() || !(gun.getItem() instanceof ReloadableGunItem reloadableGun)) {
            return cylinderStack;
        }
        reloadableGun.transferMobCylinderData(cylinderStack, gun);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        this.mob.setItemSlot(EquipmentSlot.MAINHAND, gun);
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.stowedGun = ItemStack.EMPTY;
        this.currentLoadStep = 0;
        this.currentPellet = 0;
        this.cooldownTicksRemaining = 0;
        this.phase = Phase.APPROACH;
        return gun;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        boolean hasTarget = target != null && target.isAlive();
        boolean hasLineOfSight = false;
        boolean needsToMove = false;
        if (hasTarget) {
            hasLineOfSight = this.mob.getSensing().hasLineOfSight(target);
            // For example, after three ticks of sight seeTime is 3; losing sight resets it to 0
            // and this tick makes it -1.
            boolean hadLineOfSight = this.seeTime > 0;
            if (hasLineOfSight != hadLineOfSight) {
                this.seeTime = 0;
            }
            this.seeTime += hasLineOfSight ? 1 : -1;
            float attackRange = this.mob.getAttackRangeBlocks();
            double distanceToSqr = this.mob.distanceToSqr(target);
            // Movement is needed beyond attack range, compared squared (range 12 gives 144), or
            // until sight has held for 5 consecutive ticks.
            needsToMove = distanceToSqr > (double) attackRange * attackRange || this.seeTime < 5;
            if (needsToMove) {
                this.updatePathDelay--;
                // The delay is counted down only while moving; a new path is issued when it runs
                // out, then the delay is resampled.
                if (this.updatePathDelay <= 0) {
                    this.mob.getNavigation().moveTo(target, this.speedModifier);
                    this.updatePathDelay = PATHFINDING_DELAY_RANGE.sample(this.mob.getRandom());
                }
            } else {
                // Zeroing the delay makes the next tick that needs movement issue a path at once,
                // because the decrement takes it to -1.
                this.updatePathDelay = 0;
                this.mob.getNavigation().stop();
            }
            this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }

        ItemStack gun = this.currentGunStack();
        ReloadableGunItem reloadableGun;
        if (gun.getItem() instanceof ReloadableGunItem heldGun) {
            reloadableGun = heldGun;
        } else {
            // A non-gun stack here can be a cylinder left in the main hand; if no gun can be
            // recovered from it, this tick does nothing further.
            gun = this.recoverOrphanedCylinder(gun);
            if (!(gun.getItem() instanceof ReloadableGunItem recoveredGun)) return;
            reloadableGun = recoveredGun;
        }

        this.tickMobSpreadFocus(reloadableGun, gun);

        if (this.phase == Phase.APPROACH) {
            // A gun that is already full skips loading: it goes on to prime or fire with a target,
            // and waits in STAGED without one.
            if (reloadableGun.isMobGunFullyLoaded(gun)) {
                if (this.isValidTarget()) {
                    this.primeOrFuseOrReady(reloadableGun, gun);
                } else {
                    this.phase = Phase.STAGED;
                }
                return;
            }
            // Loading starts only when the mob can stand still, either because it has no target or
            // because it is in range with steady sight.
            boolean readyToStartLoading = !hasTarget || !needsToMove;
            if (readyToStartLoading) {
                // Detachable guns reload through the gate and cylinder path; other guns run their
                // load steps in place, and a gun with neither stays in APPROACH.
                if (reloadableGun.needsMobCylinderDetach(gun)) {
                    this.openGate(reloadableGun, gun);
                } else if (reloadableGun.getLoadStepCount() > 0) {
                    this.currentLoadStep = 0;
                    this.beginLoadStep(reloadableGun, gun);
                }
            }
        } else if (this.phase == Phase.LOADING) {
            this.cooldownTicksRemaining--;
            // The charge sound is looked up from the main-hand item, which is the cylinder while a
            // detached cylinder is being loaded.
            this.maybePlayChargeTickSound(reloadableGun.getMobLoadStepChargeTickSound(
                    this.mob.getMainHandItem(), this.currentLoadStep));
            if (this.cooldownTicksRemaining <= 0) {
                this.completeLoadStep(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_STEP) {
            if (this.tickCooldown()) {
                this.advancePastLoadStep(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_GATE_OPEN) {
            if (this.tickCooldown()) {
                this.detachCylinder(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_DETACH) {
            if (this.tickCooldown()) {
                // A stored spare cylinder replaces manual loading: it is filled and inserted
                // straight away, skipping every load step.
                if (hasSpareLoadedCylinder(gun)) {
                    this.quickSwapSpareCylinder(reloadableGun, gun);
                } else {
                    this.beginCylinderLoading(reloadableGun, gun);
                }
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_INSERT) {
            if (this.tickCooldown()) {
                this.closeGate(gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_GATE_CLOSE) {
            if (this.tickCooldown()) {
                // Pellet counting restarts after the gate closes, so each cylinder reload loads
                // its full pellet count.
                this.currentPellet = 0;
                this.beginPelletPhaseOrPrimeOrFuseOrReady(reloadableGun, gun);
            }
        } else if (this.phase == Phase.LOADING_PELLET) {
            this.cooldownTicksRemaining--;
            this.maybePlayChargeTickSound(reloadableGun.getMobChargeTickSound(gun));
            if (this.cooldownTicksRemaining <= 0) {
                this.completePelletStep(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_PELLET) {
            if (this.tickCooldown()) {
                this.beginPelletPhaseOrPrimeOrFuseOrReady(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_PRIME) {
            if (this.tickCooldown()) {
                this.phase = Phase.READY;
            }
        } else if (this.phase == Phase.IGNITION_STRIKE) {
            if (this.tickCooldown()) {
                this.completeIgnitionStrike(reloadableGun, gun);
            }
        } else if (this.phase == Phase.FUSE) {
            if (this.tickCooldown()) {
                // A burning fuse fires even after the target is lost, passing a null target to the
                // mob's fire method.
                this.discharge(reloadableGun, gun, hasTarget ? target : null);
            }
        } else if (this.phase == Phase.READY) {
            // hasLineOfSight stays false without a target, so READY holds fire until a live,
            // visible target exists.
            if (hasLineOfSight) {
                this.fire(reloadableGun, gun, target);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_FIRE) {
            if (this.tickCooldown()) {
                this.startNextCycle(reloadableGun, gun);
            }
        } else if (this.phase == Phase.COOLDOWN_AFTER_MISFIRE) {
            if (this.tickCooldown()) {
                this.primeOrFuseOrReady(reloadableGun, gun);
            }
        } else if (this.phase == Phase.STAGED && hasTarget) {
            this.primeOrFuseOrReady(reloadableGun, gun);
        }
    }

    /** Eases the spread focus down toward the stance target; a wider target is applied at once. */
    private void tickMobSpreadFocus(ReloadableGunItem reloadableGun, ItemStack gun) {
        float target = ReloadableGunItem.getStanceSpreadMultiplier(true, false);
        // Defaulting to the stance target means a gun with no stored focus yet stays unchanged on
        // its first tick.
        float current = gun.getOrDefault(SulfurDataComponents.SPREAD_FOCUS.get(), target);
        // Moving down, the gap shrinks by the per-tick rate; from 1.0 toward 0.5 at a rate of 0.1
        // the next value is 0.95.
        float next = target >= current
                ? target
                : current + (target - current) * ReloadableGunItem.focusRatePerTick(reloadableGun.getFocusTimeSeconds());
        // The component is only written when the value changes, which avoids rewriting the stack
        // every tick once it has settled.
        if (next != current) {
            gun.set(SulfurDataComponents.SPREAD_FOCUS.get(), next);
        }
    }

    private void openGate(ReloadableGunItem reloadableGun, ItemStack gun) {
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), true);
        this.mob.level().playSound(null, this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        if (this.mob.level() instanceof ServerLevel serverLevel) {
            // The gun's gate-open hook runs only on the server level, after the open flag and
            // latch sound.
            reloadableGun.onMobGateOpened(serverLevel, this.mob, gun);
        }
        this.startCooldown(Phase.COOLDOWN_AFTER_GATE_OPEN);
    }

    private void detachCylinder(ReloadableGunItem reloadableGun, ItemStack gun) {
        // The cylinder is a new stack that takes the gun's cylinder data and copper-ammo flag,
        // then goes to the offhand while the gun is marked as empty.
        ItemStack cylinderStack = new ItemStack(reloadableGun.getMobCylinderItem(gun));
        reloadableGun.transferMobCylinderData(gun, cylinderStack);
        cylinderStack.set(SulfurDataComponents.MOB_AMMO_COPPER.get(),
                gun.getOrDefault(SulfurDataComponents.MOB_AMMO_COPPER.get(), false));
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, cylinderStack);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), false);
        this.playChamberSound();
        this.startCooldown(Phase.COOLDOWN_AFTER_DETACH);
    }

    private static boolean hasSpareLoadedCylinder(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), 0) > 0;
    }

    private void quickSwapSpareCylinder(ReloadableGunItem reloadableGun, ItemStack gun) {
        int spareCount = gun.getOrDefault(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), 0);
        // Clamped at zero so the spare count never goes negative.
        gun.set(SulfurDataComponents.SPARE_CYLINDER_COUNT.get(), Math.max(0, spareCount - 1));
        ItemStack freshCylinder = new ItemStack(reloadableGun.getMobCylinderItem(gun));
        // The fresh cylinder is filled from the gun and placed in the offhand because
        // insertCylinder reads the cylinder from there.
        reloadableGun.fillMobCylinder(freshCylinder, gun);
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, freshCylinder);
        this.insertCylinder(reloadableGun, gun);
    }

    private void beginCylinderLoading(ReloadableGunItem reloadableGun, ItemStack gun) {
        ItemStack cylinderStack = this.mob.getOffhandItem();
        // The gun is stowed by reference, so changes made to gun afterward still reach the stack
        // that is put back in the hand.
        this.stowedGun = gun;
        // The cylinder carries a copy of the gun so recoverOrphanedCylinder can rebuild it if
        // stowedGun is empty while the cylinder is still held.
        cylinderStack.set(SulfurDataComponents.STOWED_GUN.get(), gun.copy());
        // Moving the cylinder to the main hand matters because beginLoadStep and completeLoadStep
        // use the main-hand item as the load target.
        this.mob.setItemSlot(EquipmentSlot.MAINHAND, cylinderStack);
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.currentLoadStep = 0;
        this.beginLoadStep(reloadableGun, gun);
    }

    private void swapBackFromCylinderLoading(ReloadableGunItem reloadableGun, ItemStack gun) {
        ItemStack cylinderStack = this.mob.getMainHandItem();
        // The recovery copy is removed before the cylinder leaves the main hand, so it is not
        // mistaken for an orphan later.
        cylinderStack.remove(SulfurDataComponents.STOWED_GUN.get());
        this.mob.setItemSlot(EquipmentSlot.MAINHAND, this.stowedGun);
        this.stowedGun = ItemStack.EMPTY;
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, cylinderStack);
        this.insertCylinder(reloadableGun, gun);
    }

    private void insertCylinder(ReloadableGunItem reloadableGun, ItemStack gun) {
        ItemStack cylinderStack = this.mob.getOffhandItem();
        // Loaded state moves from the offhand cylinder into the gun, and the cylinder stack is
        // then discarded from the offhand.
        reloadableGun.transferMobCylinderData(cylinderStack, gun);
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        gun.set(SulfurDataComponents.REVOLVER_HAS_CYLINDER.get(), true);
        this.playChamberSound();
        this.startCooldown(Phase.COOLDOWN_AFTER_INSERT);
    }

    private void closeGate(ItemStack gun) {
        gun.set(SulfurDataComponents.REVOLVER_OPEN.get(), false);
        this.mob.level().playSound(null, this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                SulfurSoundEvents.REVOLVER_LATCH.get(), SoundSource.HOSTILE, 1.0F, 0.9F);
        this.startCooldown(Phase.COOLDOWN_AFTER_GATE_CLOSE);
    }

    private void beginLoadStep(ReloadableGunItem reloadableGun, ItemStack gun) {
        ItemStack loadTarget = this.mob.getMainHandItem();
        int chargeTicks = reloadableGun.getMobLoadStepChargeTicks(loadTarget, this.currentLoadStep);
        // A step with no charge time is completed at once and goes straight to its post-step
        // cooldown.
        if (chargeTicks <= 0) {
            this.completeLoadStep(reloadableGun, gun);
            return;
        }
        Item offhandItem = reloadableGun.getLoadStepDisplayItem(loadTarget, this.currentLoadStep);
        // A step whose display item is AIR empties the offhand.
        if (this.mob.getOffhandItem().getItem() != offhandItem) {
            this.mob.setItemSlot(EquipmentSlot.OFFHAND,
                    offhandItem == Items.AIR ? ItemStack.EMPTY : new ItemStack(offhandItem));
        }
        this.mob.setMobLoading(true);
        gun.set(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), true);
        // Hold length and countdown start equal, so elapsed ticks begin at zero.
        this.currentHoldTotalTicks = chargeTicks;
        this.cooldownTicksRemaining = this.currentHoldTotalTicks;
        this.phase = Phase.LOADING;
    }

    private void playChamberSound() {
        this.playSound(SoundEvents.ITEM_PICKUP);
    }

    private void playSound(@Nullable SoundEvent sound) {
        if (sound != null) {
            this.mob.level().playSound(null, this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                    sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    private void maybePlayChargeTickSound(@Nullable SoundEvent sound) {
        // With a hold of 30 ticks and 10 remaining, 20 ticks have elapsed, which is a multiple of
        // 10, so the sound plays; zero elapsed never plays.
        int ticksElapsed = this.currentHoldTotalTicks - this.cooldownTicksRemaining;
        if (ticksElapsed > 0 && ticksElapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
            this.playSound(sound);
        }
    }

    private void completeLoadStep(ReloadableGunItem reloadableGun, ItemStack gun) {
        ItemStack loadTarget = this.mob.getMainHandItem();
        // The step index is captured before it is incremented, so the completion sound, the hook
        // and the cooldown all refer to the step that finished.
        int finishedStep = this.currentLoadStep;
        this.playSound(reloadableGun.getMobLoadStepCompletionSound(loadTarget, finishedStep));
        if (this.mob.level() instanceof ServerLevel serverLevel) {
            reloadableGun.completeMobLoadStep(serverLevel, this.mob, loadTarget, finishedStep);
        }
        this.mob.setMobLoading(false);
        gun.remove(SulfurDataComponents.ACTION_POSE_ACTIVE.get());
        this.currentLoadStep++;
        this.startCooldown(Phase.COOLDOWN_AFTER_STEP,
                reloadableGun.getMobLoadStepActionCooldownTicks(loadTarget, finishedStep));
    }

    private void advancePastLoadStep(ReloadableGunItem reloadableGun, ItemStack gun) {
        // Moves on to the next load step, then after the last one either returns the cylinder to
        // the gun or begins the pellet phase.
        if (this.currentLoadStep < reloadableGun.getLoadStepCount()) {
            this.beginLoadStep(reloadableGun, gun);
        } else if (reloadableGun.needsMobCylinderDetach(gun)) {
            this.swapBackFromCylinderLoading(reloadableGun, gun);
        } else {
            this.currentPellet = 0;
            this.beginPelletPhaseOrPrimeOrFuseOrReady(reloadableGun, gun);
        }
    }

    private void beginPelletPhaseOrPrimeOrFuseOrReady(ReloadableGunItem reloadableGun, ItemStack gun) {
        if (this.currentPellet < reloadableGun.getMobPelletLoadCount(gun)) {
            this.beginPelletStep(reloadableGun, gun);
        } else {
            // The offhand is cleared once all pellets are in, so no pellet prop stays visible
            // while priming or firing.
            this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            if (this.isValidTarget()) {
                this.primeOrFuseOrReady(reloadableGun, gun);
            } else {
                this.phase = Phase.STAGED;
            }
        }
    }

    private void beginPelletStep(ReloadableGunItem reloadableGun, ItemStack gun) {
        // The pellet prop is only set before the first pellet, and it stays in the offhand for the
        // rest of the pellets.
        if (this.currentPellet == 0) {
            Item pelletItem = reloadableGun.getMobPelletDisplayItem(gun);
            this.mob.setItemSlot(EquipmentSlot.OFFHAND,
                    pelletItem == Items.AIR ? ItemStack.EMPTY : new ItemStack(pelletItem));
        }
        this.mob.setMobLoading(true);
        gun.set(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), true);
        // Clamped to at least one tick, so a zero or negative charge time still runs one
        // LOADING_PELLET tick.
        this.currentHoldTotalTicks = Math.max(1, reloadableGun.getMobPelletChargeTicks(gun));
        this.cooldownTicksRemaining = this.currentHoldTotalTicks;
        this.phase = Phase.LOADING_PELLET;
    }

    private void completePelletStep(ReloadableGunItem reloadableGun, ItemStack gun) {
        this.playChamberSound();
        // The pellet is added to the gun when its hold finishes, and the counter advances before
        // the per-pellet cooldown.
        reloadableGun.addMobPellet(gun);
        this.mob.setMobLoading(false);
        gun.remove(SulfurDataComponents.ACTION_POSE_ACTIVE.get());
        this.currentPellet++;
        this.startCooldown(Phase.COOLDOWN_AFTER_PELLET, reloadableGun.getMobPelletActionCooldownTicks(gun));
    }

    private void primeOrFuseOrReady(ReloadableGunItem reloadableGun, ItemStack gun) {
        // Priming takes precedence over the fuse: a gun needing a prime is cocked and then reaches
        // READY after a 10-tick cooldown.
        if (reloadableGun.needsMobPrime(gun)) {
            reloadableGun.performMobPrime(this.mob.level(), gun);
            this.mob.level().playSound(null, this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                    SulfurSoundEvents.FLINTLOCK_COCK.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            this.startCooldown(Phase.COOLDOWN_AFTER_PRIME);
        } else if (reloadableGun.getMobTriggerFuseTicks(gun) > 0) {
            this.beginIgnitionStrike(reloadableGun, gun);
        } else {
            this.phase = Phase.READY;
        }
    }

    private void beginIgnitionStrike(ReloadableGunItem reloadableGun, ItemStack gun) {
        Item ignitionItem = reloadableGun.getMobIgnitionDisplayItem(gun);
        if (this.mob.getOffhandItem().getItem() != ignitionItem) {
            this.mob.setItemSlot(EquipmentSlot.OFFHAND,
                    ignitionItem == Items.AIR ? ItemStack.EMPTY : new ItemStack(ignitionItem));
        }
        this.mob.setMobLoading(true);
        gun.set(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), true);
        this.mob.level().playSound(null, this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                SoundEvents.FLINTANDSTEEL_USE, SoundSource.HOSTILE, 1.0F, 1.0F);
        // The strike hold uses the fixed step cooldown, ended by tickCooldown in the
        // IGNITION_STRIKE branch.
        this.cooldownTicksRemaining = STEP_COOLDOWN_TICKS;
        this.phase = Phase.IGNITION_STRIKE;
    }

    private void completeIgnitionStrike(ReloadableGunItem reloadableGun, ItemStack gun) {
        this.mob.setMobLoading(false);
        gun.remove(SulfurDataComponents.ACTION_POSE_ACTIVE.get());
        // A misfire ends here and leaves the ignition prop in the offhand; after the misfire
        // cooldown, primeOrFuseOrReady repeats the strike.
        if (this.rollMisfire(reloadableGun, gun)) return;
        this.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        if (this.mob.level() instanceof ServerLevel serverLevel) {
            reloadableGun.playMobIgnitionCatchEffects(serverLevel, this.mob);
        }
        // The fuse length comes from the gun, and tick discharges the gun when FUSE counts down to
        // zero.
        this.cooldownTicksRemaining = reloadableGun.getMobTriggerFuseTicks(gun);
        this.phase = Phase.FUSE;
    }

    private void startCooldown(Phase cooldownPhase) {
        this.startCooldown(cooldownPhase, STEP_COOLDOWN_TICKS);
    }

    private void startCooldown(Phase cooldownPhase, int ticks) {
        this.cooldownTicksRemaining = ticks;
        this.phase = cooldownPhase;
    }

    /**
     * Decrements first, so a cooldown of 10 returns true on its tenth call, and a start value of 0
     * or below ends on the first call.
     */
    private boolean tickCooldown() {
        this.cooldownTicksRemaining--;
        return this.cooldownTicksRemaining <= 0;
    }

    private boolean rollMisfire(ReloadableGunItem reloadableGun, ItemStack gun) {
        // Misfires are rolled only on the server level; any other level always counts as a
        // successful shot.
        if (!(this.mob.level() instanceof ServerLevel serverLevel)) return false;
        float misfireChance = reloadableGun.getMobMisfireChance(serverLevel, this.mob, gun);
        // nextFloat lies in the range 0 up to but not including 1, so a chance of 0.25 misfires
        // when the roll is below 0.25, and a chance of 0 never misfires.
        if (this.mob.getRandom().nextFloat() >= misfireChance) return false;
        reloadableGun.onMobMisfire(serverLevel, this.mob, gun);
        reloadableGun.playMobDudSound(serverLevel, this.mob);
        this.startCooldown(Phase.COOLDOWN_AFTER_MISFIRE);
        return true;
    }

    private void fire(ReloadableGunItem reloadableGun, ItemStack gun, LivingEntity target) {
        // The READY path checks for a misfire here; the fuse path checks when the ignition catches
        // and then discharges without a second roll.
        if (this.rollMisfire(reloadableGun, gun)) return;
        this.discharge(reloadableGun, gun, target);
    }

    private void discharge(ReloadableGunItem reloadableGun, ItemStack gun, @Nullable LivingEntity target) {
        this.mob.fireHeldGun(target);
        reloadableGun.onMobFired(gun);
        // Sets the post-fire hold and ready-pose components on the gun, and clears the load and
        // pellet counters for the next reload.
        gun.set(SulfurDataComponents.POST_FIRE_HOLD_TICKS.get(), POST_FIRE_COOLDOWN_TICKS);
        gun.set(SulfurDataComponents.POST_FIRE_READY_POSE.get(), true);
        this.currentLoadStep = 0;
        this.currentPellet = 0;
        this.cooldownTicksRemaining = POST_FIRE_COOLDOWN_TICKS;
        this.phase = Phase.COOLDOWN_AFTER_FIRE;
    }

    private void startNextCycle(ReloadableGunItem reloadableGun, ItemStack gun) {
        // A gun that needs a full reload goes back to APPROACH; otherwise it is primed or lit
        // again for its next shot without reloading.
        if (reloadableGun.needsMobFullReload(gun)) {
            this.phase = Phase.APPROACH;
        } else {
            this.primeOrFuseOrReady(reloadableGun, gun);
        }
    }
}
