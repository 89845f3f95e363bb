package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How the ini files of jobs 1, 5 and 10 are read: sections, keys and their values. */
public class ConfigReaderTest {
    private final ConfigReader reader = new ConfigReader();

    @Test
    public void aKeyIsFoundByItsWholeNameInAnySectionAndAnAbsentKeyIsNull() throws Exception {
        // A key that is absent from the section returns null, not an exception.
        assertEquals("last.mid", reader.lookupValue("/reader.ini", "Last", "Music"));
        assertEquals("second", reader.lookupValue("/reader.ini", "Keys", "Key"));
        assertNull(reader.lookupValue("/reader.ini", "Keys", "Music"));
    }
}
