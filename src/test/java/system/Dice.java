package system;

import java.util.Random;

/** A random source that always rolls the same: the game's dice made predictable. */
public final class Dice extends Random {
    /**
     * Only the no-argument nextInt() returns the fixed roll; Random's other methods still draw
     * from its own generator.
     */
    private final int roll;

    public Dice(int roll) {
        this.roll = roll;
    }

    public int nextInt() {
        return this.roll;
    }
}
