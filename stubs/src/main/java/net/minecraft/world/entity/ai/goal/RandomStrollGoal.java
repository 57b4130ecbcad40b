// Stand-in for Minecraft's RandomStrollGoal: now and then a mob walks to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

public class RandomStrollGoal extends Goal {
    private static final int INTERVAL = 120;
    private static final int RANGE = 10;

    private final Mob mob;
    private final double speedModifier;

    public RandomStrollGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextInt(reducedTickDelay(INTERVAL)) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        int x = mob.blockPosition().getX() + mob.getRandom().nextInt(2 * RANGE + 1) - RANGE;
        int z = mob.blockPosition().getZ() + mob.getRandom().nextInt(2 * RANGE + 1) - RANGE;
        // Takes the heightmap top with no reachability check; Minecraft's goal searches for a
        // random spot and skips the stroll when none is found.
        int y = mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        mob.getNavigation().moveTo(x + 0.5, y, z + 0.5, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
