/*
 * Holds one Position, which initialize sets up with a size of 240 and a pad of 290 and with itself
 * as its parent; the width and height arguments are not used.
 */
package app.sprite;

public final class Viewport {
    public Position position = null;

    public Viewport() {
        position = new Position();
    }

    public final boolean initialize(int width, int height) {
        position.setup(240, 290, position);
        return true;
    }
}
