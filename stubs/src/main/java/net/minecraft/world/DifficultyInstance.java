// Stand-in for Minecraft's DifficultyInstance: the local difficulty, which grows with the world's age.
package net.minecraft.world;

import net.minecraft.util.Mth;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    /** Three quarters of the difficulty at first, rising to all of it over the first 60 days after day 3. */
    public DifficultyInstance(Difficulty base, long levelTime) {
        this.base = base;
        float age = Mth.clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F);
        this.effectiveDifficulty = base == Difficulty.PEACEFUL ? 0.0F : base.getId() * (0.75F + 0.25F * age);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
