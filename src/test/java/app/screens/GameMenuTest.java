/*
 * Drives the running MIDlet through the in-map game menu with real key presses and checks the
 * game's state by field path. Most tests start from afterTheElder, which leaves the player at (3,
 * 3) with the elder's gifts. menuEntry opens the menu with '*', steps down with 56 and confirms
 * with fire. Other tests cover item use and equipping, backing out of questions, quitting, and a
 * save that survives a MIDlet restart. The save stone's refusal and the hidden key codes are
 * tested last.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import system.Phone;
import system.PhoneTest;

/** Jobs 11, 12 and 14: the game menu on a map, save and continue, and the hidden codes. */
public class GameMenuTest extends PhoneTest {

    /** New game and the elder's gifts: a potion, the spear, two skills, a letter and 100 gold. */
    private void afterTheElder() throws InterruptedException {
        phone.newGame();
        phone.talkToTheElder();
        // One step with 52 moves left from the elder's spot at (4, 3) to (3, 3), where the saved
        // game is later expected to restore the player.
        phone.walk(52, 1);
    }

    /** Opens the game menu with '*' and goes down to the entry. */
    private void menuEntry(int entry) throws InterruptedException {
        phone.press(42);
        // The menu must be open before the down presses, or they would move the player on the map
        // instead.
        assertTrue(((Boolean) phone.map("menuPanel.visible")).booleanValue());
        for (int i = 0; i < entry; i++) {
            phone.press(56);
        }
        phone.press(53);
    }

    @Test
    public void aPotionUsedFromTheMenuHealsUpToTheCapAndIsUsedUp() throws Exception {
        afterTheElder();
        phone.set(Phone.MAP + "player.stats.2", Integer.valueOf(70));
        menuEntry(1);
        // Entry 1 lists the items; two fires pick the potion and answer its question. 70 plus the
        // potion's heal is capped at the max HP of 100, and using the only potion leaves the item
        // count at 0.
        phone.press(53);
        phone.press(53);
        assertEquals(100, phone.mapInt("player.stats.2"));
        assertEquals(0, phone.getInt("gameCanvas.gameState.inventoryCount"));
    }

    @Test
    public void equippingTheSpearRaisesTheAttack() throws Exception {
        afterTheElder();
        assertEquals(20, phone.mapInt("player.stats.9"));
        menuEntry(1);
        // 54 switches the list to the equipment; fitting the spear puts it in slot 0 and raises
        // the attack from 20 to 25.
        phone.press(54);
        phone.press(53);
        phone.press(53);
        assertEquals("\u767d\u9280\u9f8d\u69cd", phone.get("gameCanvas.gameState.slotNames.0"));
        assertEquals(25, phone.mapInt("player.stats.9"));
    }

    @Test
    public void backingOutOfAQuestionAsksItAgain() throws Exception {
        afterTheElder();
        menuEntry(1);
        phone.press(53);
        // '*' backs out of the yes/no question, and the following fire asks it again instead of
        // using the item.
        phone.press(42);
        phone.press(53);
        assertEquals("the potion is not used without a yes", 1, phone.getInt("gameCanvas.gameState.inventoryCount"));
        phone.press(42);
        // The cursor is still on entry 1, so six more downs reach entry 7, the quit entry used in
        // the next test.
        for (int i = 1; i < 7; i++) {
            phone.press(56);
        }
        phone.press(53);
        // 52 moves to yes; backing out with '*' and firing again must leave the quit pending but
        // not confirmed.
        phone.press(52);
        phone.press(42);
        phone.press(53);
        assertFalse(((Boolean) phone.map("menuPanel.quitConfirmed")).booleanValue());
        assertTrue(((Boolean) phone.map("menuPanel.quitPending")).booleanValue());
    }

