/*
 * Registers sprites by slot and type, then gathers the currently visible ones into a separate
 * array. allocate must run first, since it creates the arrays and clears the counts that add and
 * collectActive rely on.
 */
package app.sprite;

public final class SpriteList {
    private Sprite allSprites[];
    private Sprite activeSprites[];
    private int activeIndex[];
    private int slotInfo[][];
    private int count;
    private int reserved;
    private int capacity = 0;
    private int activeCount;

    public final void add(int slot, int type, Sprite sprite) {
        // Each slot row is {slot, flag, type}, with the flag starting at 0. The sprite is stored
        // under its type, so adding a second sprite with the same type replaces the first.
        slotInfo[slot][0] = slot;
        slotInfo[slot][1] = 0;
        slotInfo[slot][2] = type;
        allSprites[type] = sprite;
        count++;
    }

    public final void collectActive() {
        activeCount = 0;
        // Only slots 0 to count - 1 are scanned, so slots must be added in order starting at 0.
        // activeCount ends up as the number of visible sprites whose flag is 0.
        for (int i = 0; i < count; i++) {
            if (slotInfo[i][1] == 0 && allSprites[slotInfo[i][2]].isVisible()) {
                activeSprites[activeCount] = allSprites[slotInfo[i][2]];
                activeCount++;
            }
        }

        activeIndex = new int[activeCount];
    }

    public final boolean allocate(int n) {
        capacity = n;
        allSprites = new Sprite[capacity];
        slotInfo = new int[capacity][3];
        activeSprites = new Sprite[capacity];
        count = 0;
        reserved = 0;
        return true;
    }
}
