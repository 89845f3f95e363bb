/*
 * Plays chapter 0 from the main menu's new game with real key presses and checks the map game's
 * fields after each move. Walls, the elder's paged talk and his gifts, the gate to the field and
 * back, the shop, the inn and the chest are each covered by a test. Switches that one script sets
 * decide which script runs next, and the last test follows the chain into the next chapter. Phone
 * keeps each press and fire in step with the game's frame loop, so the assertions can read state
 * straight after them.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import system.Phone;
import system.PhoneTest;

/** Jobs 5-9 and 13: chapter 0 from the main menu's new game, its scripts, shop and inn; the study map. */
public class MapTest extends PhoneTest {

    @Test
    public void newGameLoadsChapterZeroAndWallsStopTheWalk() throws Exception {
        phone.newGame();
        assertEquals(0, phone.mapInt("chapter"));
        assertEquals(0, phone.mapInt("currentMap"));
        // Chapter 0 loads two maps, the village (0) and the field (1).
        assertEquals(2, ((Object[]) phone.map("maps")).length);
        assertEquals(3, phone.mapInt("playerX"));
        assertEquals(4, phone.mapInt("playerY"));
        assertEquals("\u53bb\u627e\u9577\u8001\u8ac7\u8a71", phone.map("questText"));
        assertEquals("village.mid", phone.get("gameCanvas.gameState.music.trackName"));
        // Two steps left take the player from x 3 to 1; the third is blocked by a wall, and the
        // position stays unchanged.
        phone.walk(52, 2);
        assertEquals(1, phone.mapInt("playerX"));
        assertFalse(phone.walk(52));
        assertEquals(1, phone.mapInt("playerX"));
        assertEquals(4, phone.mapInt("playerY"));
    }

    @Test
    public void fireOnTheElderRunsHisScriptAndPagesHisText() throws Exception {
        phone.newGame();
        // From (3, 4) these steps lead to (4, 3), facing the elder, as in Phone.talkToTheElder.
        phone.walk(50, 1);
        phone.walk(54, 1);
        phone.fire();
        assertEquals(1, phone.mapInt("activeScript"));
        // Each fire while the text is showing moves textOffset to the next page.
        assertEquals(0, phone.mapInt("textOffset"));
        phone.fire();
        assertEquals(1, phone.mapInt("textOffset"));
        phone.fire();
        assertEquals(1, phone.mapInt("activeScript"));
        assertEquals("\u6b62\u8840\u8349", phone.get("gameCanvas.gameState.inventoryNames.0.0"));
        assertEquals("\u767d\u9280\u9f8d\u69cd", phone.get("gameCanvas.gameState.equipmentNames.0.0"));
        assertEquals("\u9577\u8001\u7684\u4fe1", phone.get("gameCanvas.gameState.storyItemNames.0"));
        assertEquals(2, phone.mapInt("player.skillCount"));
        assertEquals(100, phone.mapInt("player.money"));
        // The talk sets switch 1; the next talk on the same spot then runs script 2 instead of
        // script 1.
        assertEquals(1, phone.mapInt("scriptFlag"));
        assertEquals("\u5230\u91ce\u5916\u6253\u6557\u725b\u9b54\u738b", phone.map("questText"));
        phone.fire();
        assertEquals(-1, phone.mapInt("activeScript"));
        phone.fire();
        assertEquals("the switch the first talk set leads to the second talk", 2, phone.mapInt("activeScript"));
        phone.fireUntilIdle();
        // The second talk gives nothing more: one potion and 100 gold, as before.
        assertEquals(1, phone.getInt("gameCanvas.gameState.inventoryCount"));
        assertEquals(100, phone.mapInt("player.money"));
    }

    @Test
    public void theGateTeleportsToTheFieldWhichSetsItsEncountersAndLeadsBack() throws Exception {
        phone.newGame();
        // (6, 4) up to (6, 3) and then right steps onto the gate, which moves the player to map 1
        // at (1, 3).
        phone.walk(54, 3);
        phone.walk(50, 1);
        phone.walk(54, 1);
        phone.await(Phone.MAP + "currentMap", Byte.valueOf((byte) 1), 3000);
        assertEquals(1, phone.mapInt("playerX"));
        assertEquals(3, phone.mapInt("playerY"));
        // The field's arrival script runs by itself, and the fire that ends it loads the field's
        // events and its two enemy kinds.
        phone.await(Phone.MAP + "activeScript", Byte.valueOf((byte) 0), 3000);
        phone.fire();
        assertEquals(1, phone.mapInt("eventsLoaded"));
        assertEquals(2, phone.mapInt("enemyKinds"));
        assertEquals("field.mid", phone.get("gameCanvas.gameState.music.trackName"));
        phone.walk(52, 1);
        // Leaving the field returns the player to map 0 at (6, 3) and drops the field's events.
        phone.await(Phone.MAP + "currentMap", Byte.valueOf((byte) 0), 3000);
        assertEquals(6, phone.mapInt("playerX"));
        assertEquals(3, phone.mapInt("playerY"));
        assertEquals(0, phone.mapInt("eventsLoaded"));
    }

