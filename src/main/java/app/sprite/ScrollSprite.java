/*
 * A LoopSprite that passes frame setup and painting straight to its base class. On reset it also
 * clears its own pause, active and counter state.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public class ScrollSprite extends LoopSprite {
    private int startOffset = -4;
    private int lastIndex = -1;
    private boolean paused;
    private boolean active = false;
    private int repeatCount = 2;
    private int tickCount;
    private int frameCounter;
    private int cycleCount;

    public ScrollSprite() {
        paused = false;
    }

    public final boolean setFrames(ImageBank bank, int[] frames, int width, int height, Position pos) {
        if (!super.setFrames(bank, frames, width, height, pos)) {
            return false;
        }
        return true;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * The base reset runs first, which restores visibility, clears the control flags and clears
     * the position state.
     */
    public void reset() {
        super.reset();
        paused = false;
        active = false;
        tickCount = 0;
        frameCounter = 0;
        cycleCount = 0;
    }

    public void release() {
        super.release();
    }

    public void setDelay(int delay) {
    }
}
