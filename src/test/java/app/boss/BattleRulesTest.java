/*
 * Exercises the battle rules on units built directly, with no screen running. setUp creates one
 * hero and three enemies in slots 1 to 3, hands them to a BattleManager, and points its random
 * source at the shared GameState. Each test then swaps in a fixed-roll Dice and writes stats
 * straight into the units' stats arrays. It calls advanceTurn and reads the resulting damage, shot
 * type or position kind, using Phone.read for private fields. Besides damage, the tests cover
 * dodge, critical hits, the enemies' choice of attack, death, reversed frame ranges and level-up
 * from experience.
 */
package app.boss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import app.sprite.DigitAnimator;
import app.sprite.ImageBank;
import gamedata.GameState;
import system.Dice;
import system.Phone;

/** BattleManager's damage, dodge and critical rules, the enemies' choice of attack, and level-up. */
public class BattleRulesTest {
    private GameState game;
    private Hero hero;
    private Npc front;
    private Npc middle;
    private Npc back;
    /**
     * Resolves blows between the hero and the three enemies; advanceTurn(4) is used when the hero
     * acts and advanceTurn(2) when the middle enemy acts.
     */
    private BattleManager rules;

    /**
     * Builds an enemy whose position shifts with its slot: x = 79 + 20 * slot and y = 170 - 9 *
     * slot, so slot 1 stands at (99, 161), slot 2 at (119, 152) and slot 3 at (139, 143).
     */
    private Npc enemy(int slot, String kind) {
        Npc npc = new Npc(slot);
        npc.gameView = this.game;
        npc.initialize((byte) slot, kind, kind, 1, new ImageBank(), new ImageBank(), null, 79 + 20 * slot, 170 - 9 * slot,
                digits(), digits());
        return npc;
    }

    /** The damage digits over a unit, as the battle screen loads them. */
    private DigitAnimator digits() {
        DigitAnimator digits = new DigitAnimator();
        digits.load(new ImageBank(), new int[10], 5, 9, 10, null);
        return digits;
    }

    @Before
    public void setUp() {
        this.game = new GameState();
        this.hero = new Hero();
        this.hero.gameView = this.game;
        // The level is set before initialize, and the level test below relies on level 0 giving
        // the base stats.
        this.hero.setLevel(0);
        this.hero.initialize((byte) 0, new ImageBank(), new ImageBank(), null, 195, 209, new DigitAnimator(), new DigitAnimator());
        this.front = enemy(1, "Imp");
        this.middle = enemy(2, "Wolf");
        this.back = enemy(3, "Imp");
        this.rules = new BattleManager(this.hero, this.front, this.middle, this.back);
        // Every roll the rules make comes from game.random, so replacing that field with a Dice
        // fixes the outcome of the next turn.
        this.rules.setRandomSource(this.game);
    }

    private int damage(BossMonster unit) {
        // damage and shotType are not public, so they are read by reflection; shotType reads 0 for
        // a normal blow and 1 for a critical or skill hit.
        return ((Integer) Phone.read(unit, "damage")).intValue();
    }

    private int shotType(BossMonster unit) {
        return ((Integer) Phone.read(unit, "shotType")).intValue();
    }

    /** The hero's sword reaches the front enemy with the given roll (1 + roll % 100 for dodge and critical). */
    private void heroStrikes(int roll) {
        // Dice(roll) makes every nextInt return roll, so a roll of 50 becomes 1 + 50 % 100 = 51
        // for both the dodge and the critical check.
        this.game.random = new Dice(roll);
        this.hero.beginAttack(1, 99, 170);
        // Kind 61 and eventFlag 1 put the hero at the moment of the blow without playing the
        // swing; advanceTurn then resolves it and sets eventFlag back to -1.
        this.hero.position.setKind((byte) 61);
        this.hero.eventFlag = 1;
        this.rules.advanceTurn(4);
    }

