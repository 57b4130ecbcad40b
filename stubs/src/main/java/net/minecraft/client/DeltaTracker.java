// Stand-in for Minecraft's DeltaTracker: how far a frame is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** The frame's position between the last tick and the next, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Real time since the previous frame, in ticks. */
    float getRealtimeDeltaTicks();

    /** The game's frame clock: each frame is rendered at a point between ticks. */
    final class Timer implements DeltaTracker {
        private float partialTick;
        private float realtimeDeltaTicks = 1.0F;

        public void advance(float partialTick, float realtimeDeltaTicks) {
            this.partialTick = partialTick;
            this.realtimeDeltaTicks = realtimeDeltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // runsNormally is ignored, unlike the game's timer.
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return realtimeDeltaTicks;
        }
    }
}
