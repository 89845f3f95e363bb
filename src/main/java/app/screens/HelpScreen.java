/*
 * Shows scrollable help text. The constructor holds 21 fixed lines and derives a scroll-bar step
 * from that count. onKeyPressed moves the text 20 px per key and moves a marker sprite along with
 * it. paint draws a black background, a header sprite, the lines, the marker and a bottom soft-key
 * strip. Key code -7 sets the flag that isFinished returns. start must run before paint, since it
 * configures both sprites and fixes the 240x290 size. dispose releases and nulls both sprites, so
 * no paint or key call may follow it.
 */
package app.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.sprite.ImageBank;
import app.sprite.Sprite;

public final class HelpScreen {
    private Sprite topMenu;
    private Sprite bottomMenu;
    private String[] lines;

    private boolean finished;
    private int screenWidth;
    private int lineY;
    private int textY;
    private int scrollOffset;
    private int scrollPosition;
    private int scrollStep;

    public HelpScreen() {
        super();
        this.finished = false;
        this.lines = new String[]{"\u6e38\u620f\u63cf\u8ff0\uff1a", "\u56fd\u4ea7\u60c5\u666f\u7c7b\u6e38\u620f\u4e0d\u706d\u7684", "\u795e\u8bdd\u300a\u4ed9\u5251\u5947\u4fa0\u4f20\u300b\uff0c", "\u8ba9\u4f60\u91cd\u6e29\u5f53\u5e74\u7684\u611f\u52a8\u548c", "\u6fc0\u60c5\u3002", "  ", "\u6e38\u620f\u89c4\u5219\uff1a", "\u6839\u636e\u5267\u60c5\uff0c\u5b8c\u6210\u4efb\u52a1\uff0c", "\u6218\u80dc\u602a\u7269", "  ", "\u64cd\u4f5c\u6307\u5357\uff1a", "\u5411\u53f3\u4e0a\u79fb\u52a8       \u4e0a", "\u5411\u5de6\u4e0a\u79fb\u52a8       \u5de6", "\u5411\u5de6\u4e0b\u79fb\u52a8       \u4e0b", "\u5411\u53f3\u4e0b\u79fb\u52a8       \u53f3", "\u83dc\u5355           \u5de6\u8f6f\u952e", "\u4e0a\u79fb\u83dc\u5355\u9009\u62e9    \u4e0a", "\u4e0b\u79fb\u83dc\u5355\u9009\u62e9    \u4e0b", "\u8fd4\u56de/\u9000\u51fa      \u53f3\u8f6f\u952e", "\u786e\u8ba4          \u5de6\u8f6f\u952e/\u4e2d\u952e", "\u5bf9\u8bdd            *"};

        this.textY = 0;
        this.scrollOffset = 0;
        this.scrollPosition = 26;
        // With 21 lines this is -(-420 + 180) / 20 = 12. Each key press therefore moves the marker
        // by 160 / 12 = 13 px.
        this.scrollStep = -(-20 * this.lines.length + 180) / 20;
        this.topMenu = new Sprite();
        this.bottomMenu = new Sprite();
    }

    public final void start(Font font, ImageBank images, int width, int unused, int mode) {
        this.screenWidth = 240;
        this.lineY = 290;
        this.finished = false;
        this.topMenu.configureFrame(images, 2, 176, 200, null);
        this.topMenu.reset();
        this.bottomMenu.configureFrame(images, 11, 26, 21, null);
        this.bottomMenu.reset();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void onKeyPressed(int key) {
        // Codes 50, 1, 52 and 2 scroll back only while the offset is below zero, so the first line
        // never moves below its rest position.
        if (key == 50 || key == 1 || key == 52 || key == 2) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += 20;
                this.scrollPosition -= 160 / this.scrollStep;
            }
        }
        else if (key == 56 || key == 6 || key == 54 || key == 5) {
            // The lower limit is -20 * 21 + 180 = -240, which allows 12 steps down. Over those
            // steps the marker travels from y 26 to 26 + 12 * 13 = 182.
            if (this.scrollOffset > -20 * this.lines.length + 180) {
                this.scrollOffset -= 20;
                this.scrollPosition += 160 / this.scrollStep;
            }
        }
        else if (key == -7) {
            this.finished = true;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.screenWidth, this.lineY);
        this.topMenu.paint(g);
        g.setFont(Font.getFont(0, 1, 16));
        g.setColor(16776960);
        int i;
        // textY accumulates 20 per line during this loop, so line i is drawn at 20 * i +
        // scrollOffset.
        for (i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], 10, this.textY + this.scrollOffset, 20);
            this.textY += 20;
        }

        this.bottomMenu.position.setPosition(this.screenWidth - 15, this.scrollPosition);
        this.bottomMenu.paint(g);
        g.setColor(0);
        // This black strip covers the rows from lineY - 20 down, hiding any text that has scrolled
        // under the soft-key labels.
        g.fillRect(0, this.lineY - 20, this.screenWidth, this.lineY);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 0, 16));
        g.drawString("\u4E0A/\u4E0A\u7FFB \u4E0B/\u4E0B\u7FFB", 0, this.lineY, 36);
        g.drawString("\u8FD4\u56DE", this.screenWidth, this.lineY, 40);
        // Resetting here lets the next paint start from the top. Without it, every frame would
        // draw the lines another 420 px lower.
        this.textY = 0;
    }

    public final void layout() {
        // Puts the header sprite at (120, 195) once start has set the 240x290 size.
        this.topMenu.position.setPosition(this.screenWidth / 2, this.lineY / 2 + 50);
    }

    public final void dispose() {
        this.topMenu.release();
        this.topMenu = null;
        this.bottomMenu.release();
        this.bottomMenu = null;
    }
}
