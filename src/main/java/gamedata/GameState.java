/*
 * Holds the mutable game session shared by the canvas, the scene manager and the screens: fade and
 * run flags, three typed slots, capacity-bounded equipment, inventory and story-item lists, and
 * the loaded images, font and music. Each list is a set of parallel arrays with a live count. Add
 * methods merge a duplicate by bumping a per-entry count. Remove methods decrement that count and
 * shift later entries left once it reaches zero. Construction also builds a MusicPlayer and a
 * ResourceIndex and loads /Res.ini immediately.
 */
package gamedata;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.font.BitmapFont;
import system.GameCanvas;
import system.MusicPlayer;

public final class GameState
{
    public BitmapFont font;
    public Image titleImage;
    public Image weaponIcon;
    public Image armorIcon;
    public Image accessoryIcon;
    public GameCanvas canvas;
    public MusicPlayer music;
    public String[] slotNames;
    public int[] slotTypes;
    public int[] slotValues;
    /**
     * Rows of equipmentNames match equipmentData by index; column 0 is the name used for merging
     * and column 1 the extra text.
     */
    public String[][] equipmentNames;
    /**
     * Columns of equipmentData: 0 holds the copy count, 1 the id, 2 the quantity, and 3 is zeroed
     * when a row is added.
     */
    public int[][] equipmentData;
    public int equipmentCount;
    /**
     * inventoryData columns: 0 copy count, 1 id, 2 quantity. Rows at or past inventoryCount hold
     * leftovers and must be ignored.
     */
    public String[][] inventoryNames;
    public int[][] inventoryData;
    public int inventoryCount;
    /**
     * Story items use three parallel arrays of 10, indexed together and bounded by storyItemCount.
     */
    public String[] storyItemNames;
    public int[] storyItemIds;
    public int[] storyItemCounts;
    public int storyItemCount;
    public int frameCounter;
    /**
     * GameCanvas.paint reads fadeWhite and fadeBlack and fills the whole screen in that colour on
     * every frame while either is set.
     */
    public boolean fadeWhite;
    public boolean fadeBlack;
    public boolean running;
    /**
     * pendingAction and selectedIndex are -1 at construction and after reset.
     */
    public int pendingAction;
    public String masterName;
    public String saveGameName;
    public Random random;
    public ResourceIndex resources;
    public int selectedIndex;

    /**
     * Building a GameState reads /Res.ini through ResourceIndex.load, so a non-numeric stat field
     * there throws NumberFormatException out of this constructor.
     */
    public GameState() {
        this.titleImage = null;
        this.weaponIcon = null;
        this.armorIcon = null;
        this.accessoryIcon = null;
        this.music = null;
        this.running = false;
        this.fadeBlack = false;
        this.fadeWhite = false;
        this.frameCounter = 0;
        this.pendingAction = -1;
        this.selectedIndex = -1;
        this.random = new Random();
        this.slotNames = new String[3];
        this.slotTypes = new int[3];
        this.slotValues = new int[3];
        this.equipmentNames = new String[50][3];
        this.equipmentCount = 0;
        this.equipmentData = new int[50][5];
        this.inventoryNames = new String[50][3];
        this.inventoryCount = 0;
        this.inventoryData = new int[50][4];
        this.storyItemNames = new String[10];
        this.storyItemIds = new int[10];
        this.storyItemCounts = new int[10];
        this.storyItemCount = 0;
        this.music = new MusicPlayer();
        this.resources = new ResourceIndex();
        this.resources.load();
        this.fadeWhite = false;
        this.fadeBlack = false;
        this.running = false;
        this.inventoryCount = 0;
        // Slots start empty with type and value 0, unlike clearSlots, which sets them to -1.
        for (int i = 0; i < 3; ++i) {
            this.slotNames[i] = "";
            this.slotTypes[i] = 0;
            this.slotValues[i] = 0;
        }
    }

    /**
     * The boolean handed to BitmapFont is false only when lineHeight is 0 and true otherwise;
     * lineHeight itself is forwarded unchanged either way.
     */
    public static void drawText(final BitmapFont font, final Graphics g, final String text, final int x, final int y, final int align, final int lineHeight) {
        if (lineHeight == 0) {
            font.drawText(g, text, x, y, align, false, lineHeight);
        }
        else {
            font.drawText(g, text, x, y, align, true, lineHeight);
        }
    }

    public final void clearSlots() {
        for (int i = 0; i < 3; ++i) {
            this.slotNames[i] = "";
            this.slotTypes[i] = -1;
            this.slotValues[i] = -1;
        }
    }

    /**
     * Decrements the count of the first entry with this id, and removes the entry only when that
     * count reaches zero. Example: ids {5,7,9} with counts {1,2,1}; removing 5 leaves ids {7,9}
     * with counts {2,1}, while removing 7 instead only lowers its count to 1. An unknown id
     * changes nothing.
     */
    public final void removeStoryItem(final int id) {
        int removeIndex = -1;
        for (int i = 0; i < this.storyItemCount; ++i) {
            if (id == this.storyItemIds[i]) {
                --this.storyItemCounts[i];
                if (this.storyItemCounts[i] == 0) {
                    removeIndex = i;
                }
                break;
            }
        }
        if (removeIndex != -1) {
            // The old last slot keeps a copy of its entry, so storyItemCount alone marks the live
            // range.
            for (int j = removeIndex; j < this.storyItemCount - 1; ++j) {
                this.storyItemNames[j] = this.storyItemNames[j + 1];
                this.storyItemIds[j] = this.storyItemIds[j + 1];
                this.storyItemCounts[j] = this.storyItemCounts[j + 1];
            }
            --this.storyItemCount;
        }
    }

