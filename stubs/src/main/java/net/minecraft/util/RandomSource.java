// Stand-in for Minecraft's RandomSource: a seeded random number generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws exist here; Minecraft's RandomSource also offers ranges, Gaussians, forking and
 * reseeding.
 */
public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    long nextLong();

    static RandomSource create(long seed) {
        return new Seeded(new Random(seed));
    }

    record Seeded(Random random) implements RandomSource {
        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }
    }
}
