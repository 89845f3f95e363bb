/*
 * A sprite that steps through a list of frame indices while it paints, running forward or
 * backward. Each frame lasts a number of paint calls that start sets. mode is 1 after start, 2
 * after the animation wraps around, and 3 once it has stopped on its end frame. The two control
 * flags live in one array: a paint call made in mode 3 copies the second flag into the first and
 * then clears the second.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public class LoopSprite extends Sprite {
    private boolean running = false;
    private int currentFrame;
    private int frameCount;
    private int[] frames;
    private int timer = 0;
    private int period;
    private byte flags[] = new byte[2];

    public LoopSprite() {
    }

    public final byte getMode() {
        return mode;
    }

    public final byte getControl() {
        return flags[0];
    }

    private byte mode;
    private byte loopMode;

    /**
     * frameCount is set before the base configure is called, and the configure result is passed
     * back unchanged.
     */
    public boolean setFrames(ImageBank bank, int[] frames, int width, int height, Position pos) {
        frameCount = frames.length;

        if (false == super.configure(bank, width, height, pos)) {
            return false;
        }

        this.frames = frames;
        return true;
    }

    public void paint(Graphics g) {
        // clearFlag ignores its argument and always targets the second flag.
        if (mode == 3) {
            setControl(flags[1]);
            clearFlag((byte) 0);
        }

        // A positive period steps forward, a negative one steps backward
        if (period > 0) {
            timer++;
            if (timer > period) {
                timer = 0;
                currentFrame++;
                if (currentFrame >= frameCount) {
                    // loopMode 1 holds on the end frame. Later paints keep stepping past it and
                    // snapping back, so the sprite stays on the last frame. loopMode 2 or 3 wraps
                    // around to the first frame.
                    if (loopMode == 1) {
                        currentFrame = frameCount - 1;
                        mode = 3;
                    } else if (loopMode == 2 || loopMode == 3) {
                        currentFrame = 0;
                        mode = 2;
                    }
                }
            }
        } else if (period < 0) {
            timer++;
            if (timer > -period) {
                timer = 0;
                currentFrame--;
                if (currentFrame < 0) {
                    if (loopMode == 1) {
                        currentFrame = 0;
                        mode = 3;
                    } else if (loopMode == 2 || loopMode == 3) {
                        currentFrame = frameCount - 1;
                        mode = 2;
                    }
                }
            }
        }

        super.paintRegion(g, frames[currentFrame], 1, 0);
    }

    public void reset() {
        super.reset();
        setControl((byte) 0);
        clearFlag((byte) 0);
        running = false;
    }

    public void release() {
        super.release();
    }

    /**
     * Call start before the first paint. It sets the frames, the timing and the loop mode, and it
     * restarts the animation at frame 0 in mode 1.
     */
    public final void start(int[] frames, int period, byte loopMode) {
        this.period = period;
        this.loopMode = loopMode;
        currentFrame = 0;
        timer = 0;
        mode = 1;
        this.frames = frames;
        frameCount = this.frames.length;
    }

    public boolean setControl(byte control) {
        flags[0] = control;
        return true;
    }

    public final boolean clearFlag(byte flag) {
        if (flags[1] == 0) {
            return false;
        }

        flags[1] = 0;
        return true;
    }
}
