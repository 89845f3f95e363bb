/*
 * Checks that SpriteList can hold as many entries as it was allocated for, by filling all 12 slots
 * and reading its private count.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import system.Phone;

/** The battle's list of units and effects (job 10). */
public class SpriteListTest {

    @Test
    public void theListHoldsAsManyAsItAllocates() {
        SpriteList list = new SpriteList();
        list.allocate(12);
        for (int i = 0; i < 12; i++) {
            list.add(i, i, null);
        }
        // count is private and is read by reflection; it must equal the 12 entries added.
        assertEquals(12, ((Integer) Phone.read(list, "count")).intValue());
    }
}
