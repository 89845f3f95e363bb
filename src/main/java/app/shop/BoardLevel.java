/*
 * Loads one board from a packed byte stream and draws it isometrically with the frames of a
 * PngFrameSet. load must run first: it fills the tile grid, markers, the unit, type and action
 * tables and the '|'-separated text, and sets the static level id and text renderer that drawEvent
 * reads. sprites must also be set before any drawing. render gives a one-off picture centred on
 * the board, while drawEvent redraws the map around viewRow and viewCol into GameCanvas's back
 * buffer, puts the hero on top, covers it again with markers in front, then shows the dialogue,
 * message or full-screen text of the type an action targets.
 */
package app.shop;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import gamedata.GameState;

public final class BoardLevel {

    /**
     * Type tables are parallel arrays indexed by type number; typeSlotA, typeSlotB and typeSlotC
     * can be shorter than typeCount and hold values only for the first slot-count types, so index
     * them only below their own length.
     */
    public byte typeCount;
    public byte typeArgs[];
    public byte typeSlotA[];
    public byte typeSlotB[];
    public byte typeSlotC[];
    public byte typeKinds[];
    /**
     * Unit tables follow the same layout as the type tables, with unitHints, unitExtras and
     * unitFlags sized by their own counts.
     */
    private byte unitCount;
    public byte unitArgs[];
    public byte unitHints[];
    public byte unitExtras[];
    public byte unitFlags[];
    public byte unitKinds[];
    /**
     * For each action, the type numbers it targets and its operand bytes; drawEvent looks up
     * actionTargets[event][action] in typeKinds.
     */
    public byte actionTargets[][];
    public byte actionOperands[][];
    public byte actionCount;
    public byte actionKinds[];
    /**
     * Parallel marker arrays; a marker is drawn only while its markerActive value is above zero,
     * using markerTypes as its frame index.
     */
    public byte markerCount;
    public byte markerTypes[];
    public byte markerActive[];
    public byte markerRows[];
    public byte markerCols[];
    /**
     * Every segment back to back, separators included; segment k is text.substring(textStarts[k],
     * textEnds[k] + 1), both bounds inclusive.
     */
    public String text;
    private byte segmentCount;
    public short textEnds[];
    public short textStarts[];
    private static GameState textRenderer;
    /**
     * Row i lists marker types that drawEvent never redraws over the hero when levelId equals
     * levelIds[i]; zero entries match nothing. Example: level 3 sits at index 2, so types 85 and
     * 96 are left out.
     */
    private int tileRules[][];
    private int levelIds[] = {
        2, 4, 3, 0, 5
    };
    public byte cols;
    public byte rows;
    /**
     * Static, so the last load call sets it for every instance.
     */
    private static int levelId;
    /**
     * Tile codes 0 to 15, one nibble each; the low three bits pick the frame, 7 in those bits
     * leaves the cell empty, and only codes below 7 are walkable.
     */
    public byte tiles[][];
    public PngFrameSet sprites;
    /**
     * The cell drawEvent puts at its map origin; nothing here sets it.
     */
    public byte viewRow;
    public byte viewCol;

    public BoardLevel() {
        tileRules = new int[5][5];
    }

