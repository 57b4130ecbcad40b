// Stand-in for Minecraft's Mob: goal and target selectors, navigation, look control, sensing and spawning.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    private final Sensing sensing;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private @Nullable LivingEntity target;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        this.sensing = new Sensing(this);
        if (!level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** Mobs whose spawn predicate wants a solid block to stand on. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        // The spawn reason is ignored here, so spawner spawns face the same floor check;
        // Minecraft's rule lets spawner spawns through and otherwise asks the block's own spawn
        // test.
        BlockPos below = pos.below();
        return !level.getBlockState(below).getCollisionShape(level.getLevel(), below).isEmpty();
    }

    protected void registerGoals() {
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    /** Sets a freshly created mob up: its equipment, rolled against the local difficulty. */
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData) {
        // Only hands groupData back; Minecraft's Mob also rolls a random follow-range bonus and
        // left-handedness here.
        return groupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /** Worn and held items drop on death, each by its slot's drop chance (8.5% unless set). */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!(level() instanceof ServerLevel level)) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (random.nextFloat() < dropChances.getOrDefault(slot, 0.085F)) spawnAtLocation(level, getItemBySlot(slot), 0.0F);
        }
    }

    @Override
    public void tick() {
        if (level() instanceof ServerLevel level && !getType().isAllowedInPeaceful() && level.getDifficulty() == Difficulty.PEACEFUL) {
            discard();
            return;
        }
        super.tick();
    }

    @Override
    protected void aiStep() {
        if (!level().isClientSide()) serverAiStep();
        super.aiStep();
    }

    /** Targets and goals are re-chosen every other tick; in between only goals that ask for it are ticked. */
    protected void serverAiStep() {
        sensing.tick();
        // The parity comes from tickCount alone, so every mob does its full pass on the same
        // ticks; Minecraft adds the entity id to spread them out.
        if (tickCount % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        lookControl.tick();
    }
}
