/*
 * Holds the decimal digits of a number together with the point where they are drawn and a ready
 * flag. Subclasses must allocate digitValues before setValue is called, and they draw from it
 * using digitCount and the origin.
 */
package app.sprite;

public class DigitBuffer {
    public int digitCount;
    public int rows;
    public int spacing;

    public int originX = 0;
    public int originY = 0;

    private int cursor = 0;

    public int digits[];
    public int[] digitValues = null;

    private boolean ready = false;
    public Sprite sprite = null;

    public DigitBuffer() {
        digitCount = 0;
        sprite = new Sprite();
    }

    public final void clearReady() {
        ready = false;
    }

    public final void setReady() {
        ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    public void resetPosition() {
        originX = 0;
        originY = 0;
        cursor = 0;
    }

    /**
     * The digits are stored least significant first: 307 gives digitValues {7, 0, 3} and
     * digitCount 3. The ready flag is set and the sprite is made visible.
     */
    public void setValue(int val, int x, int y) {
        originX = x;
        originY = y;
        ready = true;
        sprite.show();
        digitCount = String.valueOf(val).length();
        int v = val;
        cursor = 0;
        // Zero would skip the loop below, so it is stored as a single digit 0.
        if (v == 0) {
            digitValues[cursor] = 0;
            cursor++;
            return;
        }
        // Store decimal digits, least significant first
        while (v >= 1) {
            // This line computes v % 10.
            digitValues[cursor] = v - (v / 10) * 10;
            v /= 10;
            cursor++;
        }
    }
}
