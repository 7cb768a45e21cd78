package com.ixtenix.ui;

import java.util.Random;

/**
 * Random number utility.
 * 
 */
public final class RandomUtil {

    /**
     * Our random instance.
     */
	private static final Random random = new Random();

	/**
	 * Get random int between 0 and range - 1.
	 * 
	 * @param range
	 *            Range.
	 * @return Random int
	 */
	public static int nextInt(final int range) {
		// range must be positive, or Random throws IllegalArgumentException.
		return random.nextInt(range);
	}
}