    /**
     * The board's centre cell lands at (125, 189); the shift binds after the subtraction, so one
     * row down moves 16 right and 8 down, one column right moves 16 left and 8 down. Example: rows
     * 10 and cols 6 give centre (5, 3), so cell (6, 3) is drawn at (141, 197). Markers follow all
     * tiles so they cover them.
     */
    public final Image render() {
        Image image = Image.createImage(240, 290);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 290);
        int centerRow = rows / 2;
        int centerCol = cols / 2;
        for (byte row = 0; row < rows; row++) {
            for (byte col = 0; col < cols; col++) {
                if ((tiles[row][col] & 7) != 7) {
                    sprites.draw(g, tiles[row][col] & 7, 125 + (row - centerRow << 4) - (col - centerCol << 4), 189 + (row - centerRow << 3) + (col - centerCol << 3));
                }
            }
        }
        for (byte i = 0; i < markerCount; i++) {
            if (markerActive[i] > 0) {
                sprites.draw(g, markerTypes[i], 125 + (markerRows[i] - centerRow << 4) - (markerCols[i] - centerCol << 4), 189 + (markerRows[i] - centerRow << 3) + (markerCols[i] - centerCol << 3));
            }
        }
        return image;
    }

    /**
     * Sections are read in a fixed order: size, packed tiles, markers, units, types, actions,
     * text. Count bytes are signed, so a value above 127 makes the array allocation throw.
     * tileRules is rewritten on every call.
     */
    public final void load(InputStream stream, int level, byte direction, GameState view) throws IOException {
        byte row, col, unit;
        int i, marker_idx;
        textRenderer = view;
        BoardLevel.levelId = level;
        tileRules[0][0] = 13;
        tileRules[0][1] = 95;
        tileRules[1][0] = 13;
        tileRules[1][1] = 95;
        tileRules[2][0] = 85;
        tileRules[2][1] = 96;
        tileRules[3][0] = 40;
        tileRules[3][1] = 44;
        tileRules[3][2] = 45;
        tileRules[3][3] = 52;
        tileRules[4][0] = 40;
        tileRules[4][1] = 44;
        tileRules[4][2] = 45;
        tileRules[4][3] = 52;
        DataInputStream in = new DataInputStream(stream);
        rows = in.readByte();
        cols = in.readByte();
        // A zero first byte means a three-byte size header: the second byte becomes rows and the
        // third cols.
        if (rows == 0) {
            byte temp = in.readByte();
            rows = cols;
            cols = temp;
        }
        tiles = new byte[rows][cols];
        // Rounded up: a 3x3 board has 9 tiles in 5 bytes, and the last low nibble goes unused.
        byte packed[] = new byte[(rows * cols + 1 >> 1)];
        in.readFully(packed);
        // two tiles per byte, high nibble first, column by column
        i = 0;
        boolean high_nibble = true;
        for (col = 0; col < cols; col++) {
            for (row = 0; row < rows; row++) {
                if (high_nibble) {
                    tiles[row][col] = (byte) (packed[i] >>> 4 & 0xf);
                }
                else {
                    tiles[row][col] = (byte) (packed[i] & 0xf);
                }
                high_nibble = !high_nibble;
                // The byte index advances only after its low nibble has been used.
                if (high_nibble) {
                    i++;
                }
            }
        }

        markerCount = in.readByte();
        markerRows = new byte[markerCount];
        markerCols = new byte[markerCount];
        markerTypes = new byte[markerCount];
        markerActive = new byte[markerCount];
        for (marker_idx = 0; marker_idx < markerCount; marker_idx++) {
            markerRows[marker_idx] = in.readByte();
            markerCols[marker_idx] = in.readByte();
            markerTypes[marker_idx] = in.readByte();
            markerActive[marker_idx] = in.readByte();
        }

        // A unit record is a kind byte, an argument byte unless the kind is 1, then a hint, extra
        // and flag byte only while the unit index is below that table's count. Example: with 3
        // units and hintCount 1, only unit 0 carries a hint byte.
        unitCount = in.readByte();
        byte hintCount = in.readByte();
        byte extraCount = in.readByte();
        byte flagCount = in.readByte();
        unitKinds = new byte[unitCount];
        unitArgs = new byte[unitCount];
        unitHints = new byte[hintCount];
        unitExtras = new byte[extraCount];
        unitFlags = new byte[flagCount];
        for (unit = 0; unit < unitCount; unit++) {
            unitKinds[unit] = in.readByte();
            if (unitKinds[unit] != 1) {
                unitArgs[unit] = in.readByte();
            }
            if (unit < hintCount) {
                unitHints[unit] = in.readByte();
            }
            if (unit < extraCount) {
                unitExtras[unit] = in.readByte();
            }
            if (unit < flagCount) {
                unitFlags[unit] = in.readByte();
            }
        }

        // Type records use the unit layout, except the argument byte is also absent for kind 16.
        typeCount = in.readByte();
        byte slotACount = in.readByte();
        byte slotBCount = in.readByte();
        byte slotCCount = in.readByte();
        typeKinds = new byte[typeCount];
        typeArgs = new byte[typeCount];
        typeSlotA = new byte[slotACount];
        typeSlotB = new byte[slotBCount];
        typeSlotC = new byte[slotCCount];
        for (byte type_idx = 0; type_idx < typeCount; type_idx++) {
            typeKinds[type_idx] = in.readByte();
            if (typeKinds[type_idx] != 1 && typeKinds[type_idx] != 16) {
                typeArgs[type_idx] = in.readByte();
            }
            if (type_idx < slotACount) {
                typeSlotA[type_idx] = in.readByte();
            }
            if (type_idx < slotBCount) {
                typeSlotB[type_idx] = in.readByte();
            }
            if (type_idx < slotCCount) {
                typeSlotC[type_idx] = in.readByte();
            }
        }

        // An action record is a kind byte, an operand count and its operands, then a target count
        // and its targets.
        actionCount = in.readByte();
        actionTargets = new byte[actionCount][];
        actionOperands = new byte[actionCount][];
        actionKinds = new byte[actionCount];
        for (byte action_idx = 0; action_idx < actionCount; action_idx++) {
            System.out.print("\nindex " + action_idx);
            actionKinds[action_idx] = in.readByte();
            byte operandN = in.readByte();
            actionOperands[action_idx] = new byte[operandN];
            for (byte j = 0; j < operandN; j++) {
                actionOperands[action_idx][j] = in.readByte();
            }
            byte targetN = in.readByte();
            actionTargets[action_idx] = new byte[targetN];
            for (byte j = 0; j < targetN; j++) {
                actionTargets[action_idx][j] = in.readByte();
            }
        }

        segmentCount = in.readByte();
        // The text length in bytes, as a 16-bit big-endian value.
        int n = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
        // One slot per segment plus one, so the text may hold at most segmentCount '|' characters.
        textStarts = new short[segmentCount + 1];
        textEnds = new short[segmentCount + 1];
        byte textBytes[] = new byte[n];
        in.readFully(textBytes);
        StringBuffer sb = new StringBuffer();

        for (int j = 0; j < n; j += 2) {
            // Each byte pair is one big-endian UTF-16 code unit; the high byte's sign bits fall
            // away in the char cast, so 0x00, 0x41 gives 'A'.
            sb.append((char) ((textBytes[j] << 8) + (textBytes[j + 1] & 0xff)));
        }
        text = new String(sb);
        // segments are separated by '|'
        byte m = 0;
        short prev = -1;
        // Example: "ab|cd" is 10 bytes and 5 chars; the '|' at 2 gives segment 0 = 0..1 and the
        // lines after the loop give segment 1 = 3..4. Two adjacent '|' give an end one below the
        // start, an empty segment.
        for (short k = 0; k < (n >> 1); k++) {
            if (sb.charAt(k) == '|') {
                textStarts[m] = (short) (prev + 1);
                textEnds[m] = (short) (k - 1);
                m++;
                prev = k;
            }
        }
        // The last segment runs from after the final '|', or from 0 when there is none, to the
        // last character.
        textStarts[m] = (short) (prev + 1);
        textEnds[m] = (short) ((n >> 1) - 1);
    }

    /**
     * event_idx -1 redraws only map and hero and returns; otherwise the target type is
     * actionTargets[event_idx][action_idx], and kind 8 skips the map because that case blanks the
     * screen itself. load must have run, since this reads the static levelId, textRenderer and
     * tileRules.
     */
    public final void drawEvent(String name, byte event_idx, byte action_idx, byte page, Graphics gfx, int direction, int source_row, int source_col) {
        byte target;
        if (event_idx == -1 || typeKinds[target = actionTargets[event_idx][action_idx]] != 8) {
            int x, y;
            int map_x, map_y, src_row, src_col, dir;
            Graphics g;
            g = gfx;
            dir = direction;
            src_row = source_row;
            src_col = source_col;

            // When the source equals GameCanvas's stored view cell the origin is (105, 129);
            // otherwise it is shifted by dir (1: -8,-4; 3: 8,-4; 5: 8,4; 7: -8,4; others none) and
            // the stored cell becomes the source, so a second call for the same cell draws without
            // the shift.
            if (GameCanvas.viewX == src_row && GameCanvas.viewY == src_col) {
                map_x = 105;
                map_y = 129;
            }
            else {
                x = 0;
                if (dir == 1 || dir == 7) {
                    x = -8;
                }
                if (dir == 3 || dir == 5) {
                    x = 8;
                }
                y = 0;
                if (dir == 1 || dir == 3) {
                    y = -4;
                }
                if (dir == 7 || dir == 5) {
                    y = 4;
                }
                map_x = 105 + x;
                map_y = 129 + y;
                GameCanvas.viewX = (byte) src_row;
                GameCanvas.viewY = (byte) src_col;
            }

            Image buffer = GameCanvas.backBuffer;
            Graphics bg = buffer.getGraphics();
            // Anchor 20 is TOP|LEFT; the fade image is the background under the map.
            bg.drawImage(GameCanvas.fadeImage, 0, 0, 20);
            // Tiles and markers use render's projection, but relative to viewRow/viewCol and the
            // shifted origin.
            for (byte row = 0; row < rows; row++) {
                for (byte col = 0; col < cols; col++) {
                    if ((tiles[row][col] & 7) != 7) {
                        sprites.draw(bg, tiles[row][col] & 7, map_x + (row - viewRow << 4) - (col - viewCol << 4), map_y + (row - viewRow << 3) + (col - viewCol << 3));
                    }
                }
            }

            for (byte m = 0; m < markerCount; m++) {
                if (markerActive[m] > 0) {
                    sprites.draw(bg, markerTypes[m], map_x + (markerRows[m] - viewRow << 4) - (markerCols[m] - viewCol << 4), map_y + (markerRows[m] - viewRow << 3) + (markerCols[m] - viewCol << 3));
                }
            }

            // The hero is drawn only for a source cell on the board and a dir below 8, with dir as
            // its frame; its position uses the fixed 105/129 origin, not the shifted one.
            if (src_row >= 0 && src_col >= 0 && src_row < rows && src_col < cols && dir < 8) {
                GameCanvas.heroFrames.draw(bg, dir, 105 + (src_row - viewRow << 4) - (src_col - viewCol << 4), 129 + (src_row - viewRow << 3) + (src_col - viewCol << 3));

                // For a source at the view cell this clip equals the hero box tested below
                // (109..128, 111..141), so markers are redrawn only over the hero.
                bg.setClip(109, 111, 20, 31);

                // redraw markers that overlap the figure so they cover it
                boolean flag = false;
                for (byte n = 0; n < markerCount; n++) {
                    flag = false;
                    int i = 0;

                    // The exclusion row is the one at levelId's position in levelIds.
                    for (i = 0; i < levelIds.length; i++) {
                        if (levelIds[i] == levelId) {
                            for (int j = 0; j < tileRules.length; j++) {
                                if (tileRules[i][j] != 0 && markerTypes[n] == tileRules[i][j]) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) {
                                break;
                            }
                        }
                    }
                    // A marker is redrawn when it is not excluded, is active, lies at or beyond
                    // the source or stored view cell in both row and column, so it sits in front
                    // in this projection, is on neither cell itself, and its frame box meets the
                    // hero box.
                    if (!flag && markerActive[n] > 0 && (src_row <= markerRows[n] && src_col <= markerCols[n] || GameCanvas.viewX <= markerRows[n] && GameCanvas.viewY <= markerCols[n]) && (src_row != markerRows[n] || src_col != markerCols[n]) && (GameCanvas.viewX != markerRows[n] || GameCanvas.viewY != markerCols[n])) {
                        boolean intersects = sprites.intersects(markerTypes[n], map_x + (markerRows[n] - viewRow << 4) - (markerCols[n] - viewCol << 4), map_y + (markerRows[n] - viewRow << 3) + (markerCols[n] - viewCol << 3), 109 + (src_row - viewRow << 4) - (src_col - viewCol << 4), 111 + (src_row - viewRow << 3) + (src_col - viewCol << 3), 128 + (src_row - viewRow << 4) - (src_col - viewCol << 4), 141 + (src_row - viewRow << 3) + (src_col - viewCol << 3));

                        if (intersects) {
                            sprites.draw(bg, markerTypes[n], map_x + (markerRows[n] - viewRow << 4) - (markerCols[n] - viewCol << 4), map_y + (markerRows[n] - viewRow << 3) + (markerCols[n] - viewCol << 3));
                        }
                    }
                }
                // The full clip is restored before the buffer is copied out.
                bg.setClip(0, 0, 240, 290);
            }
            g.drawImage(buffer, 0, 0, 20);
        }
        if (event_idx == -1) {
            return;
        }
        target = actionTargets[event_idx][action_idx];
        switch (typeKinds[target]) {
            case 6:
                // Dialogue: the segment index comes from typeSlotA, and a typeArgs of 1 prefixes
                // the name and '：'.
                byte textIndex = typeSlotA[target];
                String src = text.substring(textStarts[textIndex], textEnds[textIndex] + 1);
                if (typeArgs[target] == 1) {
                    src = new StringBuffer(src).insert(0, new StringBuffer().append(name).append("：").toString()).toString();
                }
                Graphics g = gfx;
                GameCanvas.drawPanel(g, 1, 231, 238, 288, true);
                // A page is two lines of charWidth characters; the shift binds last, so base =
                // page * charWidth * 2. Example: charWidth 10 and page 1 show characters 20..39,
                // cut at the end; a page starting past the end makes substring throw.
                int base = page * GameCanvas.charWidth << 1;
                String line1 = src.substring(base, base + (GameCanvas.charWidth << 1) < src.length() ? base + (GameCanvas.charWidth << 1) : src.length());
                if (line1.length() <= GameCanvas.charWidth) {
                    GameState.drawText(textRenderer.font, g, line1, (240 - GameCanvas.charWidth * textRenderer.font.measureText("中") >> 1) - 5, (60 - 2 * textRenderer.font.getGlyphHeight() - (textRenderer.font.getGlyphHeight() >> 2) >> 1) + 230, -1426063361, 9257772);
                }
                else {
                    GameState.drawText(textRenderer.font, g, line1.substring(0, GameCanvas.charWidth), (240 - GameCanvas.charWidth * textRenderer.font.measureText("中") >> 1) - 5, (60 - 2 * textRenderer.font.getGlyphHeight() - (textRenderer.font.getGlyphHeight() >> 2) >> 1) + 230, -1426063361, 9257772);
                    GameState.drawText(textRenderer.font, g, line1.substring(GameCanvas.charWidth, line1.length()), (240 - GameCanvas.charWidth * textRenderer.font.measureText("中") >> 1) - 5, (60 - 2 * textRenderer.font.getGlyphHeight() - (textRenderer.font.getGlyphHeight() >> 2) >> 1) + 230 + textRenderer.font.getGlyphHeight() + (textRenderer.font.getGlyphHeight() >> 2), -1426063361, 9257772);
                }
                // On page 0 the prefix through '：' is drawn again in a second colour; with no '：'
                // indexOf gives -1 and an empty string is drawn.
                if (page == 0) {
                    GameState.drawText(textRenderer.font, g, line1.substring(0, line1.indexOf("：") + 1), (240 - GameCanvas.charWidth * textRenderer.font.measureText("中") >> 1) - 5, (60 - 2 * textRenderer.font.getGlyphHeight() - (textRenderer.font.getGlyphHeight() >> 2) >> 1) + 230, -1426079134, 9257772);
                }
                return;
            case 7:
                // Kind 7 takes its segment index from typeArgs and hands the text to
                // GameCanvas.drawMessage.
                byte idx2 = typeArgs[target];
                GameCanvas.drawMessage(gfx, text.substring(textStarts[idx2], textEnds[idx2] + 1));
                return;
            case 8:
                // Kind 8 blanks the screen and centres its segment, chosen by typeArgs, around
                // (120, 145).
                byte idx3 = typeArgs[target];
                String s = text.substring(textStarts[idx3], textEnds[idx3] + 1);
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 290);
                int x = textRenderer.font.measureText(s);
                GameState.drawText(textRenderer.font, gfx, s, 120 - (x >> 1), 145, -1426063361, 9257772);
                // Text that starts with '第' and has '章' at index 2 is drawn again at the same
                // place in other colours.
                if (s.indexOf("第") == 0 && s.indexOf("章") == 2) {
                    GameState.drawText(textRenderer.font, gfx, s, 120 - (x >> 1), 145, 0xffffff, 2710409);
                }
                return;
        }
    }

    /**
     * Off-board cells and codes 7 to 15 are blocked; codes 8 to 14 still draw as frame code & 7,
     * so code 9 shows frame 1 but cannot be walked.
     */
    public final boolean isWalkable(int row, int col) {
        if (row < 0 || col < 0 || row >= rows || col >= cols) {
            return false;
        }
        if (tiles[row][col] < 7) {
            return true;
        }
        return false;
    }
}