    @Test
    public void quittingAfterYesReturnsToTheMainMenu() throws Exception {
        phone.newGame();
        menuEntry(7);
        // Scene 4 is still the map while the quit question is shown; yes returns to scene 2, the
        // main menu that toMenu also waits for.
        assertEquals(4, phone.getInt("gameCanvas.sceneManager.sceneId"));
        phone.press(52);
        phone.press(53);
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 2), 10000);
    }

    @Test
    public void aSavedGameContinuesAfterTheMidletIsRestarted() throws Exception {
        afterTheElder();
        menuEntry(1);
        phone.press(54);
        phone.press(53);
        phone.press(53);
        phone.press(42);
        // Two '*' presses back out of the equipment list and the menu, so menuEntry can reopen the
        // menu from the top.
        phone.press(42);
        menuEntry(6);
        assertTrue(((Boolean) phone.map("saveMenu.active")).booleanValue());
        phone.press(52);
        phone.press(53);
        assertFalse(((Boolean) phone.map("saveMenu.active")).booleanValue());

        // restart ends the MIDlet and starts it again on the same emulator, so only what was
        // written to the record store can survive.
        phone = phone.restart();
        phone.toMenu();
        // The second main-menu entry continues the saved game.
        phone.press(56);
        phone.press(53);
        phone.startMap();
        assertEquals(0, phone.mapInt("chapter"));
        assertEquals(0, phone.mapInt("currentMap"));
        // The player is back at (3, 3), where the save was made, with the elder's gold, skills,
        // spear, potion and letter.
        assertEquals(3, phone.mapInt("playerX"));
        assertEquals(3, phone.mapInt("playerY"));
        assertEquals(100, phone.mapInt("player.money"));
        assertEquals(2, phone.mapInt("player.skillCount"));
        assertEquals(25, phone.mapInt("player.stats.9"));
        assertEquals("\u767d\u9280\u9f8d\u69cd", phone.get("gameCanvas.gameState.slotNames.0"));
        assertEquals("\u6b62\u8840\u8349", phone.get("gameCanvas.gameState.inventoryNames.0.0"));
        assertEquals("\u9577\u8001\u7684\u4fe1", phone.get("gameCanvas.gameState.storyItemNames.0"));
        assertTrue(((boolean[]) phone.map("switches"))[1]);
        assertEquals("\u5230\u91ce\u5916\u6253\u6557\u725b\u9b54\u738b", phone.map("questText"));
        assertEquals(-1, ((byte[]) phone.map("maps.0.actionKinds"))[0]);
    }

    @Test
    public void theSaveStoneAsksAndNoLeavesNoSave() throws Exception {
        phone.newGame();
        phone.walk(50, 2);
        phone.walk(52, 1);
        phone.walk(50, 1);
        // The walk ends next to the save stone, blocked by it, and two fires reach its question.
        assertFalse(phone.walk(52));
        phone.fire();
        phone.fire();
        assertTrue(((Boolean) phone.map("saveMenu.active")).booleanValue());
        // Fire alone takes the default answer, which is no, so no record store exists afterwards.
        phone.press(53);
        assertFalse(((Boolean) phone.map("saveMenu.active")).booleanValue());
        assertEquals(null, RecordStore.listRecordStores());
    }

    @Test
    public void theHiddenCodesGiveGoldAndExperienceOrTheItemList() throws Exception {
        phone.newGame();
        // Keys 48 and 35 are the keypad's '0' and '#'. The first sequence adds 100 gold and 100
        // experience, and both read 100 because no elder has paid anything yet.
        int[] gold = {48, 35, 48, 35, 35, 35};
        for (int i = 0; i < gold.length; i++) {
            phone.press(gold[i]);
        }
        assertEquals(100, phone.mapInt("player.money"));
        assertEquals(100, phone.mapInt("player.stats.11"));
        int[] items = {48, 35, 48, 35, 48, 48};
        for (int i = 0; i < items.length; i++) {
            phone.press(items[i]);
        }
        assertEquals(8, phone.getInt("gameCanvas.gameState.inventoryCount"));
        assertEquals(2, phone.getInt("gameCanvas.gameState.inventoryData.0.0"));
        assertEquals(9, phone.getInt("gameCanvas.gameState.equipmentCount"));
    }
}