    @Test
    public void theShopSellsOnlyWhatTheGoldPaysFor() throws Exception {
        phone.newGame();
        phone.talkToTheElder();
        phone.walk(52, 1);
        phone.walk(56, 2);
        phone.walk(52, 1);
        phone.fire();
        phone.fire();
        assertTrue(((Boolean) phone.map("shopMenu.active")).booleanValue());
        // After the two fires, the shop lists five goods.
        assertEquals(5, phone.mapInt("shopMenu.count"));
        phone.press(53);
        // Buying the first entry, a potion for 10, takes the gold from 100 to 90 and makes it the
        // second potion.
        phone.press(53);
        assertEquals(90, phone.mapInt("player.money"));
        assertEquals(2, phone.getInt("gameCanvas.gameState.inventoryData.0.0"));
        phone.press(56);
        phone.press(56);
        phone.press(56);
        phone.press(53);
        // Entry 3 costs 60, which takes the gold from 90 to 30; the armour goes into equipment
        // list 1.
        phone.press(53);
        assertEquals(30, phone.mapInt("player.money"));
        assertEquals("\u8f15\u9396\u7532", phone.get("gameCanvas.gameState.equipmentNames.1.0"));
        phone.press(50);
        // Going back up to the spear at 50 with only 30 gold left opens no confirmation. Nothing
        // is bought, and the equipment count stays at 2, the spear and the armour.
        phone.press(53);
        assertFalse("50 for the spear is more than the 30 left",
                ((Boolean) phone.map("shopMenu.confirming")).booleanValue());
        assertEquals(30, phone.mapInt("player.money"));
        assertEquals(2, phone.getInt("gameCanvas.gameState.equipmentCount"));
        // 54 leaves the shop.
        phone.press(54);
        assertFalse(((Boolean) phone.map("shopMenu.active")).booleanValue());
    }

    @Test
    public void theInnTakesItsPriceAndRestoresHpAndMpToTheirCaps() throws Exception {
        phone.newGame();
        phone.talkToTheElder();
        phone.set(Phone.MAP + "player.stats.2", Integer.valueOf(10));
        phone.set(Phone.MAP + "player.stats.4", Integer.valueOf(5));
        phone.walk(52, 1);
        phone.walk(56, 3);
        phone.walk(54, 1);
        phone.fire();
        phone.fire();
        assertTrue(((Boolean) phone.map("restDialog.visible")).booleanValue());
        phone.press(52);
        // 52 then fire accepts the stay: the 20 gold price takes the gold from 100 to 80, and HP
        // and MP are filled to their caps of 100 and 30.
        phone.press(53);
        assertEquals(80, phone.mapInt("player.money"));
        assertEquals(100, phone.mapInt("player.stats.2"));
        assertEquals(30, phone.mapInt("player.stats.4"));
    }

    @Test
    public void theChestOpensOnceOpensTheWaterAndCapsHpAndMp() throws Exception {
        phone.newGame();
        phone.set(Phone.MAP + "player.stats.2", Integer.valueOf(90));
        phone.set(Phone.MAP + "player.stats.4", Integer.valueOf(25));
        phone.walk(50, 3);
        phone.walk(54, 2);
        // From (3, 4), three steps up and two right reach the chest. Opening it changes marker 4
        // and the tile at [6][2], and adds its item.
        phone.fire();
        assertEquals(9, ((byte[]) phone.map("maps.0.markerTypes"))[4]);
        assertEquals(1, ((byte[][]) phone.map("maps.0.tiles"))[6][2]);
        assertEquals("\u9084\u795e\u4e39", phone.get("gameCanvas.gameState.inventoryNames.0.0"));
        // The chest's restore is capped, so 90 HP and 25 MP end at 100 and 30, not above.
        assertEquals(100, phone.mapInt("player.stats.2"));
        assertEquals(30, phone.mapInt("player.stats.4"));
        phone.fireUntilIdle();
        phone.fire();
        assertEquals("the chest's event runs once", -1, phone.mapInt("activeScript"));
        phone.walk(56, 1);
        // The step to (6, 2) only succeeds because the chest changed that tile.
        phone.walk(54, 1);
        assertEquals(6, phone.mapInt("playerX"));
        assertEquals(2, phone.mapInt("playerY"));
    }

    @Test
    public void theStudyMapLoadsFromTheMenuAndItsSignLeadsBack() throws Exception {
        phone.toMenu();
        // The third main-menu entry loads the study map, which runs with chapter -1 on map index
        // 2.
        phone.press(56);
        phone.press(56);
        phone.press(53);
        phone.startMap();
        assertEquals(-1, phone.mapInt("chapter"));
        assertEquals(2, phone.mapInt("currentMap"));
        phone.fireUntilIdle();
        phone.walk(54, 1);
        phone.walk(56, 2);
        assertFalse(phone.walk(54));
        phone.fire();
        phone.fireUntilIdle();
        // Firing on the sign and ending its script returns the game to the main menu, scene 2.
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 2), 10000);
    }

    @Test
    public void aWonBossBattleLeadsToTheNextChapterWhoseEndReturnsToTheLogo() throws Exception {
        phone.newGame();
        phone.walk(54, 3);
        phone.walk(50, 1);
        phone.walk(54, 1);
        phone.await(Phone.MAP + "activeScript", Byte.valueOf((byte) 0), 3000);
        phone.fireUntilIdle();
        // With eventId set to 1, the next fire and its script lead to the loading screen of
        // chapter 1, which has a single map.
        phone.set(Phone.MAP + "eventId", Byte.valueOf((byte) 1));
        phone.fire();
        phone.fireUntilIdle();
        phone.startMap();
        assertEquals(1, phone.mapInt("chapter"));
        assertEquals(1, ((Object[]) phone.map("maps")).length);
        phone.fireUntilIdle();
        // Chapter 1's opening script ends the game and returns to scene 1.
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 1), 10000);
    }
}
