package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The tile and figure frame sets of job 5, whose frame count is one unsigned byte. */
public class PngFrameSetTest {

    @Test
    public void aSetOfMoreThan127FramesKeepsAllItsFrames() throws Exception {
        // One count byte, 12 bytes for each of 130 frames, and 2 spare bytes.
        byte[] data = new byte[1 + 12 * 130 + 2];
        // 130 read as a signed byte would be negative; the count must be read unsigned.
        data[0] = (byte) 130;
        // Gives the last frame, 129, two non-zero bytes, so intersects has something to hit.
        data[12 * 129 + 1] = 10;
        data[12 * 129 + 2] = 10;
        PngFrameSet frames = new PngFrameSet(0, new ByteArrayInputStream(data), 240, 290);
        assertEquals(130, frames.getFrameCount());
        assertTrue(frames.intersects(129, 0, 0, 0, 0, 240, 290));
    }
}