    @Test
    public void theHerosBlowIsHisAttackLessTheDefenceDoubledOnACriticalAndAtLeastOne() {
        this.hero.stats[9] = 20;
        this.hero.stats[8] = 10;
        this.front.stats[7] = 5;
        this.front.stats[10] = 3;
        // With roll 51, the critical chance of 10 and the dodge of 5 both miss, so the blow is 20
        // - 3 = 17 and the front enemy shows kind 55, the hit.
        heroStrikes(50);
        assertEquals(55, this.front.position.getKind());
        assertEquals(17, damage(this.front));
        assertEquals(0, shotType(this.front));
        assertEquals(-1, this.hero.eventFlag);

        this.hero.stats[8] = 60;
        // A critical chance of 60 reaches 51, so the attack is doubled before the defence is taken
        // off: 2 * 20 - 3 = 37.
        heroStrikes(50);
        assertEquals(37, damage(this.front));
        assertEquals(1, shotType(this.front));

        this.hero.stats[8] = 0;
        this.front.stats[10] = 40;
        // Here 20 - 40 is negative, and the blow is raised to its floor of 1.
        heroStrikes(50);
        assertEquals(1, damage(this.front));
    }

    @Test
    public void anEnemyDodgesWhenTheRollIsWithinItsDodgeButNotTheChargeAttack() {
        this.front.stats[7] = 60;
        this.front.position.setKind((byte) 0);
        // A dodge of 60 reaches the roll of 51, so the enemy takes kind 57, the dodge, instead of
        // 55.
        heroStrikes(50);
        assertEquals(57, this.front.position.getKind());

        this.front.position.setKind((byte) 0);
        this.game.random = new Dice(50);
        // Kind 72 is the charge attack; with the same roll and dodge, the enemy is still hit.
        this.hero.position.setKind((byte) 72);
        this.hero.eventFlag = 1;
        this.rules.advanceTurn(4);
        assertEquals("the charge attack cannot be dodged", 55, this.front.position.getKind());
    }

    @Test
    public void skillsHitOneOrAllEnemiesForTheirDamage() {
        this.hero.loadSkills("1*2");
        // Aims the skill at (99, 161), where slot 1 stands; skill 4 then lands on the middle enemy
        // alone and leaves the front one at kind 0.
        this.hero.performAttack(4, 2, 99, 161);
        this.hero.selectedSkill = 4;
        this.hero.eventFlag = 1;
        this.rules.advanceTurn(4);
        assertEquals(40, damage(this.middle));
        assertEquals(0, this.front.position.getKind());

        this.middle.position.setKind((byte) 0);
        // Skill 9 reaches all three enemies, each for the same 30.
        this.hero.selectedSkill = 9;
        this.hero.eventFlag = 1;
        this.rules.advanceTurn(4);
        assertEquals(30, damage(this.front));
        assertEquals(30, damage(this.middle));
        assertEquals(30, damage(this.back));
    }

    @Test
    public void anEnemysBlowIsItsAttackLessTheHerosDefenceUnlessHeDodgesOrItIsCritical() {
        this.middle.stats[9] = 20;
        this.middle.stats[8] = 5;
        this.hero.stats[10] = 5;
        this.hero.stats[7] = 5;
        this.game.random = new Dice(50);
        this.middle.position.setKind((byte) 61);
        this.middle.eventFlag = 1;
        // Hero dodge 5 and enemy critical 5 both stay under the roll of 51, so the blow is 20 - 5
        // = 15.
        this.rules.advanceTurn(2);
        assertEquals(15, damage(this.hero));
        assertEquals(-1, this.middle.eventFlag);

        this.middle.stats[8] = 60;
        this.middle.position.setKind((byte) 61);
        this.middle.eventFlag = 1;
        // On a critical the enemy's attack is doubled too: 2 * 20 - 5 = 35.
        this.rules.advanceTurn(2);
        assertEquals(35, damage(this.hero));
        assertEquals(1, shotType(this.hero));

        this.hero.position.setKind((byte) 0);
        this.hero.stats[7] = 60;
        this.middle.position.setKind((byte) 61);
        this.middle.eventFlag = 1;
        this.rules.advanceTurn(2);
        assertEquals(57, this.hero.position.getKind());
    }

