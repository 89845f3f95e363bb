/*
 * Plays real battles in the running MIDlet, reached either from the field's encounters or from the
 * boss's map action. toTheField and fightTheBoss walk the player through chapter 0, and
 * meetEnemies walks back and forth until a random encounter starts. startBattle waits for the
 * intro and presses a key, and every menu choice first waits in menuReady for the player's turn.
 * Dice fixes each roll. The tests cover winning and its rewards, skills, potions, flight, target
 * selection and defeat.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import system.Dice;
import system.Phone;
import system.PhoneTest;

/** Job 10: battles from map action 13 and from the encounter tables of actions 30/36. */
public class BattleTest extends PhoneTest {
    /**
     * The battle view's fields, reached through the map game's path.
     */
    private static final String BATTLE = Phone.MAP + "battleView.";

    /** New game, the elder's gifts (gold, potion, spear, skills), then through the gate into the field. */
    private void toTheField() throws InterruptedException {
        phone.newGame();
        phone.talkToTheElder();
        // From the elder at (4, 3): down to (4, 4), right to (6, 4), up to (6, 3), and right onto
        // the gate.
        phone.walk(56, 1);
        phone.walk(54, 2);
        phone.walk(50, 1);
        phone.walk(54, 1);
        phone.await(Phone.MAP + "activeScript", Byte.valueOf((byte) 0), 3000);
        phone.fireUntilIdle();
    }

    /** On to the earth god, who takes the letter and ten gold, and into the fight with the boss. */
    private void fightTheBoss() throws InterruptedException {
        toTheField();
        // The first fire and script reach the earth god, who takes the letter and 10 gold. The
        // second stop starts the boss fight.
        phone.walk(54, 2);
        phone.fire();
        phone.fireUntilIdle();
        phone.walk(54, 2);
        phone.fire();
        phone.fire();
        startBattle();
    }

    /** Walks up and down the field until an encounter starts. */
    private void meetEnemies(int roll) throws Exception {
        toTheField();
        // The roll set here decides which enemies an encounter brings; rolls 0 and 1 give the
        // different groups the two encounter tests expect.
        phone.set("gameCanvas.gameState.random", new Dice(roll));
        for (int i = 0; i < 40 && !battleActive(); i++) {
            // i % 4 < 2 gives two steps with 56 and then two with 50, so the player paces over the
            // same tiles until a battle begins or 40 steps pass.
            phone.walk(i % 4 < 2 ? 56 : 50);
        }
        startBattle();
    }

    private boolean battleActive() {
        return ((Boolean) phone.map("battleActive")).booleanValue();
    }

    private void startBattle() throws InterruptedException {
        phone.await(Phone.MAP + "battleActive", Boolean.TRUE, 10000);
        phone.await("gameCanvas.controller.animating", Boolean.FALSE, 10000);
        // After the battle's intro animation, a key is needed before the first turn.
        phone.press(48);
        menuReady();
    }

