// Stand-in for the host (Minecraft): a seedable random source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only four draws, unlike the game's RandomSource, which also has nextBoolean, nextLong,
 * nextGaussian and fork.
 */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public void setSeed(long seed) {
                random.setSeed(seed);
            }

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
        };
    }

    void setSeed(long seed);

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    default int nextInt(int origin, int bound) {
        return origin + nextInt(bound - origin);
    }
}
