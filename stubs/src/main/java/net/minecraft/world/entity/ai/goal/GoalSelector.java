// Stand-in for Minecraft's GoalSelector: runs goals by priority, each flag held by one goal at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    /** A goal with its priority (lower runs first) and whether it is running. */
    public static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        public int getPriority() {
            return priority;
        }

        private boolean canBeReplacedBy(WrappedGoal other) {
            return goal.isInterruptable() && other.priority < priority;
        }
    }

    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        // Kept sorted by priority; the game keeps goals in insertion order.
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    /** Stops goals that cannot go on, then starts usable goals whose flags are free or can be taken over. */
    public void tick() {
        // Disabled flags do not exist here; the game also stops goals holding one.
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) stop(wrapped);
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.running || !flagsAvailableFor(wrapped) || !wrapped.goal.canUse()) continue;
            for (Goal.Flag flag : wrapped.goal.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder.running) stop(holder);
                lockedFlags.put(flag, wrapped);
            }
            wrapped.running = true;
            wrapped.goal.start();
        }
        tickRunningGoals(true);
    }

    /** Ticks the running goals: all of them, or only those that ask to be updated every tick. */
    public void tickRunningGoals(boolean all) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.running && (all || wrapped.goal.requiresUpdateEveryTick())) wrapped.goal.tick();
        }
    }

    private boolean flagsAvailableFor(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.running && !holder.canBeReplacedBy(wrapped)) return false;
        }
        return true;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.running = false;
        wrapped.goal.stop();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }
}
