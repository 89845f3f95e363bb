/*
 * Plays a story one line per page. start reads the /GameStory.ini resource, splits it on CRLF, and
 * adds each line to a TextScroller as a page centred on the 240x290 screen. Any key press advances
 * the scroller, and paint renders it and latches finished once the scroller reports it is done.
 */
package app.screens;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.util.ResourceReader;
import app.util.StringSplitter;
import app.util.TextScroller;
import gamedata.GameState;

public final class StoryScreen {
    private GameState game;
    private int height;

    private boolean finished = false;
    private int width;
    private TextScroller textPanel;

    public StoryScreen() {
        this.textPanel = new TextScroller();
    }

    public final void start(Font font, int screenWidth, int screenHeight, int mode, GameState gameState) {
        this.width = 240;
        this.height = 290;
        this.finished = false;
        this.textPanel.setGame(gameState);
        this.game = gameState;
        String text = "";
        ResourceReader reader = new ResourceReader();
        // If reading fails, the exception is ignored and the empty string is split instead.
        try {
            text = reader.readResource("/GameStory.ini");
        } catch (IOException e) {
        }
        String[] lines = StringSplitter.split(text, "\r\n");
        int i;
        for (i = 0; i < lines.length; ++i) {
            text = lines[i];
            // strip a leading byte order mark
            if (text.charAt(0) == 65279) {
                text = text.substring(1, text.length());
            }
            // x = 120 - width / 2 and y = 145 - glyphHeight / 2, so each line sits alone at the
            // screen centre. The measured text width is also passed on.
            this.textPanel.addPage(font, this.width / 2 - this.game.font.measureText(text) / 2, this.height / 2 - this.game.font.getGlyphHeight() / 2, 16777215, 2710409, text, this.game.font.measureText(text));
        }

        // Called after all pages are added, so the scroller starts from the first page.
        this.textPanel.reset();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void onKeyPressed(int key) {
        // Every key code advances the scroller the same way.
        this.textPanel.nextPage();
    }

    public final void paint(Graphics g) {
        this.textPanel.render(g);
        // finished is only ever set here, so it becomes true on the first paint after the scroller
        // finishes.
        if (this.textPanel.isFinished()) {
            this.finished = true;
        }
    }

    public final void stop() {
        this.textPanel.start();
    }
}
