// Stand-in for Minecraft's Raider: a monster that can belong to a raid wave or a patrol.
package net.minecraft.world.entity.raid;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/**
 * Extends Monster here, while Minecraft's Raider extends PatrollingMonster, so instanceof checks
 * for patrollers fail.
 */
public abstract class Raider extends Monster {
    private @Nullable Raid raid;
    private int wave;
    private boolean patrolling;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public abstract void applyRaidBuffs(ServerLevel level, int wave, boolean isCaptain);

    public abstract SoundEvent getCelebrateSound();

    public @Nullable Raid getCurrentRaid() {
        return raid;
    }

    public void setCurrentRaid(@Nullable Raid raid) {
        this.raid = raid;
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    /** Raiders spawned as a patrol walk as one until provoked. */
    public boolean isPatrolling() {
        return patrolling;
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData) {
        if (reason == EntitySpawnReason.PATROL) patrolling = true;
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /**
     * A patrolling raider outside a raid that has spotted a target stays where it is until it turns
     * aggressive or a player hurts it.
     */
    public static class HoldGroundAttackGoal extends Goal {
        private final Raider mob;
        private final float hostileRadiusSqr;

        public HoldGroundAttackGoal(Raider mob, float hostileRadiusSqr) {
            this.mob = mob;
            this.hostileRadiusSqr = hostileRadiusSqr;
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity attacker = mob.getLastHurtByMob();
            return mob.getCurrentRaid() == null && mob.isPatrolling() && mob.getTarget() != null && !mob.isAggressive()
                    && !(attacker instanceof Player);
        }

        @Override
        public void start() {
            mob.getNavigation().stop();
        }

        /** Turns aggressive once the target comes within the hostile radius. */
        @Override
        public void tick() {
            LivingEntity target = mob.getTarget();
            if (target != null && mob.distanceToSqr(target) <= hostileRadiusSqr) mob.setAggressive(true);
        }
    }
}
