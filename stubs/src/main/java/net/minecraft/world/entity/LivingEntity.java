// Stand-in for Minecraft's LivingEntity: health, attributes, armour, equipment, item use, shields, knockback and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final double GRAVITY = 0.08;

    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    protected float lastHurt;
    private @Nullable LivingEntity lastHurtByMob;
    /** The hand of the current or last arm swing. */
    public @Nullable InteractionHand swingingArm;
    private int lastHurtByMobTimestamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** Ticks into the current arm swing, or -1 just after one starts. */
    private int swingTime;
    private boolean swinging;
    private float attackAnim;
    private float oAttackAnim;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // Attributes and health

    public @Nullable AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.descriptionId());
        return instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = tickCount;
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        // Always the right arm here, while in the game players and mobs can be left-handed.
        return HumanoidArm.RIGHT;
    }

    /** Called when a worn item breaks: the break sound. */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
        level().playSound(null, getX(), getY(), getZ(), net.minecraft.sounds.SoundEvents.ITEM_BREAK, SoundSource.NEUTRAL, 0.8F, 1.0F);
    }

    /** The item being used, else the main-hand item. */
    public ItemStack getActiveItem() {
        return isUsingItem() ? useItem : getMainHandItem();
    }

    /** Starts an arm swing, which takes six ticks. */
    public void swing(InteractionHand hand) {
        // The swing always lasts six ticks here; the game lengthens or shortens it with haste and
        // mining fatigue.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    /** How far through its swing the arm is, 0 to 1. */
    public float getAttackAnim(float partialTick) {
        return Mth.lerp(partialTick, oAttackAnim, attackAnim);
    }

    private void updateSwingTime() {
        oAttackAnim = attackAnim;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
    }

    // Using items

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** The key was let go: the use ends without finishing. */
    public void releaseUsingItem() {
        // Unlike the game, the item's release action is not called, so a bow or similar item does
        // nothing when let go.
        stopUsingItem();
    }

    /** One tick of holding use: the item's use tick, then completion when the duration runs out. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (isUsingItem() && --useItemRemaining == 0) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        InteractionHand hand = usedHand;
        ItemStack result = used.finishUsingItem(level(), this);
        if (result != used) setItemInHand(hand, result);
        stopUsingItem();
    }

    // Shields

    /** Raised long enough, an item with the blocks-attacks component blocks. */
    public boolean isBlocking() {
        BlocksAttacks blocksAttacks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        return blocksAttacks != null && getTicksUsingItem() >= blocksAttacks.blockDelayTicks();
    }

    public @Nullable ItemStack getItemBlockingWith() {
        return isBlocking() ? useItem : null;
    }

    /** A raised shield stops all damage coming from in front; returns the amount blocked. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float damageAmount) {
        ItemStack blocking = getItemBlockingWith();
        if (damageAmount <= 0.0F || blocking == null) return 0.0F;
        BlocksAttacks blocksAttacks = blocking.get(DataComponents.BLOCKS_ATTACKS);
        Vec3 sourcePosition = source.getSourcePosition();
        if (blocksAttacks == null || sourcePosition == null) return 0.0F;
        Vec3 toSource = sourcePosition.subtract(position()).multiply(1, 0, 1).normalize();
        // The game takes the blocked amount from the component's damage reductions and lets some
        // damage types through; here any hit from the front half is blocked in full.
        if (toSource.dot(getViewVector(1.0F).multiply(1, 0, 1).normalize()) <= 0.0) return 0.0F;
        blocksAttacks.hurtBlockingItem(level, blocking, this, usedHand, damageAmount);
        blocksAttacks.onBlocked(level, this);
        return damageAmount;
    }

    // Damage

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Always false here; the game checks removal, the invulnerable flag and damage types that
        // bypass it.
        return false;
    }

    /**
     * Blocking comes off first, then armour; after a hit the entity is invulnerable for ten ticks
     * to anything not stronger than that hit, and a stronger hit deals only the difference; a damage
     * type in {@code #minecraft:bypasses_cooldown} always deals in full.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        amount = Math.max(0.0F, amount - applyItemBlocking(level, source, amount));
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(level, source, amount);
        }
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (isDeadOrDying()) {
            die(source);
        } else {
            playSound(getHurtSound(source));
        }
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Only armour is applied here; the game also applies enchantment protection, the
        // resistance effect and absorption.
        setHealth(getHealth() - getDamageAfterArmorAbsorb(amount));
    }

    /** Each armour point takes 4% off, less against big hits, never under a fifth of the armour nor over 20 points. */
    protected float getDamageAfterArmorAbsorb(float amount) {
        float armor = (float) (getAttribute(Attributes.ARMOR) == null ? 0.0 : getAttribute(Attributes.ARMOR).getValue());
        // Armour toughness is left out: the game divides the damage by 2 plus a quarter of
        // toughness, so this matches only zero toughness, and damage that bypasses armour is still
        // reduced here.
        float effective = Mth.clamp(armor - amount / 2.0F, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    public void die(DamageSource source) {
        // Death here only plays the sound; the game also drops loot and experience.
        playSound(getDeathSound());
    }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected @Nullable SoundEvent getDeathSound() {
        return null;
    }

    private void playSound(@Nullable SoundEvent sound) {
        if (sound != null) level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /** Pushes the entity away from the direction (x, z), halving its current motion first. */
    public void knockback(double strength, double x, double z) {
        // Knockback resistance is ignored here; the game scales the strength down by it first.
        if (strength <= 0.0) return;
        needsSync = true;
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // Ticking

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        updateSwingTime();
        if (isDeadOrDying()) {
            if (++deathTime >= 20) remove(RemovalReason.KILLED);
            return;
        }
        updatingUsingItem();
        aiStep();
        if (level() instanceof ServerLevel serverLevel) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                getItemBySlot(slot).inventoryTick(serverLevel, this, slot);
            }
        }
    }

    /** Movement for this tick: the motion with collisions, then gravity and friction. */
    protected void aiStep() {
        move(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        // Ground friction is fixed at the ordinary block value; the game takes it from the block
        // below and also handles fluids, jumping and movement input.
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, (motion.y - GRAVITY) * 0.98, motion.z * friction);
    }
}
