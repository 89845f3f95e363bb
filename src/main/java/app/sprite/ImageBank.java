/*
 * Reads an image pack in one go and builds PNG images from it on demand. The pack starts with a
 * 4-byte little-endian image count. Next comes one 8-byte entry per image, giving the offset and
 * length of that image's stored bytes. getImage wraps those bytes in a fixed 16-byte PNG prefix
 * and a 12-byte trailer, then caches the resulting Image. Pinned images survive releaseUnpinned;
 * the others are dropped so that they can be rebuilt later. load must run before getImage.
 */
package app.sprite;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageBank {
    private byte[] data;
    private int headerSize = 16;
    private int imageCount = 0;
    private boolean cacheEnabled = true;
    private int[] pinFlags;
    private Image[] images;

    private static final byte[] pngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68,
            82 };
    private static final byte[] pngTrailer = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    /**
     * Pinned entries are marked -1. Every other entry is dropped and rebuilt on its next getImage
     * call.
     */
    public final void releaseUnpinned() {
        for (int i = 0; i < imageCount; i++) {
            if (pinFlags[i] != -1) {
                images[i] = null;
                pinFlags[i] = 0;
            }
        }
    }

    public final Image getImage(int index, boolean pin) {
        if (cacheEnabled && images[index] != null) {
            return images[index];
        }

        // Index table after the 4-byte count: 8 bytes per entry, little-endian offset and length
        int base = 0 + (index << 3);
        base += 4;

        int offset = data[base + 3] & 255;
        offset <<= 8;
        offset |= data[base + 2] & 255;
        offset <<= 8;
        offset |= data[base + 1] & 255;
        offset <<= 8;
        offset |= data[base] & 255;

        int len = data[base + 7] & 255;
        len <<= 8;
        len |= data[base + 6] & 255;
        len <<= 8;
        len |= data[base + 5] & 255;
        len <<= 8;
        len |= data[base + 4] & 255;

        // Rebuild a full PNG: shared signature and IHDR prefix, stored bytes, IEND chunk
        int total = len + 16 + 12;
        byte[] tmp = new byte[total];
        System.arraycopy(pngHeader, 0, tmp, 0, 16);
        System.arraycopy(data, offset, tmp, headerSize, len);
        System.arraycopy(pngTrailer, 0, tmp, headerSize + len, 12);

        // The image is stored in the cache whether or not it is pinned, and it stays there until
        // releaseUnpinned runs.
        images[index] = Image.createImage(tmp, 0, tmp.length);

        if (cacheEnabled && pin) {
            pinFlags[index] = -1;
        }

        return images[index];
    }

    public final void load(InputStream in, boolean cache) throws IOException {
        data = null;
        try {
            int len;
            // The extra byte leaves room to spare: when available() reports the exact size, the
            // stream ends before the buffer fills, so no grow is needed.
            byte[] buf = new byte[in.available() + 1];
            int filled = 0;
            while ((len = in.read(buf, filled, buf.length - filled)) != -1) {
                filled += len;
                // The buffer grows by 4096 bytes as soon as it is full, so the next read always
                // has room for at least one byte.
                if (filled == buf.length) {
                    byte[] bigger = new byte[buf.length + 4096];
                    System.arraycopy(buf, 0, bigger, 0, filled);
                    buf = bigger;
                }
            }

            byte[] exact = new byte[filled];
            System.arraycopy(buf, 0, exact, 0, filled);
            data = exact;
        } catch (IOException e) {
            throw e;
        }

        // The first four bytes give the image count, lowest byte first. The cache and pin arrays
        // are sized from this count.
        imageCount = data[3] & 255;
        imageCount <<= 8;
        imageCount |= data[2] & 255;
        imageCount <<= 8;
        imageCount |= data[1] & 255;
        imageCount <<= 8;
        imageCount |= data[0] & 255;

        cacheEnabled = true;
        if (cacheEnabled) {
            images = new Image[imageCount];
            pinFlags = new int[imageCount];
            for (int i = 0; i < imageCount; i++) {
                images[i] = null;
                pinFlags[i] = 0;
            }
        }
    }
}
