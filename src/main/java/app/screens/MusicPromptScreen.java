/*
 * Asks a yes/no question about music. start fixes 240x290, shows the prompt, and configures a
 * frame sprite that is shown or hidden according to showFrame. onKeyPressed toggles between the
 * two answers. On confirm it tells the game's music object to play or mute and marks the prompt
 * accepted. paint draws the frame sprite, or a bevel box when the sprite is hidden, behind a
 * centred line with the chosen answer in a second colour. setGame must be called first, because
 * both paint and a confirm read game.
 */
package app.screens;

import javax.microedition.lcdui.Graphics;

import app.sprite.ImageBank;
import app.sprite.Sprite;
import app.util.GraphicsUtil;
import gamedata.GameState;

public final class MusicPromptScreen {
    private GameState game;
    private int lineSpacing;
    private Sprite menu;

    /**
     * visible gates all key handling and painting. active drops to false after a confirm, so the
     * prompt stops drawing while visible stays true.
     */
    private boolean visible;
    private boolean active;
    private int screenWidth;
    private int screenHeight;
    private boolean yesSelected;
    private boolean accepted;

    public MusicPromptScreen() {
        super();
        this.menu = null;
        this.lineSpacing = 2;
        this.active = false;
        this.yesSelected = false;
        this.accepted = false;
        this.accepted = false;
        this.menu = new Sprite();
    }

    public final void hide() {
        this.visible = false;
    }

    public final void show() {
        this.visible = true;
        this.active = true;
    }

    public final void start(ImageBank images, int width, int height, int mode, boolean showFrame) {
        this.screenWidth = 240;
        this.screenHeight = 290;
        this.accepted = false;
        this.show();
        this.active = true;
        this.menu.configureFrame(images, 12, 30, 42, null);
        this.menu.reset();
        this.menu.position.setPosition(this.screenWidth / 2, this.screenHeight / 2);
        if (showFrame) {
            this.menu.show();
        }
        else {
            this.menu.hide();
        }
    }

    public final boolean isAccepted() {
        return this.accepted;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns true only for the confirming press. Codes 52, 2, 54 and 5 flip the choice and return
     * false, and any other key is ignored.
     */
    public final boolean onKeyPressed(int key) {
        if (!this.visible) {
            return false;
        }

        if (this.active) {
            if (key != 53 && key != 8) {
                if (key != 52 && key != 2 && key != 54 && key != 5) {
                    return false;
                }

                if (this.yesSelected) {
                    this.yesSelected = false;
                    return false;
                }

                this.yesSelected = true;
                return false;
            }

            // yesSelected starts false after construction and reset, so confirming without first
            // toggling mutes the music.
            if (this.yesSelected) {
                this.game.music.playTrack();
            }
            else {
                this.game.music.mute();
            }

            this.active = false;
            this.accepted = true;
            return true;
        }

        return false;
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        if (this.active) {
            // Centres one text row vertically. span is the full question width plus 10 px and is
            // used as the width of the bevel box.
            int boxY = this.screenHeight / 2 - this.game.font.getGlyphHeight() / 2;
            int span = this.game.font.measureText("\u97F3\u6A02\u958B\u555F?\u958B/\u95DC") + 10;
            int x = this.screenWidth / 2 - span / 2;
            if (this.menu.isVisible()) {
                this.menu.paint(g);
            }
            else {
                GraphicsUtil.drawBevelBox(g, x, boxY, span, this.game.font.getGlyphHeight() + 5, this.lineSpacing);
            }

            int textY = boxY + this.lineSpacing;
            // x is recomputed without the padding, so the text starts about 5 px inside the box.
            x = this.screenWidth / 2 - this.game.font.measureText("\u97F3\u6A02\u958B\u555F?\u958B/\u95DC") / 2;
            String label = "\u97F3\u6A02\u958B\u555F?";
            GameState.drawText(this.game.font, g, label, x, textY, -1426063361, 9257772);
            // span is reused as the x where the answer text begins, directly after the question.
            span = x + this.game.font.measureText(label);
            // The '/' is drawn with whichever answer is not chosen. Either way the two pieces
            // together cover the full answer string measured above.
            if (this.yesSelected) {
                GameState.drawText(this.game.font, g, "\u662F", span, textY, -1426128896, 9257772);
                GameState.drawText(this.game.font, g, "/\u5426", span + this.game.font.measureText("\u662F"), textY, -1426063361, 9257772);
            }
            else {
                GameState.drawText(this.game.font, g, "\u662F/", span, textY, -1426063361, 9257772);
                GameState.drawText(this.game.font, g, "\u5426", span + this.game.font.measureText("\u662F/"), textY, -1426128896, 9257772);
            }
        }
    }

    /**
     * visible is left unchanged, but with active false nothing is drawn until start or show runs
     * again.
     */
    public final void reset() {
        this.accepted = false;
        this.active = false;
        this.yesSelected = false;
    }

    public final void setGame(GameState game) {
        this.game = game;
    }
}
