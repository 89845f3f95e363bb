/*
 * Draws one frame from an ImageBank, using a Position that holds the center x and top y of the
 * frame. The draw point is computed from the Position, moved relative to any parent Position, and
 * applied through Graphics.translate; the translation is undone after each draw. A new sprite is
 * not visible until show or reset is called.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    private int frameIndex = 0;
    private boolean visible;
    private int drawX;
    private int x;
    private int y;
    private int width;
    private int height;
    public Position position = null;

    private ImageBank imageBank = null;

    public Sprite() {
        position = new Position();
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void hide() {
        visible = false;
    }

    public final void show() {
        visible = true;
    }

    /**
     * This does the same as configure and also sets the frame index that paint uses.
     */
    public final boolean configureFrame(ImageBank bank, int frameIndex, int width, int height, Position parent) {
        position.setup(width, height, parent);
        this.width = width;
        this.height = height;
        this.imageBank = bank;
        this.frameIndex = frameIndex;
        return true;
    }

    public final boolean configure(ImageBank bank, int width, int height, Position parent) {
        position.setup(width, height, parent);
        this.width = width;
        this.height = height;
        this.imageBank = bank;
        return true;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void paintFrame(Graphics g, int frameIndex) {
        paintRegion(g, frameIndex, 1, 0);
    }

    public void paint(Graphics g) {
        paintRegion(g, frameIndex, 1, 0);
    }

    public final void paintRegion(Graphics g, int frameIndex, int count, int mirror) {
        if (false == visible) {
            return;
        }
        // With x 100, width 20, top 50 and height 30, the frame's top-left corner lands at (90,
        // 20).
        x = position.getX() - (width >> 1);
        y = position.getTop() - height;
        // The parent's left and height are subtracted, so the coordinates end up relative to the
        // parent.
        if (position.parent != null) {
            x -= position.parent.getLeft();
            y -= position.parent.getHeight();
        }
        drawX = x;
        // Drawing at 0, 0 after the translation puts the frame at the computed point. The
        // translation is undone afterwards, so the caller's origin stays unchanged.
        g.translate(drawX, y);
        // The frame is fetched unpinned, so releaseUnpinned can drop it and the next paint will
        // rebuild it.
        Image image = imageBank.getImage(frameIndex, false);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, and mirror is passed to drawRegion as its
        // transform.
        g.drawRegion(image, 0, 0, width, height, mirror, 0, 0, 20);
        g.translate(-drawX, -y);
    }

    /**
     * Uses the same placement as paintRegion but draws the whole given image, not a frame from the
     * bank.
     */
    public final void paintImage(Graphics g, Image image, int n) {
        if (false == visible) {
            return;
        }
        int ix = 0;
        int iy = position.getX() - width / 2;
        int iz = position.getTop() - height;
        if (position.parent != null) {
            iy -= position.parent.getLeft();
            iz -= position.parent.getHeight();
        }
        for (int i = 0; i < 1; i++) {
            ix = iy + i * width;
            g.translate(ix, iz);
            g.drawImage(image, 0, 0, 20);
            g.translate(-ix, -iz);
        }
    }

    /**
     * reset makes the sprite visible as well as clearing the kind, phase and start time of its
     * Position.
     */
    public void reset() {
        visible = true;
        position.reset();
    }

    public void release() {
        if (position != null) {
            position = null;
        }
    }
}