    @Test
    public void aBlowThatTakesTheLastHpKillsTheEnemy() {
        // The default blow brings the enemy's HP of 17 down to 0. The enemy's own onTick then
        // applies the death and sets kind 50.
        this.front.stats[2] = 17;
        heroStrikes(50);
        this.front.onTick();
        assertEquals(0, this.front.stats[2]);
        assertEquals(50, this.front.position.getKind());
    }

    @Test
    public void anEnemyWithoutItsLevelTableIsNotSetUp() {
        Npc npc = new Npc(1);
        npc.gameView = this.game;
        // initialize returns false for a kind whose level table cannot be found, leaving the enemy
        // unusable.
        assertFalse(npc.initialize((byte) 1, "NPC", "NPC_TYPE_1_1", 1, new ImageBank(), new ImageBank(), null, 99, 170,
                new DigitAnimator(), new DigitAnimator()));
    }

    @Test
    public void aFrameRangeStoredBackwardsPlaysItsOwnFramesBackwards() {
        // The final argument 1 stores the range reversed, and setControl then fills frames with
        // the same four frame numbers in descending order.
        this.hero.storeFrame((byte) 47, 7, 4, 4, (byte) 1);
        this.hero.setControl((byte) 47);
        assertArrayEquals(new int[] {33, 32, 31, 30}, (int[]) Phone.read(this.hero, "frames"));
    }

    @Test
    public void anEnemyPicksItsSkillByTheRollsRangeAndItsSkillHitsForTheSkillsValue() {
        // The roll chooses the enemy's action: 3 falls in the plain attack's range, which gives
        // kind 60.
        this.middle.beginRandomAttack(3, this.hero.startX, this.hero.startY);
        assertEquals("1-7 is the Wolf's plain attack", 60, this.middle.position.getKind());

        this.middle.position.setKind((byte) 0);
        // A roll of 8 chooses the Wolf's skill, kind 74, whose value of 15 is then dealt as the
        // damage with shot type 1.
        this.middle.beginRandomAttack(8, this.hero.startX, this.hero.startY);
        assertEquals(74, this.middle.position.getKind());
        assertEquals(15, this.middle.attackValue);
        this.middle.eventFlag = 1;
        this.rules.advanceTurn(2);
        assertEquals(15, damage(this.hero));
        assertEquals(1, shotType(this.hero));
    }

    @Test
    public void experienceRaisesTheLevelFromTheTableAndItsStats() {
        // An experience total equal to a bracket's bound stays in that bracket: 100 gives index 1,
        // while 101 already gives 2.
        assertEquals(1, this.hero.findLevelIndex(100));
        assertEquals(2, this.hero.findLevelIndex(101));
        assertEquals(4, this.hero.findLevelIndex(601));
        // 150 experience falls in the level-2 bracket, so refresh raises the level to 2 and takes
        // the max HP (130), attack (26), defence (7) and stats[3] (40) from that row.
        this.hero.stats[11] = 150;
        this.hero.refresh();
        assertEquals(2, this.hero.stats[0]);
        assertEquals(130, this.hero.stats[1]);
        assertEquals(26, this.hero.stats[9]);
        assertEquals(7, this.hero.stats[10]);
        assertEquals(40, this.hero.stats[3]);
        this.hero.setLevel(1000000);
        assertEquals("past the last bracket is the last level", 5, this.hero.stats[0]);
        // Slot 6 carries a max HP bonus of 15, so recomputing level 0 gives 100 + 15 = 115 rather
        // than the table's bare value.
        this.game.setSlot(6, 15, "\u7389\u9f8d\u7d0b\u74a7");
        this.hero.setLevel(0);
        assertEquals("the slot's max HP bonus stays", 115, this.hero.stats[1]);
    }
}
