/*
 * Returns a random int from a half-open range, drawn with a SecureRandom.
 */
package com.bralador.asq.client.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomHelper {

    /**
     * Default {@link RandomHelper} constructor.
     */
    private RandomHelper() {

    }

    /**
     * Generates random value between min and max values.
     *
     * @param minValue lowest value
     * @param maxValue greatest value
     * @return a random value between min inclusive and max exclusive
     * @throws IllegalArgumentException - If least is not less than bound
     */
    public static int getRandomValue(int minValue, int maxValue) {
        // A new SecureRandom is made on each call. ints(min, max) draws from [min, max), so (1, 4)
        // returns 1, 2 or 3. It throws IllegalArgumentException when min is not less than max.
        Random randomGenerator = new SecureRandom();

        // If not found, use half of the range between min and max
        int meanValue = (maxValue - minValue) / 2;

        // giving min inclusive; max exclusive value
        return randomGenerator.ints(minValue, maxValue).findAny().orElse(meanValue);
    }
}
