/*
 * Shows a number as a row of digit frames and animates it as a short vertical bounce that ends by
 * hiding it. It relies on DigitBuffer: setValue there splits the number into digits and marks the
 * buffer ready, and this class's setValue also restarts the bounce timer. After setValue, each
 * game tick should call advance and then paint; paint draws nothing once advance clears the ready
 * flag.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public final class DigitAnimator extends DigitBuffer {
    private int tick;
    private int tickStep;

    private int[] digitSlots = null;

    private int[] scratch = null;
    private int stepCounter;
    private boolean animating;

    public DigitAnimator() {

        tick = 0;
        tickStep = 4;
        stepCounter = 0;
        animating = false;

        digitSlots = new int[15];
        scratch = new int[15];
    }

    /**
     * The width and pos arguments are unused: the sprite's width comes from height, and its height
     * comes from x. The digit spacing also comes from height. Room is made for 15 digits, more
     * than any int has.
     */
    public final boolean load(ImageBank bank, int[] frames, int width, int height, int x, Position pos) {
        sprite.configure(bank, height, x, null);
        spacing = height;
        rows = x;
        digits = frames;
        digitValues = new int[15];
        return true;
    }

    public final void paint(Graphics g) {
        if (!super.isReady()) {
            return;
        }
        // Digit i is drawn i spacings to the left of originX, so the least significant digit sits
        // at originX and the number reads correctly from left to right. One shared sprite is moved
        // before each draw.
        for (int i = 0; i < digitCount; i++) {
            sprite.position.setPosition(originX - i * spacing, originY);
            sprite.paintRegion(g, digits[digitValues[i]], 1, 0);
        }
    }

    public final void resetPosition() {
        super.resetPosition();
    }

    public final void setValue(int value, int x, int y) {
        super.setValue(value, x, y);
        tick = 0;
    }

    // Bounces the digits vertically, then hides them
    public final void advance() {
        if (!super.isReady()) {
            return;
        }
        // With tickStep 4, the digits move up 10 at tick 4, down 10 at tick 8, up 5 at 12, down 5
        // at 16 and up 2 at 20, so the row finishes 2 pixels above its start.
        if (tick == 1 * tickStep) {
            originY -= 10;
        } else if (tick == 2 * tickStep) {
            originY += 10;
        } else if (tick == 3 * tickStep) {
            originY -= 5;
        } else if (tick == 4 * tickStep) {
            originY += 5;
        } else if (tick == 5 * tickStep) {
            originY -= 2;
        } else if (tick == 7 * tickStep) {
            // At tick 28 the ready flag is cleared, and after that paint and advance do nothing
            // until setValue is called again.
            super.clearReady();
        }
        tick++;
    }
}
