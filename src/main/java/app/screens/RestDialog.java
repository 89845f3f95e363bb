/*
 * Shows a yes/no rest dialog, then a brief completion message. show makes it visible and active.
 * onKeyPressed toggles the choice on left/right codes. On a confirm code it sets confirmed, then
 * either hides the dialog for no or starts the completion message for yes. paint draws the framed
 * question while active. While showingDone it draws the outlined message for 20 paint calls before
 * hiding, so the message's duration is counted in paint calls. Callers read confirmed and
 * isYesSelected.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.util.GraphicsUtil;
import gamedata.GameState;

public final class RestDialog {
    private GameState game;
    private int borderWidth;

    private boolean visible;
    private boolean active;
    /**
     * Set after a yes answer and never cleared by hide. reset must clear it, or a later show would
     * go straight to the completion branch and hide on its next paint.
     */
    private boolean showingDone = false;
    private boolean yesSelected;
    private int screenWidth;
    private int screenHeight;
    private int lineCount;
    private int panelHeight;
    public int hpRestored;
    private int doneTimer;
    public int mpRestored;
    public int price = 0;
    public boolean confirmed;

    public RestDialog() {
        this.hpRestored = 0;
        this.mpRestored = 0;
        this.doneTimer = 0;
        this.borderWidth = 1;
        this.active = true;
        this.yesSelected = false;
        this.confirmed = false;
        this.lineCount = 2;
    }

    private void hide() {
        this.visible = false;
        this.active = false;
    }

    public final void show() {
        this.visible = true;
        this.active = true;
    }

    /**
     * The arguments are ignored, and the fixed 240x290 size is what paint's centring relies on.
     */
    public final void setSize(int width, int height) {
        this.screenWidth = 240;
        this.screenHeight = 290;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isYesSelected() {
        return this.yesSelected;
    }

    public final void onKeyPressed(int key) {
        if (this.visible) {
            if (this.active) {
                if (key != 53 && key != 8) {
                    if (key == 52 || key == 2 || key == 54 || key == 5) {
                        if (this.yesSelected) {
                            this.yesSelected = false;
                        }
                        else {
                            this.yesSelected = true;
                        }
                    }

                    return;
                }

                // confirmed is set for both answers. Clearing active stops further key handling.
                this.confirmed = true;
                this.active = false;
                if (!this.yesSelected) {
                    this.hide();
                }
                else {
                    this.showingDone = true;
                    this.doneTimer = 0;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            if (this.active && !this.showingDone) {
                // Two rows, each glyph height plus 2. For example, a glyph height of 12 gives a 28
                // px panel.
                this.panelHeight = this.lineCount * (this.game.font.getGlyphHeight() + 2);
                int span = this.screenHeight - this.panelHeight - 50;
                int y = span - 3 - this.game.font.getGlyphHeight();
                span = this.game.font.measureText(" \u662F\u5426\u4F11\u606F? ");
                int x = this.screenWidth / 2 - span / 2;
                // setSize always sets the width to 240, so this branch replaces the earlier y with
                // the centred value. For the example that is 145 - 14 = 131.
                if (this.screenWidth == 240) {
                    y = this.screenHeight / 2 - this.panelHeight / 2;
                }

                // First fills the background, then draws two outlines one pixel apart in two
                // colours, each borderWidth thick. Their right and bottom edges sit at span and
                // panelHeight + 5 from the corner.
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
                // Indents the question 2 px inside the frame.
                x += 2;
                g.setColor(-1426063361);
                GameState.drawText(this.game.font, g, " \u662F\u5426\u4F11\u606F?", x, y, -1426063361, 9257772);
                y += this.game.font.getGlyphHeight() + 3;
                span = GameState.measureText(this.game.canvas.font, "\u662F/\u5426");
                x = this.screenWidth / 2 - span / 2;
                if (this.yesSelected) {
                    GameState.drawText(this.game.font, g, "\u662F", x, y, -1426128896, 9257772);
                    GameState.drawText(this.game.font, g, "/\u5426", x + this.game.font.measureText("\u662F"), y, -1426063361, 9257772);
                }
                else {
                    GameState.drawText(this.game.font, g, "\u662F/", x, y, -1426063361, 9257772);
                    GameState.drawText(this.game.font, g, "\u5426", x + this.game.font.measureText("\u662F/"), y, -1426128896, 9257772);
                }
            }

            if (this.showingDone) {
                // doneTimer runs from 0 to 19 while the message shows. On the 21st paint call the
                // dialog hides, and the counter still increments on that call.
                if (this.doneTimer < 20) {
                    int anchor = 0x14;
                    int y = this.screenHeight / 2;
                    // Estimates the width as the character count times (one wide glyph's width +
                    // 1). This matches the per-character advance in the loop below. The string has
                    // 6 characters, so the width is 6 * (w + 1).
                    int span = " \u4F11\u606F\u5B8C\u6210 ".length() * (this.game.canvas.font.stringWidth("\u597D") + 1);
                    int x = this.screenWidth / 2 - span / 2;
                    // The box is the glyph height plus 4 tall, with a bevel of 2.
                    GraphicsUtil.drawBevelBox(g, x, y, span, this.game.font.getGlyphHeight() + 2 + 2, 2);
                    g.setColor(-1426063361);
                    Font glyphFont = this.game.canvas.font;
                    int outlineColor = 9257772;
                    int textColor = -1426063361;
                    int charX = x;
                    String text = " \u4F11\u606F\u5B8C\u6210 ";
                    int index = 0;
                    // draw each character with a one-pixel outline
                    while (index < text.length()) {
                        String glyph = text.substring(index, index + 1);
                        g.setColor(outlineColor);
                        // Draws eight copies offset one pixel around (charX, y + 1) in the outline
                        // colour, then one copy in the text colour on top. Anchor 0x14 is
                        // Graphics.TOP | Graphics.LEFT.
                        g.drawString(glyph, charX - 1, y + 1 - 1, anchor);
                        g.drawString(glyph, charX - 1, y + 1 + 1, anchor);
                        g.drawString(glyph, charX - 1, y + 1, anchor);
                        g.drawString(glyph, charX, y + 1 - 1, anchor);
                        g.drawString(glyph, charX, y + 1 + 1, anchor);
                        g.drawString(glyph, charX + 1, y + 1 - 1, anchor);
                        g.drawString(glyph, charX + 1, y + 1 + 1, anchor);
                        g.drawString(glyph, charX + 1, y + 1, anchor);
                        g.setColor(textColor);
                        g.drawString(glyph, charX, y + 1, anchor);
                        charX += glyphFont.stringWidth("\u597D") + 1;
                        ++index;
                    }
                }
                else {
                    this.hide();
                }

                ++this.doneTimer;
            }
        }
    }

    /**
     * visible and doneTimer are left alone. doneTimer is zeroed again when a yes is confirmed.
     */
    public final void reset() {
        this.confirmed = false;
        this.yesSelected = false;
        this.showingDone = false;
        this.active = true;
    }

    public final void setGame(GameState game) {
        this.game = game;
    }
}
