/*
 * Draws a non-negative number as a row of 5-pixel-wide digit frames. setValue splits the number
 * into digits and makes the row visible, and paint then draws each digit with one shared sprite.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public final class ScoreDisplay {
    private int[] digitFrames;
    private int digitWidth;

    private int originX = 0;
    private int originY = 0;

    private int count = 0;

    private int[] digitValues = null;

    private boolean visible = false;

    private Sprite sprite = null;

    public ScoreDisplay() {
        sprite = new Sprite();
    }

    public final boolean load(ImageBank bank, int[] frames, int width, int height, Position pos) {
        // The size arguments are not used: the digit sprite is always 5 wide and 9 high, and the
        // position argument is ignored as well.
        sprite.configure(bank, 5, 9, null);
        digitWidth = 5;
        digitFrames = frames;
        digitValues = new int[15];
        return true;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // A single digit is drawn one width to the left of originX, where in a longer number the
        // least significant digit sits at originX.
        if (count == 1) {
            sprite.position.setPosition(originX - digitWidth, originY);
            sprite.paintRegion(g, digitFrames[digitValues[0]], 1, 0);
            return;
        }

        // A value of 42 is stored as {2, 4}: the 2 is drawn at originX and the 4 five pixels to
        // its left.
        for (int i = 0; i < count; i++) {
            sprite.position.setPosition(originX - i * digitWidth, originY);
            sprite.paintRegion(g, digitFrames[digitValues[i]], 1, 0);
        }
    }

    public final void setValue(int value, int x, int y) {
        originX = x;
        originY = y;
        visible = true;
        sprite.show();
        int v = value;
        count = 0;
        if (v == 0) {
            digitValues[count] = 0;
            count++;
            return;
        }
        // Store decimal digits, least significant first
        while (v >= 1) {
            digitValues[count] = v - (v / 10) * 10;
            v /= 10;
            count++;
        }
    }
}
