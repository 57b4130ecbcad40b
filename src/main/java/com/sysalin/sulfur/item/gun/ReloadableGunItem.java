package com.sysalin.sulfur.item.gun;

import com.sysalin.sulfur.handler.AimingHandler;
import com.sysalin.sulfur.item.ammo.AmmoItem;
import com.sysalin.sulfur.network.RecoilKickPayload;
import com.sysalin.sulfur.platform.SulfurNetwork;
import com.sysalin.sulfur.registry.SulfurDataComponents;
import com.sysalin.sulfur.util.ParticleUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class ReloadableGunItem extends Item {

    /** Base delay (in ticks) after a load/inspect action. Weapons may override via {@link #getActionCooldownTicks()}. */
    protected static final int ACTION_COOLDOWN_TICKS = 10;

    /** Interval (in ticks) between repeated charge-stage sounds while the right click is held. */
    protected static final int CHARGE_TICK_SOUND_INTERVAL_TICKS = 10;

    private static final int SPARK_PARTICLE_MIN = 3;
    private static final int SPARK_PARTICLE_MAX = 5;

    /** How long (in ticks) the gun keeps showing its ready pose after a shot. */
    private static final int POST_FIRE_VISUAL_HOLD_TICKS = 20;

    private static final int ACTION2_HOLD_TICKS = 20;

    /** One-handed and akimbo aim speed layers on top of the weapon-length factor. */
    private static final float GRIP_ONE_HANDED_MULTIPLIER = 1.15f;
    private static final float GRIP_TWO_HANDED_MULTIPLIER = 1.0f;
    private static final float GRIP_DUAL_WIELD_MULTIPLIER = 0.85f;

    /** Aim-in slowdown fractions per weapon length (short, medium, long), for one- and two-handed guns. */
    private static final float ONE_HANDED_SHORT_SLOWDOWN_FRACTION = 0.2f;
    private static final float ONE_HANDED_MEDIUM_SLOWDOWN_FRACTION = 0.4f;
    private static final float ONE_HANDED_LONG_SLOWDOWN_FRACTION = 0.6f;
    private static final float TWO_HANDED_SHORT_SLOWDOWN_FRACTION = 0.8f;
    private static final float TWO_HANDED_MEDIUM_SLOWDOWN_FRACTION = 1.0f;
    private static final float TWO_HANDED_LONG_SLOWDOWN_FRACTION = 1.2f;

    /**
     * Stance spread multipliers. Sprinting hip-fire is the widest stance state,
     * ADS is tighter, and base hip-fire is 2x ADS.
     */
    protected static final float HIP_SPREAD_MULTIPLIER = 2.0f;
    protected static final float RUN_AIM_SPREAD_MULTIPLIER = 3.0f;
    protected static final float RUN_HIP_SPREAD_MULTIPLIER = 4.0f;

    /** Divided by the base spread to get the focus time in seconds. */
    private static final float FOCUS_TIME_REFERENCE = 10.0f;
    private static final float MIN_FOCUS_TIME_SECONDS = 0.6f;
    private static final float MAX_FOCUS_TIME_SECONDS = 5.0f;

    /** Fraction of a stance change still remaining once the focus time has passed. */
    private static final float FOCUS_REMAINING_FRACTION = 0.05f;
    private static final int TICKS_PER_SECOND = 20;

    /** Closer than this is treated as settled so the focus data component is not rewritten every tick. */
    private static final float FOCUS_SNAP_EPSILON = 0.0005f;

    protected int getActionCooldownTicks() {
        return ACTION_COOLDOWN_TICKS;
    }

    public ReloadableGunItem(Item.Properties properties) {
        super(properties);
    }

    protected abstract List<ReloadStep> getLoadSteps();
    protected abstract ReloadStep getTriggerStep();
    protected abstract FireProfile getFireProfile();
    protected abstract void fire(Level level, Player player, ItemStack gun);
    protected abstract WeaponLength getWeaponLength();

    public int getLoadStage(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.LOAD_STAGE.get(), 0);
    }

    /** Which hand slot holds the gun. */
    protected static EquipmentSlot slotFor(Player player, ItemStack gun) {
        // This compares by identity. It is OFFHAND only when the exact offhand stack is passed;
        // any other stack counts as MAINHAND.
        return gun == player.getOffhandItem() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    public float getReloadAnimationLift() {
        return 0.0F;
    }

    /** Whether this gun uses the modern animated reload. */
    public boolean usesModernReloadAnimation(ItemStack gun, ItemStack offhandItem) {
        return false;
    }

    /** Whether this gun has been fully loaded and is ready to fire. */
    public boolean isReadyToFire(ItemStack gun) {
        return isFullyLoaded(gun);
    }

    /** True while the held pose should show the ready gun: ready to fire, or in the post-fire hold. */
    public boolean isShowingReadyPose(ItemStack gun) {
        return isReadyToFire(gun) || gun.getOrDefault(SulfurDataComponents.POST_FIRE_READY_POSE.get(), false);
    }

    /** Guns that cannot fire from the offhand. */
    protected boolean firesOnlyFromMainHand() {
        return false;
    }

    /** Extra full-ready hold after firing, in ticks. */
    protected int getPostFireVisualHoldTicks() {
        return POST_FIRE_VISUAL_HOLD_TICKS;
    }

    protected void startPostFireVisualHold(Player player, ItemStack gun) {
        int ticks = getPostFireVisualHoldTicks();
        // A zero or negative override turns the hold off, and an empty (broken) stack is left
        // untouched.
        if (ticks <= 0 || gun.isEmpty()) {
            return;
        }
        gun.set(SulfurDataComponents.POST_FIRE_HOLD_TICKS.get(), ticks);
        gun.set(SulfurDataComponents.POST_FIRE_READY_POSE.get(), true);
    }

    /** Holds the action pose for {@link #getActionCooldownTicks()} ticks. */
    protected void startActionVisualHold(ItemStack gun) {
        int ticks = getActionCooldownTicks();
        if (ticks <= 0 || gun.isEmpty()) {
            return;
        }
        gun.set(SulfurDataComponents.ACTION_POSE_TICKS.get(), ticks);
        gun.set(SulfurDataComponents.ACTION_POSE_ACTIVE.get(), true);
    }

    /** The ammo item last loaded into the gun, or null. */
    @Nullable
    protected AmmoItem getLoadedAmmo(ItemStack gun) {
        Holder<Item> holder = gun.get(SulfurDataComponents.LOADED_AMMO.get());
        // A stored holder whose item is not ammo reads as null.
        return (holder != null && holder.value() instanceof AmmoItem ammo) ? ammo : null;
    }

    // ── Tooltip ──

    /** Short description lines shown in the tooltip. */
    protected List<Component> getTooltipLines() {
        return List.of();
    }

    /** Ammo this gun can be fed; non-empty means the ammo tooltip panel is shown. */
    protected List<AmmoInfo> getAcceptedAmmo() {
        return List.of();
    }

    protected boolean requiresLoosePowder() {
        return false;
    }

    protected boolean requiresIgnitionSource() {
        return false;
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        List<AmmoInfo> ammo = getAcceptedAmmo();
        if (ammo.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new AmmoTooltip(
                firesOnlyFromMainHand(),
                requiresIgnitionSource(),
                requiresLoosePowder(),
                ammo));
    }

    /** Optional sound repeated at a fixed interval while a load stage is charging. */
    @Nullable
    protected SoundEvent getChargeTickSound() {
        return null;
    }

    /** Whether the gun is ready to fire immediately without going through the trigger step. */
    protected boolean isReadyToFireDirectly(ItemStack gun) {
        return false;
    }

    /** Fires a gun that is ready to fire directly. */
    protected void fireDirectly(Level level, Player player, ItemStack gun) {
    }

    /** Whether the gun can be aimed right now. */
    public boolean isReadyToAim(ItemStack gun) {
        return isReadyToFireDirectly(gun);
    }

    /** Opt-in: the trigger step fires through the attack input instead of a right click. */
    protected boolean isTriggerStepTheShot() {
        return false;
    }

    /** Whether an attack input may fire this gun right now. */
    public boolean canFireOnAttack(Player player, ItemStack gun, ItemStack offhandItem) {
        if (player.getCooldowns().isOnCooldown(gun)) {
            return false;
        }
        // An offhand copy of a main-hand-only gun never fires on attack.
        if (firesOnlyFromMainHand() && slotFor(player, gun) == EquipmentSlot.OFFHAND) {
            return false;
        }
        if (isReadyToFireDirectly(gun)) {
            return true;
        }
        // Trigger-on-attack guns fire only when no fuse is burning and the offhand holds the
        // trigger item.
        return isTriggerStepTheShot()
                && gun.getOrDefault(SulfurDataComponents.IGNITION_FUSE_TICKS.get(), 0) <= 0
                && getTriggerStep().matcher().test(offhandItem);
    }

    /** Fires the gun in response to an attack input. */
    public void fireOnAttack(Level level, Player player, ItemStack gun, ItemStack offhandItem) {
        // The cooldown and hand checks are repeated inside canFireOnAttack, so a direct call
        // cannot bypass them.
        if (level.isClientSide() || !canFireOnAttack(player, gun, offhandItem)) {
            return;
        }
        if (isReadyToFireDirectly(gun)) {
            fireDirectly(level, player, gun);
        } else {
            resolveTrigger(level, player, gun, offhandItem);
        }
    }

    /** Whether the action key may be pressed. */
    public boolean canPerformAction(Player player, ItemStack gun) {
        return false;
    }

    /** Performs the action; subclasses provide the implementations. */
    protected void performAction(Level level, Player player, ItemStack gun) {
    }

    /** Routes the action key into {@link #performAction}. */
    public void useActionKey(Level level, Player player, ItemStack gun) {
        if (level.isClientSide() || !canPerformAction(player, gun)) {
            return;
        }
        performAction(level, player, gun);
        startActionVisualHold(gun);
    }

    /** Performs the action for every eligible gun the player is holding at once. */
    public static void useActionKeyOnBothHands(Level level, Player player) {
        if (level.isClientSide()) {
            return;
        }
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // Both hands are checked before either action runs, so one gun's action cannot change
        // whether the other qualifies.
        boolean mainGun = main.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction(player, main);
        boolean offGun = off.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction(player, off);
        if (mainGun) {
            ReloadableGunItem gun = (ReloadableGunItem) main.getItem();
            gun.performAction(level, player, main);
            gun.startActionVisualHold(main);
        }
        if (offGun) {
            ReloadableGunItem gun = (ReloadableGunItem) off.getItem();
            gun.performAction(level, player, off);
            gun.startActionVisualHold(off);
        }
    }

    /** Whether the secondary action key may be pressed. */
    public boolean canPerformAction2(Player player, ItemStack gun) {
        return false;
    }

    /** Performs the secondary action; subclasses provide the implementations. */
    protected void performAction2(Level level, Player player, ItemStack gun) {
    }

    /** Routes the secondary action key into {@link #performAction2}. */
    public void useAction2Key(Level level, Player player, ItemStack gun) {
        if (level.isClientSide() || !canPerformAction2(player, gun)) {
            return;
        }
        performAction2(level, player, gun);
        startActionVisualHold(gun);
    }

    /** Fires the secondary action for every eligible gun the player is holding at once. */
    public static void useAction2KeyOnBothHands(Level level, Player player) {
        if (level.isClientSide()) {
            return;
        }
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean mainGun = main.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction2(player, main);
        boolean offGun = off.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction2(player, off);
        if (mainGun) {
            ReloadableGunItem gun = (ReloadableGunItem) main.getItem();
            gun.performAction2(level, player, main);
            gun.startActionVisualHold(main);
        }
        if (offGun) {
            ReloadableGunItem gun = (ReloadableGunItem) off.getItem();
            gun.performAction2(level, player, off);
            gun.startActionVisualHold(off);
        }
    }

    /** Whether this gun supports holding the secondary action key. */
    public boolean supportsAction2Hold(ItemStack gun) {
        return false;
    }

    /** Ticks the secondary action key must be held. */
    public int getAction2HoldTicks() {
        return ACTION2_HOLD_TICKS;
    }

    public boolean canPerformAction2Hold(Player player, ItemStack gun) {
        return false;
    }

    protected void performAction2Hold(Level level, Player player, ItemStack gun) {
    }

    public void useAction2Hold(Level level, Player player, ItemStack gun) {
        if (level.isClientSide() || !canPerformAction2Hold(player, gun)) {
            return;
        }
        performAction2Hold(level, player, gun);
        startActionVisualHold(gun);
    }

    public static void useAction2HoldOnBothHands(Level level, Player player) {
        if (level.isClientSide()) {
            return;
        }
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean mainGun = main.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction2Hold(player, main);
        boolean offGun = off.getItem() instanceof ReloadableGunItem gun && gun.canPerformAction2Hold(player, off);
        if (mainGun) {
            ReloadableGunItem gun = (ReloadableGunItem) main.getItem();
            gun.performAction2Hold(level, player, main);
            gun.startActionVisualHold(main);
        }
        if (offGun) {
            ReloadableGunItem gun = (ReloadableGunItem) off.getItem();
            gun.performAction2Hold(level, player, off);
            gun.startActionVisualHold(off);
        }
    }

    /** A spark caught: starts the ignition fuse with the trigger step's charge time. */
    protected void onSparkCaught(ServerLevel level, Player player, ItemStack gun, ReloadStep trigger) {
        if (!gun.isEmpty()) {
            // An empty stack, such as a gun broken by the attempt, is never armed.
            gun.set(SulfurDataComponents.IGNITION_FUSE_TICKS.get(), trigger.chargeTicks());
        }
    }

    @Override
    public void appendHoverText(ItemStack itemStack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        for (Component line : getTooltipLines()) {
            tooltipAdder.accept(line);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand starts a load or trigger. An offhand right click passes, so the
        // offhand stays free to hold the reload item.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack gun = player.getItemInHand(hand);
        ItemStack offhandItem = player.getOffhandItem();

        // A gun that is ready to fire directly is fired by the attack input, never by use.
        if (isReadyToFireDirectly(gun)) {
            return InteractionResult.FAIL;
        }

        // Right clicks are ignored while the ignition fuse burns down.
        if (gun.getOrDefault(SulfurDataComponents.IGNITION_FUSE_TICKS.get(), 0) > 0) {
            return InteractionResult.FAIL;
        }

        ReloadStep trigger = getTriggerStep();

        // The trigger item is checked before the load steps. With the trigger item in the offhand,
        // a partial load resolves the trigger and misfires rather than loading.
        if (trigger.matcher().test(offhandItem)) {
            if (isTriggerStepTheShot()) {
                // These guns resolve their trigger through the attack input instead.
                return InteractionResult.FAIL;
            }
            // The trigger resolves only on the server. The client still returns CONSUME so both
            // sides agree the click was handled.
            if (!level.isClientSide()) {
                resolveTrigger(level, player, gun, offhandItem);
            }
            return InteractionResult.CONSUME;
        }

        List<ReloadStep> loadSteps = getLoadSteps();
        int stage = getLoadStage(gun);
        // A stage at or past the step count means the gun is fully loaded, and a further right
        // click without the trigger item fails.
        if (stage < loadSteps.size()) {
            ReloadStep next = loadSteps.get(stage);
            if (!next.matcher().test(offhandItem)) {
                return InteractionResult.FAIL;
            }
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    @Override
    public int getUseDuration(ItemStack itemStack, LivingEntity livingEntity) {
        // The use duration equals the current stage's charge ticks, and 0 once fully loaded.
        List<ReloadStep> loadSteps = getLoadSteps();
        int stage = getLoadStage(itemStack);
        return stage < loadSteps.size() ? loadSteps.get(stage).chargeTicks() : 0;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack itemStack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack itemStack, int remainingUseDuration) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return;
        }
        List<ReloadStep> loadSteps = getLoadSteps();
        int stage = getLoadStage(itemStack);
        if (stage >= loadSteps.size()) {
            return;
        }
        ReloadStep next = loadSteps.get(stage);
        // Swapping the offhand item mid-charge stops the hold, so a stage cannot finish with the
        // wrong item.
        if (!next.matcher().test(player.getOffhandItem())) {
            player.stopUsingItem();
            return;
        }
        // The remaining use duration counts down, so the hold elapsed so far is (chargeTime - remaining);
        // the charge sound plays every CHARGE_TICK_SOUND_INTERVAL_TICKS of that.
        SoundEvent chargeSound = getChargeTickSound();
        if (chargeSound != null && next.chargeTicks() > 0) {
            // elapsed counts up from 0. With a 30-tick charge, the sound plays at elapsed 10 and
            // 20, not at 0.
            int elapsed = next.chargeTicks() - remainingUseDuration;
            if (elapsed > 0 && elapsed % CHARGE_TICK_SOUND_INTERVAL_TICKS == 0) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        chargeSound, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack itemStack, Level level, LivingEntity livingEntity) {
        if (level.isClientSide() || !(livingEntity instanceof Player player)) {
            return itemStack;
        }
        List<ReloadStep> loadSteps = getLoadSteps();
        int stage = getLoadStage(itemStack);
        if (stage >= loadSteps.size()) {
            return itemStack;
        }
        ReloadStep next = loadSteps.get(stage);
        ItemStack offhandItem = player.getOffhandItem();
        // The item is checked again at completion because the offhand may have changed on the last
        // tick.
        if (!next.matcher().test(offhandItem)) {
            return itemStack;
        }
        // The item type is captured before consumption, because shrinking the last item can leave
        // the stack empty.
        Item offhandItemType = offhandItem.getItem();
        consumeReloadItem(offhandItem, player, 1, next.consumeMode());
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                next.sound(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // Each completed hold advances exactly one stage, and the ammo type is recorded only when
        // the consumed item is ammo.
        itemStack.set(SulfurDataComponents.LOAD_STAGE.get(), stage + 1);
        if (offhandItemType instanceof AmmoItem) {
            itemStack.set(SulfurDataComponents.LOADED_AMMO.get(),
                    BuiltInRegistries.ITEM.wrapAsHolder(offhandItemType));
        }
        player.getCooldowns().addCooldown(itemStack, getActionCooldownTicks());
        return itemStack;
    }

    protected boolean isFullyLoaded(ItemStack gun) {
        return getLoadStage(gun) >= getLoadSteps().size();
    }

    private void resolveTrigger(Level level, Player player, ItemStack gun, ItemStack ignitionItem) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ReloadStep trigger = getTriggerStep();
        FireProfile profile = getFireProfile();
        boolean underwater = player.isUnderWater();

        // Underwater, the attempt costs double durability.
        int durabilityCost = underwater ? 2 : 1;
        consumeReloadItem(ignitionItem, player, durabilityCost, trigger.consumeMode());
        gun.hurtAndBreak(durabilityCost, player, slotFor(player, gun));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                trigger.sound(), SoundSource.PLAYERS, 1.0F, 1.0F);

        // If the attempt broke the gun above, there is nothing left to put on cooldown.
        if (!gun.isEmpty()) {
            player.getCooldowns().addCooldown(gun, getActionCooldownTicks());
        }

        // Unloaded guns always misfire; loaded ones misfire via the fire profile,
        // always underwater and 1.5x as often while it is raining.
        boolean fullyLoaded = isFullyLoaded(gun);
        float misfireChance;
        if (!fullyLoaded) {
            misfireChance = 1.0f;
        } else {
            misfireChance = profile.misfireChance();
            if (underwater) {
                misfireChance = 1.0f;
            } else if (serverLevel.isRainingAt(player.blockPosition())) {
                // Rain multiplies the profile chance by 1.5, so 0.4 becomes 0.6. Any base chance
                // of at least 2/3 therefore always misfires in rain.
                misfireChance *= 1.5f;
            }
        }

        RandomSource random = player.getRandom();
        // nextFloat() lies in [0, 1), so a chance of 1.0 always misfires and 0 never does.
        if (random.nextFloat() < misfireChance) {
            playDudSound(serverLevel, player);
            return;
        }

        // Spark caught: flame, fuse sound, then the fuse starts.
        int catchParticleCount = ParticleUtil.randomCount(random, SPARK_PARTICLE_MIN, SPARK_PARTICLE_MAX);
        serverLevel.sendParticles(ParticleTypes.FLAME, true, false,
                player.getX(), player.getEyeY() - 0.1, player.getZ(),
                catchParticleCount, 0.05, 0.05, 0.05, 0.01);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CREEPER_PRIMED, SoundSource.PLAYERS, 1.0F, 1.0F);
        // onSparkCaught only arms the fuse. The shot itself happens later in inventoryTick, after
        // trigger.chargeTicks() ticks.
        onSparkCaught(serverLevel, player, gun, trigger);
    }

    /**
     * Per-stack item tick. Hand slots get their ignition fuse counted down and, once it elapses,
     * the gun fires.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Pose timers run in every slot, so the holds still expire after the gun leaves the hands.
        tickPostFireVisualHold(stack);
        tickActionPose(stack);
        if (entity instanceof Player player && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            tickSpreadFocus(stack, player);
        }

        // Only hand slots burn the fuse, so a gun moved into the inventory or armor slots keeps
        // its fuse frozen until it is held again.
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) {
            return;
        }
        int fuse = stack.getOrDefault(SulfurDataComponents.IGNITION_FUSE_TICKS.get(), 0);
        if (fuse <= 0) {
            return;
        }
        // The fuse counts down one tick per inventory tick. A fuse of 1 fires on this tick, and
        // the component is removed rather than stored as 0.
        if (fuse > 1) {
            stack.set(SulfurDataComponents.IGNITION_FUSE_TICKS.get(), fuse - 1);
        } else {
            // The fuse is removed even when the holder is not a player. Such a stack then never
            // fires and keeps its load stage.
            stack.remove(SulfurDataComponents.IGNITION_FUSE_TICKS.get());
            if (entity instanceof Player player) {
                // The load stage is reset before fire() runs.
                stack.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
                fire(level, player, stack);
                startPostFireVisualHold(player, stack);
            }
        }
    }

    private void tickPostFireVisualHold(ItemStack stack) {
        int ticks = stack.getOrDefault(SulfurDataComponents.POST_FIRE_HOLD_TICKS.get(), 0);
        if (ticks <= 0) {
            return;
        }
        // Both pose timers follow the same pattern: a stored value of 1 ends the hold this tick,
        // and the component is removed, not stored as 0.
        if (ticks > 1) {
            stack.set(SulfurDataComponents.POST_FIRE_HOLD_TICKS.get(), ticks - 1);
        } else {
            stack.remove(SulfurDataComponents.POST_FIRE_HOLD_TICKS.get());
            stack.remove(SulfurDataComponents.POST_FIRE_READY_POSE.get());
        }
    }

    private void tickActionPose(ItemStack stack) {
        int ticks = stack.getOrDefault(SulfurDataComponents.ACTION_POSE_TICKS.get(), 0);
        if (ticks <= 0) {
            return;
        }
        if (ticks > 1) {
            stack.set(SulfurDataComponents.ACTION_POSE_TICKS.get(), ticks - 1);
        } else {
            stack.remove(SulfurDataComponents.ACTION_POSE_TICKS.get());
            stack.remove(SulfurDataComponents.ACTION_POSE_ACTIVE.get());
        }
    }

    /** Consumes reload items using the configured durability/stack mode. */
    protected void consumeReloadItem(ItemStack stack, Player player, int amount, ReloadStep.ConsumeMode mode) {
        boolean useDurability = switch (mode) {
            case DAMAGE -> true;
            case SHRINK -> false;
            // AUTO uses durability only for damageable items and shrinks everything else.
            case AUTO -> stack.isDamageableItem();
        };
        if (useDurability) {
            // Durability consumption always charges the offhand slot, so this assumes the reload
            // item is held there.
            stack.hurtAndBreak(amount, player, EquipmentSlot.OFFHAND);
        } else if (!player.hasInfiniteMaterials()) {
            stack.shrink(amount);
        }
    }

    /** The failed-ignition cue; guns may override this. */
    protected SoundEvent getDudSound() {
        return SoundEvents.FIRE_EXTINGUISH;
    }

    /** The ignition fizzles: the dud sound over a small puff of smoke. */
    protected void playDudSound(ServerLevel level, Player player) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                getDudSound(), SoundSource.PLAYERS, 0.6F, 1.6F);
        int dudParticleCount = ParticleUtil.randomCount(player.getRandom(), SPARK_PARTICLE_MIN, SPARK_PARTICLE_MAX);
        level.sendParticles(ParticleTypes.SMOKE, true, false,
                player.getX(), player.getEyeY() - 0.1, player.getZ(),
                dudParticleCount, 0.05, 0.05, 0.05, 0.01);
    }

    /** Kicks the shooter backwards along their view, halving their current motion first. */
    protected void applyRecoil(ServerLevel level, Player player, float strength) {
        // A zero or negative strength sends no packet and leaves motion unchanged.
        if (strength <= 0.0f) {
            return;
        }
        Vec3 kick = player.getLookAngle().normalize().scale(strength);
        // Current motion is halved before the kick is subtracted, so recoil outweighs existing
        // momentum. hurtMarked pushes the new velocity to the client.
        player.setDeltaMovement(player.getDeltaMovement().scale(0.5).subtract(kick));
        player.needsSync = true;
        player.hurtMarked = true;
        // Sent to the recoiled player and every other player tracking them.
        SulfurNetwork.sendToPlayersTrackingEntityAndSelf(
                player, new RecoilKickPayload(player.getId(), strength));
    }

    // ── Shared stats & spread ──

    /** Whether the gun can be held in one hand. */
    public boolean isOneHanded() {
        return !firesOnlyFromMainHand();
    }

    /**
     * Grip and weapon length multiply. Dual-wielding penalizes both guns, one-handed with an empty
     * other hand is faster.
     */
    public float getAimSpeedMultiplier(Player player, ItemStack gun) {
        return getWeaponLength().multiplier() * getGripMultiplier(player, gun);
    }

    private float getGripMultiplier(Player player, ItemStack gun) {
        // Two-handed guns keep a multiplier of 1.0 whatever the other hand holds.
        if (!isOneHanded()) {
            return GRIP_TWO_HANDED_MULTIPLIER;
        }
        // The other hand is judged by identity, the same way slotFor is. Dual wield counts only
        // when the other hand holds a one-handed gun.
        ItemStack other = gun == player.getOffhandItem() ? player.getMainHandItem() : player.getOffhandItem();
        boolean dualWield = other.getItem() instanceof ReloadableGunItem otherGun && otherGun.isOneHanded();
        return dualWield ? GRIP_DUAL_WIELD_MULTIPLIER : GRIP_ONE_HANDED_MULTIPLIER;
    }

    /** Aim-in slowdown fraction by grip and weapon length. */
    public float getAimSlowdownFraction() {
        if (isOneHanded()) {
            return switch (getWeaponLength()) {
                case SHORT -> ONE_HANDED_SHORT_SLOWDOWN_FRACTION;
                case MEDIUM -> ONE_HANDED_MEDIUM_SLOWDOWN_FRACTION;
                case LONG -> ONE_HANDED_LONG_SLOWDOWN_FRACTION;
            };
        }
        return switch (getWeaponLength()) {
            case SHORT -> TWO_HANDED_SHORT_SLOWDOWN_FRACTION;
            case MEDIUM -> TWO_HANDED_MEDIUM_SLOWDOWN_FRACTION;
            case LONG -> TWO_HANDED_LONG_SLOWDOWN_FRACTION;
        };
    }

    /** Stance multiplier: ADS < hip-fire < sprinting ADS < sprinting hip. */
    public static float getStanceSpreadMultiplier(boolean aiming, boolean sprinting) {
        if (sprinting) {
            return aiming ? RUN_AIM_SPREAD_MULTIPLIER : RUN_HIP_SPREAD_MULTIPLIER;
        }
        return aiming ? 1.0f : HIP_SPREAD_MULTIPLIER;
    }

    protected static float getStanceSpreadMultiplier(Player player) {
        return getStanceSpreadMultiplier(AimingHandler.isAiming(player), player.isSprinting());
    }

    /** The gun's base (unscoped) spread in degrees; the firing/spread code applies the stance multipliers. */
    public abstract float getBaseSpreadDegrees();

    /**
     * Seconds for a stance change to close 95% of a new gap, derived from the gun's base spread using the
     * divisor-of-ten rule.
     */
    public float getFocusTimeSeconds() {
        float base = getBaseSpreadDegrees();
        // A zero or negative spread would divide by zero or give a negative time, so it takes the
        // fastest focus time instead.
        if (base <= 0.0f) {
            return MIN_FOCUS_TIME_SECONDS;
        }
        // The base spread divides into ten, then the result is clamped. A 4 degree spread gives 10
        // / 4 = 2.5 s; a 1 degree spread gives 10 s, clamped to 5 s; a 40 degree spread gives 0.25
        // s, clamped to 0.6 s.
        return Mth.clamp(FOCUS_TIME_REFERENCE / base, MIN_FOCUS_TIME_SECONDS, MAX_FOCUS_TIME_SECONDS);
    }

    /** Effective transition time: the base focus time, scaled by the aim-in speed multiplier. */
    public float getFocusTimeSeconds(Player player, ItemStack gun) {
        // A larger aim-speed multiplier shortens the time. A one-handed MEDIUM gun with its other
        // hand empty takes base / (medium factor × 1.15).
        return getFocusTimeSeconds() / getAimSpeedMultiplier(player, gun);
    }

    /**
     * Per-tick blend rate that leaves {@link #FOCUS_REMAINING_FRACTION} of a stance change after
     * {@code focusTimeSeconds}: fast first reaction, asymptotic settle.
     */
    public static float focusRatePerTick(float focusTimeSeconds) {
        // Clamped to at least one tick, so a focus time under half a tick still gives a finite
        // rate of 0.95 rather than dividing by zero.
        int ticks = Math.max(1, Math.round(focusTimeSeconds * TICKS_PER_SECOND));
        // Solves (1 - rate)^ticks = FOCUS_REMAINING_FRACTION. For 1 second = 20 ticks, rate = 1 -
        // 0.05^(1/20) ≈ 0.139, so each tick closes about 13.9% of the remaining gap.
        return 1.0f - (float) Math.pow(FOCUS_REMAINING_FRACTION, 1.0 / ticks);
    }

    /**
     * Drifts the gun's {@link SulfurDataComponents#SPREAD_FOCUS} toward the player's current stance.
     * Tightening takes the focus time; loosening is immediate.
     */
    private void tickSpreadFocus(ItemStack gun, Player player) {
        float target = getStanceSpreadMultiplier(player);
        // A stack with no recorded focus starts at the current stance, so the first tick is
        // treated as settled and records it.
        float current = gun.getOrDefault(SulfurDataComponents.SPREAD_FOCUS.get(), target);
        float next;
        // A higher multiplier means wider spread. Widening therefore jumps straight to the target,
        // and only narrowing is blended.
        if (target >= current) {
            // Loosening (releasing aim, sprinting) settles at once.
            next = target;
        } else {
            next = current + (target - current) * focusRatePerTick(getFocusTimeSeconds(player, gun));
        }
        // Without the snap the blend only approaches the target and would write a new float into
        // the component every tick.
        if (Math.abs(next - target) < FOCUS_SNAP_EPSILON) {
            next = target;
        }
        // The component is written on the first tick and then only on a real change, so a
        // settled stance leaves the stack untouched.
        if (next != current || !gun.has(SulfurDataComponents.SPREAD_FOCUS.get())) {
            gun.set(SulfurDataComponents.SPREAD_FOCUS.get(), next);
        }
    }

    /** The held gun's current focused multiplier, seeding untracked stacks from the instant stance. */
    protected float getCurrentSpreadMultiplier(ItemStack gun, Player player) {
        return gun.getOrDefault(SulfurDataComponents.SPREAD_FOCUS.get(), getStanceSpreadMultiplier(player));
    }

    /**
     * A direction inside a cone of {@code spreadDegrees} full angle about the player's view,
     * sampled uniformly by solid angle.
     */
    protected static Vec3 randomSpreadDirection(Player player, RandomSource random, float spreadDegrees) {
        Vec3 look = player.getViewVector(1.0f);
        if (spreadDegrees <= 0.0f) {
            return look;
        }
        // A frame perpendicular to the view direction (cross with world-up; the x axis when looking nearly straight up or down).
        Vec3 ref = Math.abs(look.y) > 0.999 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = look.cross(ref).normalize();
        Vec3 up = right.cross(look).normalize();
        double cosMax = Math.cos(Math.toRadians(spreadDegrees / 2.0));
        // Picks the cosine of the polar angle uniformly in [cosMax, 1], which spreads directions
        // evenly by solid angle. For a 10 degree spread, cosMax = cos(5°) ≈ 0.9962, so cosTheta
        // lands in [0.9962, 1].
        double cosTheta = 1.0 - random.nextDouble() * (1.0 - cosMax);
        double sinTheta = Math.sqrt(1.0 - cosTheta * cosTheta);
        double angle = random.nextDouble() * Math.PI * 2.0;
        return right.scale(Math.cos(angle) * sinTheta)
                .add(up.scale(Math.sin(angle) * sinTheta))
                .add(look.scale(cosTheta));
    }

    /** Whether mobs load this gun with copper ammo. */
    protected static boolean mobUsesCopperAmmo(ItemStack gun) {
        return gun.getOrDefault(SulfurDataComponents.MOB_AMMO_COPPER.get(), false);
    }

    // ── Mob-AI weapon hooks ──

    /** Number of load steps a mob goes through. */
    public int getLoadStepCount() {
        return getLoadSteps().size();
    }

    public Item getLoadStepDisplayItem(ItemStack gun, int loadStep) {
        return Items.AIR;
    }

    public int getMobLoadStepChargeTicks(ItemStack gun, int loadStep) {
        List<ReloadStep> steps = getLoadSteps();
        return loadStep < steps.size() ? steps.get(loadStep).chargeTicks() : 0;
    }

    public int getMobLoadStepActionCooldownTicks(ItemStack gun, int loadStep) {
        return getActionCooldownTicks();
    }

    public @Nullable SoundEvent getMobLoadStepChargeTickSound(ItemStack gun, int loadStep) {
        return getMobChargeTickSound(gun);
    }

    public @Nullable SoundEvent getMobLoadStepCompletionSound(ItemStack gun, int loadStep) {
        return SoundEvents.ITEM_PICKUP;
    }

    public void completeMobLoadStep(ServerLevel level, LivingEntity shooter, ItemStack gun, int loadStep) {
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), loadStep + 1);
        // The ammo type is recorded only when the step's display item is an AmmoItem. The AIR
        // default records nothing.
        if (getLoadStepDisplayItem(gun, loadStep) instanceof AmmoItem ammoItem) {
            gun.set(SulfurDataComponents.LOADED_AMMO.get(), BuiltInRegistries.ITEM.wrapAsHolder(ammoItem));
        }
    }

    /** Number of pellets a mob loads into the gun. */
    public int getMobPelletLoadCount(ItemStack gun) {
        return 0;
    }

    public Item getMobPelletDisplayItem(ItemStack gun) {
        return Items.AIR;
    }

    public int getMobPelletChargeTicks(ItemStack gun) {
        return 0;
    }

    public int getMobPelletActionCooldownTicks(ItemStack gun) {
        return getActionCooldownTicks();
    }

    public void addMobPellet(ItemStack gun) {
    }

    public void clearMobPellets(ItemStack gun) {
    }

    /** Whether a mob must prime the gun after loading. */
    public boolean needsMobPrime(ItemStack gun) {
        return false;
    }

    public void performMobPrime(Level level, ItemStack gun) {
    }

    public int getMobTriggerFuseTicks(ItemStack gun) {
        return 0;
    }

    public Item getMobIgnitionDisplayItem(ItemStack gun) {
        return Items.AIR;
    }

    public boolean needsMobFullReload(ItemStack gun) {
        return true;
    }

    public boolean isMobGunFullyLoaded(ItemStack gun) {
        // Cylinder guns ignore the load stage and count as loaded only when every chamber is.
        if (needsMobCylinderDetach(gun)) {
            return CylinderData.hasEveryChamberLoaded(gun);
        }
        return gun.getOrDefault(SulfurDataComponents.LOAD_STAGE.get(), 0) >= getLoadStepCount();
    }

    public void onMobFired(ItemStack gun) {
        // After a shot the stage is set to 0 rather than removed, while resetMobGun removes the
        // components altogether.
        gun.set(SulfurDataComponents.LOAD_STAGE.get(), 0);
        gun.set(SulfurDataComponents.HAMMER_COCKED.get(), false);
        gun.remove(SulfurDataComponents.LOADED_AMMO.get());
        clearMobPellets(gun);
    }

    public void resetMobGun(ItemStack gun) {
        gun.remove(SulfurDataComponents.LOAD_STAGE.get());
        gun.remove(SulfurDataComponents.HAMMER_COCKED.get());
        gun.remove(SulfurDataComponents.LOADED_AMMO.get());
        clearMobPellets(gun);
    }

    public record MobShotProfile(
            Item projectileItem,
            float damage,
            float velocity,
            float knockbackStrength,
            float armorPenetration,
            float smokeScale,
            float flashScale,
            SoundEvent fireSound,
            int pelletCount,
            float totalHardnessBudget,
            float perBlockHardnessLimit
    ) {
        public MobShotProfile(
                Item projectileItem,
                float damage,
                float velocity,
                float knockbackStrength,
                float armorPenetration,
                float smokeScale,
                float flashScale,
                SoundEvent fireSound) {
            // The short form fires one pellet with no block-breaking budget.
            this(projectileItem, damage, velocity, knockbackStrength, armorPenetration, smokeScale, flashScale,
                    fireSound, 1, 0.0f, 0.0f);
        }
    }

    public @Nullable MobShotProfile getMobShotProfile(ItemStack gun) {
        return null;
    }

    /** Recoil strength comes from the fire profile shared by player and mob fire. */
    public float getMobRecoilStrength(ItemStack gun) {
        return getFireProfile().recoilStrength();
    }

    /** Mirrors the player path: certain misfire underwater, 1.5x the chance in rain. */
    public float getMobMisfireChance(ServerLevel level, LivingEntity shooter, ItemStack gun) {
        // Underwater returns before the profile is read, so mobs always misfire there.
        if (shooter.isUnderWater()) {
            return 1.0f;
        }
        float chance = getFireProfile().misfireChance();
        if (level.isRainingAt(shooter.blockPosition())) {
            chance *= 1.5f;
        }
        return chance;
    }

    public void onMobMisfire(ServerLevel level, LivingEntity shooter, ItemStack gun) {
    }

    /** Mob counterpart of {@link #playDudSound}. */
    public void playMobDudSound(ServerLevel level, LivingEntity shooter) {
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                getDudSound(), SoundSource.HOSTILE, 0.6F, 1.6F);
        int dudParticleCount = ParticleUtil.randomCount(shooter.getRandom(), SPARK_PARTICLE_MIN, SPARK_PARTICLE_MAX);
        level.sendParticles(ParticleTypes.SMOKE, true, false,
                shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(),
                dudParticleCount, 0.05, 0.05, 0.05, 0.01);
    }

    /** The successful ignition cue for mobs: flame particles and the fuse sound. */
    public void playMobIgnitionCatchEffects(ServerLevel level, LivingEntity shooter) {
        int catchParticleCount = ParticleUtil.randomCount(shooter.getRandom(), SPARK_PARTICLE_MIN, SPARK_PARTICLE_MAX);
        level.sendParticles(ParticleTypes.FLAME, true, false,
                shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(),
                catchParticleCount, 0.05, 0.05, 0.05, 0.01);
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    public SoundEvent getMobChargeTickSound(ItemStack gun) {
        return getChargeTickSound();
    }

    public boolean isMobTwoHanded(ItemStack gun) {
        return firesOnlyFromMainHand();
    }

    // ── Mob cylinders ──

    /** Whether the gun reloads through a cylinder; such guns count as loaded once every chamber is. */
    public boolean needsMobCylinderDetach(ItemStack gun) {
        return false;
    }

    public void onMobGateOpened(ServerLevel level, LivingEntity shooter, ItemStack gun) {
    }

    public Item getMobCylinderItem(ItemStack gun) {
        return Items.AIR;
    }

    public void transferMobCylinderData(ItemStack from, ItemStack to) {
    }

    /** Loads all six chambers with iron or copper cartridges, per the gun's ammo policy. */
    public void fillMobCylinder(ItemStack cylinder, ItemStack gun) {
        boolean iron = !mobUsesCopperAmmo(gun);
        // Every chamber is filled with the same metal.
        for (int index = 0; index < CylinderData.CHAMBER_COUNT; index++) {
            CylinderData.addCartridge(cylinder, index, iron);
        }
    }
}
