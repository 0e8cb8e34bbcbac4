/*
 * Draws ints from one shared Random for sample data.
 */
package jd.dd.waiter.ui.temp;

import java.util.Random;

/**
 * Random numbers for sample data.
 */
public class RandomUtils {

    private static final Random sRandom = new Random();

    /**
     * A number from min up to, not including, max; min when the range is empty.
     */
    public static int getRaddomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        // nextInt(max - min) gives 0 up to max - min - 1, so min 3 and max 7 yield 3 to 6.
        return min + sRandom.nextInt(max - min);
    }
}