    /**
     * A repeated id only bumps its count and ignores the new name. A new id is appended, so
     * distinct ids must stay within the 10 array slots.
     */
    public final void addStoryItem(final String name, final int id) {
        for (int i = 0; i < this.storyItemCount; ++i) {
            if (id == this.storyItemIds[i]) {
                ++this.storyItemCounts[i];
                return;
            }
        }
        this.storyItemNames[this.storyItemCount] = name;
        this.storyItemIds[this.storyItemCount] = id;
        this.storyItemCounts[this.storyItemCount] = 1;
        ++this.storyItemCount;
    }

    /**
     * Entries are matched by name. A repeat only increments column 0 and drops the given id,
     * quantity and extra. A new name starts with count 1, and distinct names must fit in the 50
     * rows.
     */
    public final void addInventoryItem(final int id, final int quantity, final String name, final String extra) {
        for (int i = 0; i < this.inventoryCount; ++i) {
            if (this.inventoryNames[i][0].equals(name)) {
                ++this.inventoryData[i][0];
                return;
            }
        }
        this.inventoryNames[this.inventoryCount][0] = name;
        this.inventoryNames[this.inventoryCount][1] = extra;
        this.inventoryData[this.inventoryCount][0] = 1;
        this.inventoryData[this.inventoryCount][1] = id;
        this.inventoryData[this.inventoryCount][2] = quantity;
        ++this.inventoryCount;
    }

    /**
     * Follows the same merge-by-name rule as addInventoryItem, and also sets column 3 of a new row
     * to 0.
     */
    public final void addEquipment(final int id, final int quantity, final String name, final String extra) {
        for (int i = 0; i < this.equipmentCount; ++i) {
            if (this.equipmentNames[i][0].equals(name)) {
                ++this.equipmentData[i][0];
                return;
            }
        }
        this.equipmentNames[this.equipmentCount][0] = name;
        this.equipmentNames[this.equipmentCount][1] = extra;
        this.equipmentData[this.equipmentCount][0] = 1;
        this.equipmentData[this.equipmentCount][1] = id;
        this.equipmentData[this.equipmentCount][2] = quantity;
        this.equipmentData[this.equipmentCount][3] = 0;
        ++this.equipmentCount;
    }

    /**
     * Clears only the per-run flags and counters; the slots and item lists are kept.
     */
    public final void reset() {
        this.running = false;
        this.fadeBlack = false;
        this.fadeWhite = false;
        this.frameCounter = 0;
        this.pendingAction = -1;
        this.selectedIndex = -1;
    }

    /**
     * The type picks the slot: 3 goes to slot 0, 4 to slot 1, and 5, 6 or 7 share slot 2,
     * replacing what is there. Example: setSlot(6, 12, name) overwrites slot 2 and returns true.
     * Any other type returns false and writes nothing.
     */
    public final boolean setSlot(final int type, final int value, final String name) {
        if (type == 3) {
            this.slotNames[0] = name;
            this.slotTypes[0] = type;
            this.slotValues[0] = value;
        }
        else if (type == 4) {
            this.slotNames[1] = name;
            this.slotTypes[1] = type;
            this.slotValues[1] = value;
        }
        else {
            if (type != 5 && type != 6 && type != 7) {
                return false;
            }
            this.slotNames[2] = name;
            this.slotTypes[2] = type;
            this.slotValues[2] = value;
        }
        return true;
    }

    /**
     * Matches by name. When the count hits zero, the row is removed by shifting name columns 0–1
     * and data columns 0–2 left from the next row. An unknown name changes nothing.
     */
    public final void removeInventoryItem(final String name) {
        int removeIndex = -1;
        for (int i = 0; i < this.inventoryCount; ++i) {
            if (this.inventoryNames[i][0].equals(name)) {
                --this.inventoryData[i][0];
                if (this.inventoryData[i][0] == 0) {
                    removeIndex = i;
                }
                break;
            }
        }
        if (removeIndex != -1) {
            for (int j = removeIndex; j < this.inventoryCount - 1; ++j) {
                this.inventoryNames[j][0] = this.inventoryNames[j + 1][0];
                this.inventoryNames[j][1] = this.inventoryNames[j + 1][1];
                this.inventoryData[j][0] = this.inventoryData[j + 1][0];
                this.inventoryData[j][1] = this.inventoryData[j + 1][1];
                this.inventoryData[j][2] = this.inventoryData[j + 1][2];
            }
            --this.inventoryCount;
        }
    }

    /**
     * Estimates width as character count times the width of one fixed glyph, which is exact only
     * when every glyph is that wide. Example: 5 characters with a 12-pixel glyph give 60.
     */
    public static int measureText(final Font font, final String text) {
        return text.length() * font.stringWidth("\u97f3");
    }
}
