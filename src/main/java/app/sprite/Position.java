/*
 * Tracks a point plus a derived left edge and top edge, along with a kind, a phase and a start
 * time that reset together. Each setter for x or y recomputes left and top, and Sprite reads them,
 * and a parent's left and height, to place drawings.
 */
package app.sprite;

public final class Position {
    public byte phase;
    public long startTime = 0;
    private byte kind;
    private int size;
    private int pad;
    private int offsetX = 0;
    private int offsetY = 0;
    private int anchorX = 0;
    private int anchorY = 0;
    private int x;
    private int y;
    private int left;
    private int top;
    private int bias;
    public Position parent = null;

    public final byte getKind() {
        return kind;
    }

    public final int getTop() {
        return top;
    }

    public final int getLeft() {
        return left;
    }

    public final int getHeight() {
        // Sprite subtracts this value from a child's y when the child has this Position as its
        // parent.
        return top - pad;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }

    public final boolean setup(int size, int pad, Position parent) {
        this.size = size;
        this.pad = pad;
        this.parent = parent;
        reset();
        return true;
    }

    public final void reset() {
        setKind((byte) 0);
        phase = 0;
        startTime = 0;
    }

    private void recalc() {
        // left is x minus half the size: with x 100 and size 20, left is 90.
        left = x - (size >> 1);
        top = y - bias;
    }

    public final void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }

    public final void setAnchor(int ax, int ay) {
        anchorX = ax;
        anchorY = ay;
    }

    public final boolean setKind(byte kind) {
        // A change is accepted when the new kind differs or the current kind is 0, so setKind(0)
        // on a fresh Position still returns true and resets phase and startTime.
        if (this.kind == 0 || this.kind != kind) {
            this.kind = kind;
            startTime = 0;
            phase = 0;
            return true;
        }
        return false;
    }

    public final void setY(int y) {
        this.y = y;
        recalc();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        recalc();
    }

    public final void setX(int x) {
        this.x = x;
        recalc();
    }
}
