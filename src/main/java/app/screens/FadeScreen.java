/*
 * Runs a short timed splash screen. start fixes a 240x290 area and configures one sprite. Each
 * update call advances a timer within the current phase, and paint draws the frame for that phase.
 * Phase 0 shows sprite frame 0 on black for 51 update calls, and phase 1 shows frame 1 on white
 * for another 51. The screen then moves to phase 6, and the next update sets the flag that
 * isFinished returns. stop releases the sprite.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;

import app.sprite.ImageBank;
import app.sprite.Sprite;

public final class FadeScreen {
    private Sprite menu;
    private boolean finished;

    private int screenWidth;
    private int screenHeight;
    private int timer;
    private int phase;
    private int step;

    public FadeScreen() {
        super();
        this.finished = false;
        this.menu = null;
        this.step = 0;
        this.menu = new Sprite();
        this.timer = 0;
        this.phase = 0;
        this.step = 0;
    }

    /**
     * The width and height arguments are ignored. The size is fixed at 240x290, so the sprite is
     * centred 15 px below the middle, at (120, 160). The method always returns true.
     */
    public final boolean start(ImageBank images, int width, int height) {
        this.screenWidth = 240;
        this.screenHeight = 290;
        this.finished = false;
        this.menu.configureFrame(images, 0, 175, 30, null);
        this.menu.reset();
        this.menu.position.setPosition(this.screenWidth / 2, this.screenHeight / 2 + 15);
        this.menu.setSize(175, 30);
        this.phase = 0;
        this.timer = 0;
        return true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void paint(Graphics g) {
        if (this.phase == 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.menu.paintFrame(g, 0);
        }
        else if (this.phase == 1) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.menu.paintFrame(g, 1);
        }
        else if (this.phase == 2) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // The clip trims step rows from both the top and the bottom, so only the middle band
            // is repainted white. For example, step 20 leaves rows 20 to 269 (a height of 290 - 40
            // = 250) over the black fill.
            g.setClip(0, this.step, this.screenWidth, this.screenHeight - (this.step << 1));
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.menu.paintFrame(g, 1);
        }
    }

    public final void stop() {
        this.menu.release();
    }

    public final void update() {
        if (this.phase == 0) {
            if (this.timer < 50) {
                ++this.timer;
                return;
            }

            // Entering phase 1 moves the sprite one pixel lower (y 161) and resizes it to 165x33
            // before frame 1 is first painted.
            this.phase = 1;
            this.timer = 0;
            this.menu.position.setPosition(this.screenWidth / 2, this.screenHeight / 2 + 16);
            this.menu.setSize(165, 33);
            return;
        }

        if (this.phase == 1) {
            if (this.timer < 50) {
                ++this.timer;
                return;
            }

            // Phase 6 is the end state, and the sprite is shrunk to 0x0. finished is only raised
            // by the following update call, so callers see isFinished turn true one tick after
            // this.
            this.phase = 6;
            this.timer = 0;
            this.menu.position.setPosition(this.screenWidth / 2, 219);
            this.menu.setSize(0, 0);
            return;
        }

        if (this.phase != 2) {
            if (this.phase == 6) {
                this.finished = true;
            }

            return;
        }

        // The band closes once step passes 145. With step starting at 0, 73 increments of 2 reach
        // 146, and the 74th call switches to phase 6.
        if (this.step > this.screenHeight / 2) {
            this.phase = 6;
            return;
        }

        this.step += 2;
    }
}