    /** Waits for the player's turn with the battle menu open. */
    private void menuReady() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // It is the player's turn only when the phase is 4, no result has been decided and the
        // player's status is -1; the loop fails after 30 seconds.
        while (!(phone.getInt(BATTLE + "phase") == 4 && phone.getInt(BATTLE + "controller.resultCode") == -1
                && phone.getInt(Phone.MAP + "player.status") == -1)) {
            assertTrue("the player's turn comes", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void attack() throws InterruptedException {
        menuReady();
        // Picks the attack entry, then confirms the target and the attack with two fires.
        phone.press(50);
        phone.press(53);
        phone.press(53);
    }

    @Test
    public void theBossFightIsWonPaysExpAndGoldLevelsUpAndLeadsToTheNextChapter() throws Exception {
        fightTheBoss();
        phone.set("gameCanvas.gameState.random", new Dice(50));
        menuReady();
        phone.press(56);
        // Choosing flight sets fleeing, but against the boss the battle stays active and the next
        // turn comes.
        phone.press(53);
        assertTrue("no flight from the boss", ((Boolean) phone.get(BATTLE + "fleeing")).booleanValue());
        menuReady();
        assertTrue(battleActive());
        for (int round = 0; round < 4; round++) {
            attack();
        }
        phone.await(BATTLE + "won", Boolean.TRUE, 20000);
        assertEquals(150, phone.getInt(BATTLE + "expGained"));
        assertEquals(100, phone.getInt(BATTLE + "moneyGained"));
        // The gold is 100 from the elder, less the earth god's 10, plus the boss's 100: 190.
        assertEquals(190, phone.mapInt("player.money"));
        phone.await(Phone.MAP + "battleActive", Boolean.FALSE, 20000);
        // 150 experience is enough for level 2, with its max HP of 130.
        assertEquals(2, phone.mapInt("player.stats.0"));
        assertEquals(130, phone.mapInt("player.stats.1"));
        phone.await(Phone.MAP + "activeScript", Byte.valueOf((byte) 4), 5000);
        phone.fireUntilIdle();
        phone.startMap();
        assertEquals(1, phone.mapInt("chapter"));
    }

    @Test
    public void aSkillCostsItsMpAndHitsForItsDamage() throws Exception {
        fightTheBoss();
        phone.set("gameCanvas.gameState.random", new Dice(50));
        menuReady();
        phone.press(52);
        phone.press(53);
        phone.press(53);
        phone.press(53);
        // The skill takes 5 MP, from 30 to 25; the boss's HP later settles at 20.
        assertEquals(25, phone.mapInt("player.stats.4"));
        phone.await(BATTLE + "npcB.stats.2", Integer.valueOf(20), 20000);
    }

    @Test
    public void aPotionHealsInBattleAndIsUsedUp() throws Exception {
        fightTheBoss();
        phone.set(Phone.MAP + "player.stats.2", Integer.valueOf(30));
        menuReady();
        phone.press(54);
        phone.press(53);
        phone.press(53);
        phone.press(53);
        // The potion heals 50, from 30 to 80, and uses up the only one.
        assertEquals(80, phone.mapInt("player.stats.2"));
        assertEquals(0, phone.getInt("gameCanvas.gameState.inventoryCount"));
    }

    @Test
    public void flightEndsARandomEncounter() throws Exception {
        meetEnemies(0);
        assertEquals("\u5c0f\u5996", phone.get(BATTLE + "npcB.name"));
        // doneState 1 marks slot A as not in the fight, which the target test relies on.
        assertEquals(1, phone.getInt(BATTLE + "npcA.doneState"));
        menuReady();
        phone.press(56);
        phone.press(53);
        phone.await(Phone.MAP + "battleActive", Boolean.FALSE, 20000);
        // Fleeing ends the encounter without experience, so stats[11] stays 0.
        assertEquals(0, phone.mapInt("player.stats.11"));
    }

    @Test
    public void targetsSkipDefeatedAndEmptySlots() throws Exception {
        meetEnemies(1);
        assertEquals(1, phone.getInt(BATTLE + "npcA.doneState"));
        assertEquals("\u72fc\u5996", phone.get(BATTLE + "npcC.name"));
        menuReady();
        phone.press(50);
        phone.press(53);
        // Targeting starts on slot 2, and moving up from it stays there because slot A is out.
        assertEquals(2, phone.getInt(BATTLE + "controller.targetSlot"));
        phone.press(50);
        assertEquals(2, phone.getInt(BATTLE + "controller.targetSlot"));
        phone.press(56);
        // Moving down reaches slot 3, and moving up goes back to 2.
        assertEquals(3, phone.getInt(BATTLE + "controller.targetSlot"));
        phone.press(50);
        assertEquals(2, phone.getInt(BATTLE + "controller.targetSlot"));
    }

    @Test
    public void defeatLoadsTheGameOverMapWhichEndsInTheMenu() throws Exception {
        fightTheBoss();
        phone.set("gameCanvas.gameState.random", new Dice(50));
        // With 5 HP, the boss's reply to the attack defeats the player.
        phone.set(Phone.MAP + "player.stats.2", Integer.valueOf(5));
        attack();
        phone.await(BATTLE + "playerDefeated", Boolean.TRUE, 20000);
        phone.await(Phone.MAP + "activeScript", Byte.valueOf((byte) 0), 20000);
        // Defeat adds the game-over map as a third map; its script, paged through, ends in the
        // main menu.
        assertEquals(3, ((Object[]) phone.map("maps")).length);
        phone.press(48);
        phone.fireUntilIdle();
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 2), 10000);
    }
}
