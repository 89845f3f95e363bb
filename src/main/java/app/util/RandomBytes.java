package app.util;

import java.util.Random;

public final class RandomBytes {

	/**
	 * Generates a random byte within a specified range.
	 * @param r the random number generator
	 * @param min sets the minimum byte value
	 * @param max sets the maximum byte value
	 * @return the generated random byte
	 **/
	public static byte nextByteInRange(Random r, int min, int max) {
		int range = max - min + 1;
		// % keeps the sign of nextInt(), so Math.abs folds the result into 0 to range - 1. For
		// example, min 5 and max 9 gives values 5 to 9.
		byte b = (byte) Math.abs(r.nextInt() % range);
		return (byte) (min + b);
	}
}
