/*
 * Runs one turn-based battle between the player and three NPC slots. loadBattle reads the scene
 * data and unit images, fills the slots and gives the player the first turn, and render is then
 * called once per frame to advance the fight and draw it. Turns move through the shared phase
 * value, which advancePhase steps 4, 1, 2, 3 and back, passing over slots whose done state is 1,
 * while BattleMenu supplies the player's command in phase 4. The victory, level-up and failed-flee
 * messages each stay on screen for a count of frames kept in one shared timer, and the public
 * finished and playerDefeated flags are left for the caller to poll. setGame and setRenderState
 * must run before loadBattle and initLayout, since both read the canvas player and the shared
 * GameState.
 */
package battle;

import app.boss.BattleManager;
import app.boss.Npc;
import app.shop.BoardLevel;
import app.shop.GameCanvas;
import app.shop.PngFrameSet;
import app.sprite.DigitAnimator;
import app.sprite.ImageBank;
import app.sprite.Position;
import app.sprite.ScoreDisplay;
import app.sprite.Sprite;
import app.sprite.SpriteList;
import app.util.FixedMath;
import app.util.GraphicsUtil;
import app.util.RandomBytes;
import gamedata.GameState;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	private int slot1X;
	private int slot1Y;
	private int slot2X;
	private int slot2Y;
	private int slot3X;
	private int slot3Y;
	private int menuX;
	private int menuY;
	private int hudX;
	private int hudY;
	private int boardX;
	private int boardY;
	private ImageBank uiSprites;
	private ImageBank unitSprites;
	private GameCanvas game;
	private GameState renderState;
	private Sprite infoPanel;
	private Image background;
	private BattleMenu controller;
	private SpriteList effects;
	private Npc npcA;
	private Npc npcB;
	private Npc npcC;
	private BattleManager turnOrder;
	private Sprite hudPanel;
	private boolean canFlee;
	public boolean finished;
	public boolean playerDefeated;
	private boolean won;
	private boolean leveledUp;
	private boolean fleeing;
	/**
	 * Frame counter shared by the victory, level-up and failed-flee displays; each path sets it to
	 * 0 before its own display starts counting.
	 */
	private int timer;
	private int expGained;
	private int moneyGained;
	private int effectIndex;
	/**
	 * Whose turn it is: 1 to 3 for npcA to npcC, 4 for the player; loadBattle starts it at 4.
	 */
	private int phase;
	private ScoreDisplay numberFont;
	private DigitAnimator hitDigits;
	private DigitAnimator criticalDigits;
	private Position overlay;
	private String[] backgroundPaths;
	private int mapIndex;
	/**
	 * Static, so the scenes read by the latest loadBattle are shared by every instance and
	 * replaced on each load.
	 */
	private static BoardLevel[] stages;


	/**
	 * 类初始化代码
	 */
	public BattleScreen() {

		leveledUp = false;
		fleeing = false;
		canFlee = true;
		timer = 0;
		expGained = 0;
		moneyGained = 0;
		won = false;
		finished = false;
		playerDefeated = false;
		hitDigits = null;
		criticalDigits = null;
		effectIndex = 0;
		phase = 0;
		backgroundPaths = new String[10];

		// Fixed screen positions; the three enemy slots step 20 to the right and 9 up from one to
		// the next, so slot 3 sits highest (y 152) and slot 1 lowest (y 170).
		this.boardX = 195;
		this.boardY = 209;

		this.slot1X = 79;
		this.slot1Y = 170;

		this.slot2X = 99;
		this.slot2Y = 161;

		this.slot3X = 119;
		this.slot3Y = 152;

		this.menuX = 48;
		this.menuY = 250;

		this.hudX = 220;
		this.hudY = 29;


		this.infoPanel = null;
		this.hudPanel = null;
		this.mapIndex = -1;
		this.background = null;
		this.controller = new BattleMenu();

		this.uiSprites = new ImageBank();
		this.unitSprites = new ImageBank();
		this.infoPanel = new Sprite();
		this.hudPanel = new Sprite();

		// 从PNG图片中分割数字动画帧(0-9)
		this.hitDigits = new DigitAnimator();
		// hitDigits and criticalDigits both cut digit frames out of uiSprites, frames 6 to 15 and
		// 16 to 25 respectively, with entry i of each array used as the frame for digit i.
		int[] digitFramesA = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		this.hitDigits.load(this.uiSprites, digitFramesA, 5, 5, 9, null);
		this.hitDigits.resetPosition();

		this.criticalDigits = new DigitAnimator();
		int[] digitFramesB = new int[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
		this.criticalDigits.load(this.uiSprites, digitFramesB, 5, 9, 10, null);
		this.criticalDigits.resetPosition();

		// Only indexes 0 to 6 are filled; the other three of the ten entries stay null.
		this.backgroundPaths[0] = "/b2_13.png";
		this.backgroundPaths[1] = "/b2_2.png";
		this.backgroundPaths[2] = "/b2_13.png";
		this.backgroundPaths[3] = "/b2_2.png";
		this.backgroundPaths[4] = "/b2_13.png";
		this.backgroundPaths[5] = "/b2_4.png";
		this.backgroundPaths[6] = "/b2_4.png";

		this.numberFont = new ScoreDisplay();
		// The HUD number font reuses frames 6 to 15, the same frames as hitDigits.
		int[] numberFrames = new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		this.numberFont.load(this.uiSprites, numberFrames, 5, 9, null);

	}

	/**
	 * 设置主游戏画布
	 */
	public final void setGame(GameCanvas game) {
		this.game = game;
	}

	/**
	 * 推进回合阶段: 1-3=NPC A/B/C, 4=玩家, 然后循环回1.
	 * getDoneState()为1的NPC被跳过.
	 */
	private void advancePhase() {
		// Each branch moves to the next phase and, if the unit now on turn has done state 1,
		// recurses to pass over it. Example with all three NPCs done: 4 becomes 1, recurse to 2,
		// recurse to 3, recurse to 4, which opens the menu; the recursion always ends because the
		// step from 3 to 4 checks no done state.
		if (this.phase == 1) {
			this.phase = 2;
			if (this.npcB.getDoneState() == 1) {
				this.advancePhase();
				return;
			}
		} else if (this.phase == 2) {
			this.phase = 3;
			if (this.npcC.getDoneState() == 1) {
				this.advancePhase();
				return;
			}
		} else if (this.phase == 3) {
			this.phase = 4;
			// Entering the player's turn activates the battle menu and resets it before render
			// polls it.
			this.controller.activate();
			this.controller.reset();
			return;
		} else if (this.phase == 4) {
			this.phase = 1;
			if (this.npcA.getDoneState() == 1) {
				this.advancePhase();
				return;
			}
		}
	}

	/**
	 * 从地图文件加载并初始化战斗场景.
	 *
	 * @param mapId             传给各场景加载的地图ID
	 * @param chapter           未使用
	 * @param enemyCount        敌方NPC数量 (1-3), 其余槽位放置已完成的占位NPC
	 * @param enemyNames        NPC名称数组
	 * @param enemyIds          NPC类型键数组
	 * @param enemyLevels       每个NPC的数值参数
	 * @param unitSpriteSheet   赋给所选场景的帧集
	 * @param screenRef         未使用
	 * @param canFlee           是否允许逃跑
	 * @param startMapId        作为背景的场景索引
	 * @param spriteGridFile    /battle/ 下的单位图集文件名
	 */
	public final void loadBattle(int mapId, int chapter, int enemyCount, String[] enemyNames, String[] enemyIds, int[] enemyLevels,
							 PngFrameSet unitSpriteSheet, GameCanvas screenRef, boolean canFlee,
							 int startMapId, String spriteGridFile) {
		// Results and flags from a previous fight are cleared so the same screen can run the next
		// battle; phase 4 gives the player the first turn.
		this.canFlee = canFlee;
		this.timer = 0;
		this.expGained = 0;
		this.won = false;
		this.finished = false;
		this.playerDefeated = false;
		this.leveledUp = false;
		this.phase = 4;
		this.effectIndex = 0;
		this.mapIndex = mapId;

		byte sceneCount;
		try {
			// The scene count is the byte at offset 2 of battle_map.png; a count of 0 or less,
			// which includes a -1 end-of-stream read cast to byte, returns before the menu, images
			// and units are set up.
			InputStream mapStream = this.getClass().getResourceAsStream("/battle/battle_map.png");
			mapStream.skip(2L);
			sceneCount = (byte) mapStream.read();
			if (sceneCount <= 0) {
				System.out.println("地图数据错误,场景数为0");
				return;
			}

			System.out.println(new StringBuffer().append("地图场景数 ").append(sceneCount).toString());
			stages = new BoardLevel[sceneCount];

			// Every BoardLevel reads from the same open stream in turn, so scenes are read in
			// index order and the stream is closed only after the last one.
			for (byte stageIndex = 0; stageIndex < sceneCount; ++stageIndex) {
				stages[stageIndex] = new BoardLevel();
				stages[stageIndex].load(mapStream, this.mapIndex, stageIndex, this.renderState);
			}

			mapStream.close();
			// startMapId must be below sceneCount; only that scene gets the unit frame set and is
			// rendered into the background image.
			stages[startMapId].sprites = unitSpriteSheet;
			this.background = stages[startMapId].render();
			// Once the background is baked into one image, the tile images are freed, the
			// collector is run and the thread pauses for one second.
			GameCanvas.freeTileImages();
			System.gc();

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException interrupted) {
			}
		} catch (IOException mapError) {
		}

		this.controller.activate();

		try {
			InputStream uiStream = this.getClass().getResourceAsStream("/battle/b2_battle_UI.png");
			this.uiSprites.load(uiStream, true);
			uiStream.close();
		} catch (IOException uiError) {
		}

		// The player takes id 0 and the board position, while the NPCs below take ids 1 to 3 and
		// the three slot positions; all four units share the same two digit animators.
		this.game.player.initialize((byte) 0, this.uiSprites, this.uiSprites, null, this.boardX, this.boardY, this.hitDigits, this.criticalDigits);
		this.game.player.reset();

		try {
			InputStream unitStream = this.getClass().getResourceAsStream(new StringBuffer().append("/battle/").append(spriteGridFile).toString());
			this.unitSprites.load(unitStream, true);
			unitStream.close();
		} catch (IOException unitError) {
		}

		// Only an enemyCount of 1, 2 or 3 fills the slots. One enemy goes in the middle slot B
		// with placeholders in A and C; two go in B and C with a placeholder in A. Placeholders
		// are marked done, so advancePhase passes over them and the victory check counts them as
		// finished.
		this.npcA = new Npc(1);
		this.npcB = new Npc(2);
		this.npcC = new Npc(3);
		if (enemyCount == 1) {
			this.npcA.initialize((byte) 1, "AA", "NPC_TYPE_1_1", -1, this.unitSprites, this.uiSprites, null, this.slot1X, this.slot1Y, this.hitDigits, this.criticalDigits);
			this.npcA.reset();
			this.npcA.markDone();
			this.npcB.initialize((byte) 2, enemyNames[0], enemyIds[0], enemyLevels[0], this.unitSprites, this.uiSprites, null, this.slot2X, this.slot2Y, this.hitDigits, this.criticalDigits);
			this.npcB.reset();
			this.npcC.initialize((byte) 3, "AAA", "NPC_TYPE_1_1", -1, this.unitSprites, this.uiSprites, null, this.slot3X, this.slot3Y, this.hitDigits, this.criticalDigits);
			this.npcC.reset();
			this.npcC.markDone();
		} else if (enemyCount == 2) {
			this.npcA.initialize((byte) 1, "AAA", "NPC_TYPE_1_1", -1, this.unitSprites, this.uiSprites, null, this.slot1X, this.slot1Y, this.hitDigits, this.criticalDigits);
			this.npcA.reset();
			this.npcA.markDone();
			this.npcB.initialize((byte) 2, enemyNames[0], enemyIds[0], enemyLevels[0], this.unitSprites, this.uiSprites, null, this.slot2X, this.slot2Y, this.hitDigits, this.criticalDigits);
			this.npcB.reset();
			this.npcC.initialize((byte) 3, enemyNames[1], enemyIds[1], enemyLevels[1], this.unitSprites, this.uiSprites, null, this.slot3X, this.slot3Y, this.hitDigits, this.criticalDigits);
			this.npcC.reset();
		} else if (enemyCount == 3) {
			this.npcA.initialize((byte) 1, enemyNames[0], enemyIds[0], enemyLevels[0], this.unitSprites, this.uiSprites, null, this.slot1X, this.slot1Y, this.hitDigits, this.criticalDigits);
			this.npcA.reset();
			this.npcB.initialize((byte) 2, enemyNames[1], enemyIds[1], enemyLevels[1], this.unitSprites, this.uiSprites, null, this.slot2X, this.slot2Y, this.hitDigits, this.criticalDigits);
			this.npcB.reset();
			this.npcC.initialize((byte) 3, enemyNames[2], enemyIds[2], enemyLevels[2], this.unitSprites, this.uiSprites, null, this.slot3X, this.slot3Y, this.hitDigits, this.criticalDigits);
			this.npcC.reset();
		}

		// BattleManager takes its random source from the shared state, so setRenderState must have
		// run before this.
		this.turnOrder = new BattleManager(this.game.player, this.npcA, this.npcB, this.npcC);
		this.turnOrder.setRandomSource(this.renderState);
		this.effects = new SpriteList();
		// Room for 10 entries; the four units take keys 0 to 3 in the order A, B, C, player, which
		// leaves effectIndex at 4.
		this.effects.allocate(10);
		this.effects.add(this.effectIndex, this.effectIndex, this.npcA);
		++this.effectIndex;
		this.effects.add(this.effectIndex, this.effectIndex, this.npcB);
		++this.effectIndex;
		this.effects.add(this.effectIndex, this.effectIndex, this.npcC);
		++this.effectIndex;
		this.effects.add(this.effectIndex, this.effectIndex, this.game.player);
		++this.effectIndex;
		this.effects.collectActive();
		this.renderState.pendingAction = 1;
		this.renderState.selectedIndex = 4;
		this.renderState.frameCounter = 0;
		this.controller.setUnits(this.npcA, this.npcB, this.npcC);
		this.controller.reset();
		this.game.player.gameView = this.renderState;
		this.npcA.gameView = this.renderState;
		this.npcB.gameView = this.renderState;
		this.npcC.gameView = this.renderState;
	}

	/**
	 * 主渲染与更新循环. 绘制背景、角色、菜单，并处理战斗逻辑.
	 */
	public final void render(Graphics graphics) {
		// 逃跑结算后跳过本帧其余的战斗更新
		battleUpdate:
		{
			// Commands are read only on the player's turn, when the player status is -1 and the
			// menu update returns something other than -1. Result 1 begins an attack on the chosen
			// slot, result 2 performs an attack with controller.chosenIndex on that slot, result 3
			// is passed over here, and result 4 tries to flee.
			if (this.phase == 4 && this.game.player.getStatus() == -1 && this.controller.update() != -1) {
				if (this.controller.getResultCode() == 1) {
					if (this.controller.getChoice() == 1) {
						this.game.player.beginAttack(1, this.slot1X, this.slot1Y);
					} else if (this.controller.getChoice() == 2) {
						this.game.player.beginAttack(2, this.slot2X, this.slot2Y);
					} else if (this.controller.getChoice() == 3) {
						this.game.player.beginAttack(3, this.slot3X, this.slot3Y);
					}

					this.controller.finish();
				} else if (this.controller.getResultCode() == 2) {
					if (this.controller.getChoice() == 1) {
						this.game.player.performAttack(this.controller.chosenIndex, 1, this.slot1X, this.slot1Y);
					} else if (this.controller.getChoice() == 2) {
						this.game.player.performAttack(this.controller.chosenIndex, 2, this.slot2X, this.slot2Y);
					} else if (this.controller.getChoice() == 3) {
						this.game.player.performAttack(this.controller.chosenIndex, 3, this.slot3X, this.slot3Y);
					}

					this.controller.finish();
				} else if (this.controller.getResultCode() != 3) {
					// The fleeing check keeps a flee result from being handled again while the
					// failure message is showing.
					if (this.controller.getResultCode() == 4 && !this.fleeing) {
						// When fleeing is not allowed the attempt always fails and shows the
						// failure message; otherwise a roll of 5 or less ends the battle through
						// finished, and a higher roll fails the same way. Each outcome breaks out
						// of the labelled block, so this frame skips the turn update and the
						// result checks and only draws.
						if (!this.canFlee) {
							this.fleeing = true;
							this.timer = 0;
							break battleUpdate;
						} else {
							byte roll;
							if ((roll = RandomBytes.nextByteInRange(this.renderState.random, 0, 10)) <= 5) {     //逃跑几率
								System.out.print("/n逃跑操作完成");
								this.finished = true;
								break battleUpdate;
							} else {
								this.fleeing = true;
								this.timer = 0;
								break battleUpdate;
							}
						}
					}
				}
			}

			// Unit delays are zeroed on every frame before the turn manager runs the current
			// phase.
			this.game.player.setDelay(0);
			if (this.npcA != null) {
				this.npcA.setDelay(0);
			}

			if (this.npcB != null) {
				this.npcB.setDelay(0);
			}

			if (this.npcC != null) {
				this.npcC.setDelay(0);
			}

			this.turnOrder.advanceTurn(this.phase);
			// allDead stays true only when all three slots, placeholders included, have done state
			// 1.
			boolean allDead = true;
			if (this.npcA.getDoneState() != 1) {
				allDead = false;
			}

			if (this.npcB.getDoneState() != 1) {
				allDead = false;
			}

			if (this.npcC.getDoneState() != 1) {
				allDead = false;
			}

			// The won and leveledUp flags keep the reward from being granted again on the frames
			// that follow while the result messages show.
			if (allDead && !this.won && !this.leveledUp) {
				System.out.print("杀死所有NPC,胜利");
				// Experience sums stats[11] of all three slots, placeholders included, while money
				// adds stats[12] only for slots whose stats[0] is not -1; with 5 and 7 money in B
				// and C and a placeholder in A whose stats[0] is -1, moneyGained is 12.
				this.expGained = this.npcA.stats[11] + this.npcB.stats[11] + this.npcC.stats[11];
				int moneyTotal = 0;
				if (this.npcA.stats[0] != -1) {
					moneyTotal += this.npcA.stats[12];
				}

				if (this.npcB.stats[0] != -1) {
					moneyTotal += this.npcB.stats[12];
				}

				if (this.npcC.stats[0] != -1) {
					moneyTotal += this.npcC.stats[12];
				}

				this.moneyGained = moneyTotal;
				this.timer = 0;
				this.won = true;
				this.controller.deactivate();
				// Rewards go straight into the player's stats[11] and money here, before the
				// victory box is shown.
				this.game.player.stats[11] += this.expGained;
				this.game.player.money += this.moneyGained;
			}

			boolean playerDead = false;
			if (this.game.player.getDoneState() == 1) {
				playerDead = true;
			}

			if (playerDead) {
				System.out.print("被NPC杀死,失败");
				this.playerDefeated = true;
			}

			// A unit reporting status 2 is reset and passes the turn on through advancePhase; the
			// null branches below move past an empty slot when it is that slot's phase.
			if (this.game.player.getStatus() == 2) {
				this.game.player.resetStatus();
				this.advancePhase();
			}

			if (this.npcA != null) {
				if (this.npcA.getStatus() == 2) {
					this.npcA.resetStatus();
					this.advancePhase();
				}
			} else if (this.phase == 1) {
				this.advancePhase();
			}

			if (this.npcB != null) {
				if (this.npcB.getStatus() == 2) {
					this.npcB.resetStatus();
					this.advancePhase();
				}
			} else if (this.phase == 2) {
				this.advancePhase();
			}

			if (this.npcC != null) {
				if (this.npcC.getStatus() == 2) {
					this.npcC.resetStatus();
					this.advancePhase();
				}
			} else if (this.phase == 3) {
				this.advancePhase();
			}
		}

		// The background is drawn only while renderState.running is false.
		if (!this.renderState.running) {
			this.infoPanel.paintImage(graphics, this.background, 1);
		}
		this.game.player.paintSlots(graphics);
		this.controller.paintTargetMarkers(graphics);
		this.hudPanel.paint(graphics);
		this.numberFont.setValue(this.game.player.stats[0], this.hudX - 4, this.hudY + 18);
		this.numberFont.paint(graphics);
		// The HP bar is 25 scaled by (stats[1] - stats[2]) / stats[1] through FixedMath; the MP
		// bar below does the same with 20, stats[3] and stats[4].
		int hpBarWidth = FixedMath.multiply(25, FixedMath.divide(this.game.player.stats[1] - this.game.player.stats[2], this.game.player.stats[1]));
		graphics.setColor(255, 0, 0);
		graphics.fillRect(this.hudX - 55, this.hudY + 6, hpBarWidth, 2);
		// HP text is laid out at 6 pixels per character. With stats[2] 80 and stats[1] 120,
		// "80/120" gives textWidth 36, so the first number goes at x 220 - 50 - 36 - 3 = 131, the
		// slash offset is 36 - 2 * 5 = 26 giving x 133, and "120" (width 18) is drawn at 220 - 50
		// + 3 - 18 = 155.
		String hpText = new StringBuffer().append(this.game.player.stats[2]).append("/").append(this.game.player.stats[1]).toString();
		int textLength = hpText.length();
		int textWidth = textLength * 6;
		this.numberFont.setValue(this.game.player.stats[2], this.hudX - 50 - textWidth - 3, this.hudY + 10);
		this.numberFont.paint(graphics);
		graphics.setColor(-1426063361);
		String currentHpText = new StringBuffer().append("").append(this.game.player.stats[2]).toString();
		int currentLength = currentHpText.length();
		int slashOffset = textWidth - currentLength * 5;
		GameState.drawText(this.renderState.font, graphics, "/", this.hudX - 50 - 11 - slashOffset, this.hudY - 4, -1426063361, -1442840576);
		String maxHpText = new StringBuffer().append("").append(this.game.player.stats[1]).toString();
		textLength = maxHpText.length();
		textWidth = textLength * 6;
		this.numberFont.setValue(this.game.player.stats[1], this.hudX - 50 + 3 - textWidth, this.hudY + 10);
		this.numberFont.paint(graphics);
		int mpBarWidth = FixedMath.multiply(20, FixedMath.divide(this.game.player.stats[3] - this.game.player.stats[4], this.game.player.stats[3]));
		graphics.setColor(255, 255, 255);
		graphics.fillRect(this.hudX - 44, this.hudY + 11, mpBarWidth, 2);
		// MP text uses the same layout around hudX - 40, with the slash 8 pixels left of that base
		// less its offset and the maximum placed by its own digit count.
		String mpText = new StringBuffer().append(this.game.player.stats[4]).append("/").append(this.game.player.stats[3]).toString();
		textLength = mpText.length();
		textWidth = textLength * 6;
		this.numberFont.setValue(this.game.player.stats[4], this.hudX - 40 - textWidth, this.hudY + 20);
		this.numberFont.paint(graphics);
		graphics.setColor(-1426063361);
		String currentMpText = new StringBuffer().append("").append(this.game.player.stats[4]).toString();
		currentLength = currentMpText.length();
		slashOffset = textWidth - currentLength * 5;
		GameState.drawText(this.renderState.font, graphics, "/", this.hudX - 40 - 8 - slashOffset, this.hudY + 6, -1426063361, -1442840576);
		String maxMpText = new StringBuffer().append("").append(this.game.player.stats[3]).toString();
		textLength = maxMpText.length();
		textWidth = textLength * 6;
		this.numberFont.setValue(this.game.player.stats[3], this.hudX - 40 - textWidth + 3, this.hudY + 20);
		this.numberFont.paint(graphics);
		// During the player's turn with a menu result, the NPCs are drawn first so the player
		// lands on top; otherwise the player goes first. NPCs are drawn C, B, A, so slot 1, lowest
		// on screen, overlaps the others.
		if (this.controller.getResultCode() != -1 && this.phase == 4) {
			this.npcC.paint(graphics);
			this.npcB.paint(graphics);
			this.npcA.paint(graphics);
			this.game.player.paint(graphics);
		} else {
			this.game.player.paint(graphics);
			this.npcC.paint(graphics);
			this.npcB.paint(graphics);
			this.npcA.paint(graphics);
		}

		this.controller.paint(graphics);
		this.npcC.paintSlots(graphics);
		this.npcB.paintSlots(graphics);
		this.npcA.paintSlots(graphics);
		this.controller.paintUnitLabels(graphics);
		// The victory box is five glyph rows tall and as wide as the experience line plus 20,
		// centred on (120, 145), with each of its three lines centred on x 120.
		if (this.won) {
			String title = "戰鬥勝利";
			String expText = new StringBuffer().append("獲得").append(this.expGained).append("點經驗").toString();
			String moneyText = new StringBuffer().append("獲得").append(this.moneyGained).append("兩金錢").toString();
			int boxHeight = this.renderState.font.getGlyphHeight() * 5;
			int boxWidth = this.renderState.font.measureText(expText) + 20;
			int boxX = 120 - boxWidth / 2;
			int boxY = 145 - boxHeight / 2;
			GraphicsUtil.drawBevelBox(graphics, boxX, boxY, boxWidth, boxHeight, 2);
			int lineY = boxY + this.renderState.font.getGlyphHeight();
			this.renderState.font.drawText(graphics, title, 120 - this.renderState.font.measureText(title) / 2, lineY, -1426063361, false, 0);
			this.renderState.font.drawText(graphics, expText, 120 - this.renderState.font.measureText(expText) / 2, lineY + this.renderState.font.getGlyphHeight() + 3, -1426063361, false, 0);
			this.renderState.font.drawText(graphics, moneyText, 120 - this.renderState.font.measureText(moneyText) / 2, lineY + (this.renderState.font.getGlyphHeight() << 1) + 5, -1426063361, false, 0);
			// After 60 frames, if findLevelIndex on the new experience gives a level above
			// stats[0], the player is refreshed and restored and the level-up box starts with the
			// timer back at 0; otherwise the battle finishes.
			if (this.timer == 60) {
				this.won = false;
				int newLevel;
				if ((newLevel = this.game.player.findLevelIndex(this.game.player.stats[11])) > this.game.player.stats[0]) {
					this.game.player.refresh();
					this.game.player.restore();
					this.leveledUp = true;
					this.timer = 0;
				} else {
					this.finished = true;
				}
			} else {
				++this.timer;
			}
		}

		if (this.leveledUp) {
			String levelText = "等級提升一級";
			// The level-up box is one glyph row plus 10 pixels tall and stays for 50 frames before
			// the battle finishes.
			int boxHeight = this.renderState.font.getGlyphHeight() + 10;
			int boxWidth = this.renderState.font.measureText(levelText) + 20;
			int boxX = 120 - boxWidth / 2;
			int boxY = 145 - boxHeight / 2;
			GraphicsUtil.drawBevelBox(graphics, boxX, boxY, boxWidth, boxHeight, 2);
			this.renderState.font.drawText(graphics, levelText, 120 - this.renderState.font.measureText(levelText) / 2, boxY + 5, -1426063361, false, 0);
			if (this.timer == 50) {
				this.finished = true;
				this.leveledUp = false;
			} else {
				++this.timer;
			}
		}

		// The failed-flee box shows for 30 frames; then the player status is reset and
		// advancePhase hands the turn from phase 4 to the NPCs, and the return skips the last
		// timer step.
		if (this.fleeing) {
			String fleeText = "  逃跑失敗   ";
			int boxWidth = this.renderState.font.measureText(fleeText);
			int boxHeight = this.renderState.font.getGlyphHeight() + 10;
			int boxY = 145 - (boxHeight >> 1);
			int boxX = 120 - boxWidth / 2;
			GraphicsUtil.drawBevelBox(graphics, boxX, boxY, boxWidth, boxHeight, 2);
			graphics.setColor(-1426063361);
			graphics.drawString(fleeText, boxX, boxY + 5, 20);
			if (this.timer == 30) {
				this.game.player.resetStatus();
				this.advancePhase();
				this.fleeing = false;
				return;
			}
			++this.timer;
		}
	}

	/**
	 * 释放UI和单位图像库
	 */
	public final void releaseSprites() {
		// Both image banks go through releaseUnpinned; loadBattle loads them again for the next
		// fight.
		this.uiSprites.releaseUnpinned();
		this.unitSprites.releaseUnpinned();
	}

	/**
	 * 将按键输入转发给战斗菜单
	 */
	public final void handleKey(int keyCode) {
		this.controller.handleKey(keyCode);
	}

	/**
	 * 设置渲染状态
	 */
	public final void setRenderState(GameState renderState) {
		this.renderState = renderState;
	}

	/**
	 * 初始化UI布局, 设置信息面板、HUD和菜单位置
	 */
	public final void initLayout() {
		// initLayout reads renderState and game.player, so setGame and setRenderState must come
		// first; the HUD panel lands at (hudX - 30, hudY + 18), which is (190, 47) with the
		// constructor values.
		this.overlay = null;
		this.infoPanel.configureFrame(this.uiSprites, -1, 240, 290, null);
		this.infoPanel.reset();
		this.infoPanel.position.setPosition(120, 275);
		this.controller.setGame(this.renderState);
		this.controller.setup(this.uiSprites, this.menuX, this.menuY, null, this.game.player);
		this.hudPanel.configureFrame(this.uiSprites, 1, 61, 36, null);
		this.hudPanel.reset();
		this.hudPanel.position.setPosition(this.hudX - 30, this.hudY + 18);
	}
}
