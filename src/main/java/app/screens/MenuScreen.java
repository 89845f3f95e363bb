/*
 * Drives the main menu. start fixes 240x290, keeps the image bank and positions four sprites.
 * paint draws background image 2, then the option sprite frame whose number equals selectedIndex,
 * plus two more sprites while state is 1. onKeyPressed moves selectedIndex within 7 to 11. On a
 * confirm code it writes a result code into selection and raises the flag that isFinished returns.
 * tick toggles state on a repeating cycle. reset returns to the first option without touching
 * selection.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;

import app.sprite.ImageBank;
import app.sprite.Sprite;

public final class MenuScreen {
    private Sprite titleMenu;

    public byte previousSelection;

    private boolean active;
    private int state;
    private Sprite cursorMenu;
    private Sprite backMenu;
    /**
     * Serves both as the highlighted option and as the frame number painted from optionMenu. It
     * holds -1 until start sets it to 7.
     */
    private int selectedIndex;
    private Sprite optionMenu;
    private int tick;
    /**
     * The result code read by the caller: index 7 gives 1, 8 gives 2, 10 gives 3 and 11 gives 5.
     * Its value also decides whether a confirm selects anything, since the value 4 blocks
     * selection.
     */
    public byte selection;
    private int screenWidth;
    private int screenHeight;
    private ImageBank resources;

    public MenuScreen() {
        super();
        this.previousSelection = 0;
        this.active = false;
        this.selection = 1;
        this.titleMenu = null;
        this.state = 0;
        this.cursorMenu = null;
        this.backMenu = null;
        this.selectedIndex = -1;
        this.optionMenu = null;
        this.tick = 0;
        this.titleMenu = new Sprite();
        this.cursorMenu = new Sprite();
        this.backMenu = new Sprite();
        this.optionMenu = new Sprite();
    }

    public final boolean isFinished() {
        return this.active;
    }

    public final void paint(Graphics g) {
        g.drawImage(this.resources.getImage(2, true), 0, 0, 20);
        if (this.state == 1) {
            this.cursorMenu.paint(g);
            this.backMenu.paint(g);
        }

        this.optionMenu.paintFrame(g, this.selectedIndex);
    }

    public final boolean start(ImageBank imageBank, int unused, int width, int height) {
        this.screenWidth = 240;
        this.screenHeight = 290;
        this.active = false;
        this.resources = imageBank;
        this.titleMenu.configureFrame(this.resources, 2, 0, 0, null);
        this.titleMenu.reset();
        this.cursorMenu.configureFrame(this.resources, 6, 9, 5, null);
        this.cursorMenu.reset();
        this.backMenu.configureFrame(this.resources, 5, 9, 5, null);
        this.backMenu.reset();
        this.optionMenu.configureFrame(this.resources, 7, 48, 13, null);
        this.optionMenu.reset();
        this.selectedIndex = 7;
        this.tick = 0;
        this.titleMenu.position.setPosition(this.screenWidth / 2, this.screenHeight);
        this.cursorMenu.position.setPosition(34, 201);
        this.backMenu.position.setPosition(94, 201);
        // The option sprite sits between the two blinking sprites, at x 64 against x 34 and x 94.
        this.optionMenu.position.setPosition(64, 205);
        this.optionMenu.show();
        return true;
    }

    public final void onKeyPressed(int keyCode) {
        int key = keyCode;
        // Codes 50, 1, 52 and 2 move up, in the else branch. Codes 56, 6, 54 and 5 move down.
        // Codes 53 and 8 confirm.
        if (key != 50 && key != 1 && key != 52 && key != 2) {
            if (key == 56 || key == 6 || key == 54 || key == 5) {
                // Downward movement clamps at 11, so pressing down on the last option leaves it
                // selected.
                ++this.selectedIndex;
                if (this.selectedIndex > 11) {
                    this.selectedIndex = 11;
                }

                // index 9 is skipped
                if (this.selectedIndex == 9) {
                    this.selectedIndex = 10;
                }
            }
            else if (key == 53 || key == 8) {
                // While selection is 4, confirming only clears active and chooses nothing. Because
                // selection stays 4, every later confirm does the same until the caller changes
                // this public field.
                if (this.selection != 4) {
                    if (this.selectedIndex == 7) {
                        this.selection = 1;
                        this.active = true;
                        return;
                    }
                    else if (this.selectedIndex == 8) {
                        this.selection = 2;
                        this.active = true;
                        return;
                    }
                    else if (this.selectedIndex == 9) {
                        this.selection = 6;
                        this.active = true;
                        return;
                    }
                    else if (this.selectedIndex == 10) {
                        this.selection = 3;
                        this.active = true;
                        return;
                    }
                    else if (this.selectedIndex == 11) {
                        this.selection = 5;
                        this.active = true;
                    }
                }
                else {
                    this.active = false;
                }
            }
        }
        else {
            // Upward movement clamps at 7 and jumps from 10 straight to 8, matching the downward
            // skip.
            --this.selectedIndex;
            if (this.selectedIndex < 7) {
                this.selectedIndex = 7;
            }

            if (this.selectedIndex != 9) return;
            this.selectedIndex = 8;
        }
    }

    /**
     * state, selection and previousSelection are left as they were, so only the highlight and the
     * finished flag return to their start values.
     */
    public final void reset() {
        this.active = false;
        this.optionMenu.reset();
        this.selectedIndex = 7;
        this.tick = 0;
    }

    public final void tick() {
        // Over each 5-call cycle, state is 1 for three calls and 0 for two. The call that sees
        // tick 5 sets state 1 and restarts the count at 1. The call that sees tick 3 sets state 0.
        if (this.tick == 3) {
            this.state = 0;
        }
        else if (this.tick == 5) {
            this.state = 1;
            this.tick = 0;
        }

        ++this.tick;
    }
}
