/*
 * Asks whether to save the game, as a framed yes/no panel. activate and deactivate gate both key
 * handling and painting. onKeyPressed toggles the choice on left/right codes and sets confirmed on
 * a confirm code. The panel stays active until the caller deactivates it. paint centres a two-row
 * panel and highlights the chosen answer. The caller polls isConfirmed and isYesSelected, and
 * reset clears both. setGame and setSize must run first, since paint reads game and the fixed
 * size.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;

import gamedata.GameState;

public final class SavePromptScreen {
    private GameState game;
    private int borderWidth;

    private boolean active;
    /**
     * Set true at construction. While it is false, keys and painting are skipped even when the
     * panel is active.
     */
    private boolean enabled;
    private boolean yesSelected;
    private boolean confirmed;
    private int screenWidth;
    private int screenHeight;
    /**
     * Used as the row count in the panel height, giving 2 rows of glyph height plus 2.
     */
    private int lineSpacing;
    private int panelHeight;

    public SavePromptScreen() {
        this.borderWidth = 1;
        this.enabled = true;
        this.yesSelected = false;
        this.confirmed = false;
        this.lineSpacing = 2;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final void activate() {
        this.active = true;
    }

    public final void setSize(int width, int height) {
        this.screenWidth = 240;
        this.screenHeight = 290;
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isYesSelected() {
        return this.yesSelected;
    }

    public final void onKeyPressed(int key) {
        if (!this.active) {
            return;
        }

        if (this.enabled) {
            if (key != 53 && key != 8) {
                if (key != 52 && key != 2 && key != 54 && key != 5) {
                    return;
                }

                if (this.yesSelected) {
                    this.yesSelected = false;
                    return;
                }

                this.yesSelected = true;
                return;
            }

            // A confirm leaves active and the toggle handling in place. Later left/right presses
            // can still change yesSelected until the caller deactivates or resets the panel.
            this.confirmed = true;
        }
    }

    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }

        if (this.enabled) {
            // For example, a glyph height of 12 makes the panel 2 * 14 = 28 px tall.
            this.panelHeight = this.lineSpacing * (this.game.font.getGlyphHeight() + 2);
            int span = this.screenHeight - this.panelHeight - 50;
            int y = span - 3 - this.game.font.getGlyphHeight();
            span = this.game.font.measureText("\u60A8\u662F\u5426\u4FDD\u5B58\u904A\u6232?");
            int x = this.screenWidth / 2 - span / 2;
            // setSize always gives width 240, so y is replaced by the centred value, 145 -
            // panelHeight / 2.
            if (this.screenWidth == 240) {
                y = this.screenHeight / 2 - this.panelHeight / 2;
            }

            g.setColor(-1442840576);
            g.fillRect(x - 2, y - 2, span, this.panelHeight + 5);
            g.setColor(-1428118227);
            g.fillRect(x - 2, y - 2, span, this.borderWidth);
            g.fillRect(x - 2, y - 2, this.borderWidth, this.panelHeight + 5);
            g.fillRect(x - 2, y - 2 + this.panelHeight + 5, span, this.borderWidth);
            g.fillRect(x - 2 + span, y - 2, this.borderWidth, this.panelHeight + 5);
            g.setColor(-1434431215);
            g.fillRect(x - 1, y - 1, span - 1, this.borderWidth);
            g.fillRect(x - 1, y - 1, this.borderWidth, this.panelHeight + 5 - 1);
            g.fillRect(x - 1, y - 1 + this.panelHeight + 5, span - 1, this.borderWidth);
            g.fillRect(x - 1 + span, y - 1, this.borderWidth, this.panelHeight + 5 - 1);
            g.setColor(-1426063361);
            x = this.screenWidth / 2 - this.game.font.measureText("\u60A8\u662F\u5426\u4FDD\u5B58\u904A\u6232?") / 2;
            GameState.drawText(this.game.font, g, "\u60A8\u662F\u5426\u4FDD\u5B58\u904A\u6232?", x, y, -1426063361, 9257772);
            y += this.game.font.getGlyphHeight() + 3;
            span = this.game.font.measureText("\u662F/\u5426");
            x = this.screenWidth / 2 - span / 2;
            // The chosen answer gets the second colour, and the '/' stays with the unchosen one.
            // Returning early keeps the no-branch drawing from also running.
            if (this.yesSelected) {
                GameState.drawText(this.game.font, g, "\u662F", x, y, -1426128896, 9257772);
                GameState.drawText(this.game.font, g, "/\u5426", x + this.game.font.measureText("\u662F"), y, -1426063361, 9257772);
                return;
            }

            GameState.drawText(this.game.font, g, "\u662F/", x, y, -1426063361, 9257772);
            GameState.drawText(this.game.font, g, "\u5426", x + this.game.font.measureText("\u662F/"), y, -1426128896, 9257772);
        }
    }

    public final void reset() {
        this.confirmed = false;
        this.yesSelected = false;
    }

    public final void setGame(GameState game) {
        this.game = game;
    }
}
