/*
 * Holds a packed set of indexed-colour frames in one byte array and rebuilds each frame as a
 * complete PNG on demand. Byte 0 is the frame count, followed by a 12-byte entry per frame, a
 * two-byte length and a chunk shared by every frame, then frame data at offsets the entries give.
 * draw culls each frame against the 240x290 screen with intersects, then uses the Image cached by
 * loadImage when there is one and otherwise builds it on every call.
 */
package app.shop;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PngFrameSet {

    private int cacheMode;
    private Image images[];
    private byte data[];
    private static final byte PNG_HEADER[] = {
        -119, 80, 78, 71, 13, 10, 26, 10,       // PNG signature
        0, 0, 0, 13,                            // IHDR length = 13
        73, 72, 68, 82,                         // "IHDR" chunk type
        0, 0, 0, 0,                             // width (low byte patched at offset 19)
        0, 0, 0, 0,                             // height (low byte patched at offset 23)
        8,                                      // bit depth = 8
        3,                                      // color type = 3 (indexed)
        0, 0, 0                                 // compression=0, filter=0, interlace=0
    };
    private int chunkLength;
    private int screenHeight;
    private int screenWidth;
    private static final byte PNG_TRAILER[] = {
        0, 0, 0, 0,                             // IEND length = 0
        73, 69, 78, 68,                         // "IEND" chunk type
        -82, 66, 96, -126                       // CRC
    };

    /**
     * The shared chunk's length sits at 12 * count + 1, right after the last entry, and the chunk
     * follows it.
     */
    public PngFrameSet(int mode, InputStream stream, int unused1, int unused2) throws IOException {
        cacheMode = 0;
        screenWidth = 240;
        screenHeight = 290;
        data = readAll(stream);
        if (fixCount(data[0]) > 0) {
            chunkLength = data[12 * fixCount(data[0]) + 1] << 8 | data[12 * fixCount(data[0]) + 2] & 0xff;
            images = new Image[fixCount(data[0])];
        }
    }

    /**
     * Turns a signed count byte into 1..256: positives pass through, a negative byte gives its
     * unsigned value (-1 gives 128 + |1 - 128| = 255), and zero gives 256.
     */
    private static int fixCount(int byte_val) {
        if (byte_val > 0)
            return byte_val;
        int result = 128 + Math.abs(Math.abs(byte_val) - 128);
        return result;
    }

    /**
     * Caching lets draw skip rebuilding this frame; unloadImage drops it again.
     */
    public final void loadImage(int index) {
        if (cacheMode == 0)
            images[index] = buildImage(index);
    }

    // Assembles a PNG from the fixed header, the frame's entry, the shared chunk and the frame data
    private Image buildImage(int index) {
        // Entry bytes: 0 and 1 width and height, 2 and 3 the data offset, 4 and 5 the data length,
        // 6 and 7 signed draw offsets, 8 to 11 copied right after the IHDR data, where PNG keeps
        // that chunk's CRC. intersects and draw reach the same bytes as index * 12 plus one more.
        int entryBase = index * 12 + 1;
        int keyOffset = 0;
        int dimLength = data[entryBase + 4] << 8 | data[entryBase + 5] & 0xff;
        byte pngData[] = new byte[PNG_HEADER.length + 4 + chunkLength + dimLength + PNG_TRAILER.length];
        System.arraycopy(PNG_HEADER, 0, pngData, 0, PNG_HEADER.length);
        int writePos = PNG_HEADER.length;
        System.arraycopy(data, entryBase + 8, pngData, writePos, 4);
        writePos += 4;
        System.arraycopy(data, 12 * fixCount(data[0]) + 3, pngData, writePos, chunkLength);
        writePos = writePos + chunkLength;
        keyOffset = data[entryBase + 2];
        // A negative high offset byte is read as unsigned through fixCount.
        if (keyOffset < 0)
            keyOffset = fixCount(keyOffset);
        System.arraycopy(data, keyOffset << 8 | data[entryBase + 3] & 0xff, pngData, writePos, dimLength);
        System.arraycopy(PNG_TRAILER, 0, pngData, writePos + dimLength, PNG_TRAILER.length);
        // Only the low bytes of width and height are patched, so a frame is at most 255 pixels
        // each way.
        pngData[19] = data[entryBase];
        pngData[23] = data[entryBase + 1];
        return Image.createImage(pngData, 0, pngData.length);
    }

    public final void draw(Graphics gfx, int index, int x, int y) {
        // Any exception while looking up, building or drawing is caught, so a failing frame is
        // simply not drawn.
        try {
            PngFrameSet pngset = this;
            int off_x = x;
            int off_y = y;
            int i = index;
            if (pngset.intersects(i, off_x, off_y, 0, 0, pngset.screenWidth, pngset.screenHeight)) {
                Image frame;
                if (pngset.cacheMode == 0 && pngset.images[i] != null) {
                    frame = pngset.images[i];
                }
                else {
                    frame = pngset.buildImage(i);
                }
                int base = i * 12;
                // Entry bytes 6 and 7 shift the frame from the given point; anchor 20 is TOP|LEFT.
                gfx.drawImage(frame, off_x + pngset.data[base + 7], off_y + pngset.data[base + 8], 20);
            }
        } catch (Exception exception) {
        }
    }

    public final int getFrameCount() {
        return fixCount(data[0]);
    }

    /**
     * The frame box at (dx + left, dy + top) overlaps the rectangle with inclusive right and
     * bottom edges and exclusive left and top ones. Example: a 16-wide frame whose left lands at
     * -16 ends at 0 and fails for min_left 0. An index at or past the count gives false.
     */
    public final boolean intersects(int index, int dx, int dy, int min_left, int min_top, int max_right, int max_bottom) {
        if (index >= fixCount(data[0])) {
            return false;
        }
        int metaIndex = index * 12;
        byte left = data[metaIndex + 7];
        byte top = data[metaIndex + 8];
        if (dx + left <= max_right && dy + top <= max_bottom 
            && dx + left + (data[metaIndex + 1] & 0xff) > min_left 
            && dy + top + (data[metaIndex + 2] & 0xff) > min_top) {
            return true;
        }
        return false;
    }

    /**
     * The buffer starts at available() + 1 bytes and grows by 4096 whenever full, so read always
     * gets room; the result is trimmed to the bytes read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        int available = in.available();
        byte buffer[] = new byte[available + 1];
        int totalRead = 0;
        int bytesRead;
        while ((bytesRead = in.read(buffer, totalRead, buffer.length - totalRead)) != -1) {
            totalRead += bytesRead;
            if (totalRead == buffer.length) {
                byte newBuffer[] = new byte[buffer.length + 4096];
                System.arraycopy(buffer, 0, newBuffer, 0, totalRead);
                buffer = newBuffer;
            }
        }
        byte result[] = new byte[totalRead];
        System.arraycopy(buffer, 0, result, 0, totalRead);
        return result;
    }

    public final void unloadImage(int index) {
        if (cacheMode == 0)
            images[index] = null;
    }

    /**
     * Drops the whole cache array, not just single frames.
     */
    public final void clearImages() {
        images = null;
    }
}
