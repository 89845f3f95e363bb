/*
 * Drives a boss actor in a tick-based battle scene. onTick reads the action kind stored in
 * position and runs one step of the matching state machine, using position.phase as the stage and
 * position.startTime as a tick counter that most stages reset to 0 on entry. Callers start actions
 * with performAttack, beginAttack, prepareDodge and setDamage, then watch status, eventFlag and
 * getDoneState to learn when a hit lands or a sequence ends. paint draws the body as a single
 * image, split copies or repeated shots, and paintSlots draws up to ten part sprites chosen by
 * poseIds at partX/partY.
 */
package app.boss;

import app.sprite.DigitAnimator;
import app.sprite.ImageBank;
import app.sprite.Position;
import app.sprite.Sprite;
import app.util.FixedMath;
import app.util.RandomBytes;
import gamedata.GameState;

import javax.microedition.lcdui.Graphics;

/**
 * ActorBase supplies the position object whose kind, phase and startTime every state machine here
 * shares. Only one kind runs at a time, so starting a new action overwrites the counters of the
 * one before it.
 */
public class BossMonster extends ActorBase {
	private ImageBank images;
	/**
	 * Scene state written by the attack sequences: running, fadeWhite, fadeBlack, canvas flashes
	 * and the random source for wave sizes. It is public and never assigned in this class, so it
	 * must be set before any attack, critical hit or defeat runs, because those steps dereference
	 * it.
	 */
	public GameState gameView;
	/**
	 * Counts extra plays of control 4 in kinds 70 and 71; with the test repeatCount < 1 the swing
	 * and its flash run twice.
	 */
	private int repeatCount;
	/**
	 * Upper and lower bounds passed to RandomBytes.nextByteInRange for how many parts a wave
	 * spawns; performAttack sets 3 and 6 for kinds 78, 80, 82 and 84, and 1 and 4 for kinds 79, 81
	 * and 83.
	 */
	private int maxCount;
	private int minCount;
	/**
	 * Used only by kind 71: 0 while the first pair of slashes moves right, 1 for the second pair
	 * moving left.
	 */
	private int variant;
	/**
	 * Number of parts in the current wave; slots 0..count-1 are live in the wave attacks, and
	 * slots 1..count in summonAttack, where slot 0 is reserved.
	 */
	private int count;
	/**
	 * Index of the current wave; the wave attacks stop after wave 2, so three waves run, and the
	 * last stage of summonAttack stops after wave 3, so four bursts run.
	 */
	private int wave;
	/**
	 * Pose index for single-slot animations that advance one step every second call.
	 */
	private int step;
	/**
	 * Holds the first argument of beginJump; when it is 1 the landing sets control 0 on landing
	 * tick 2.
	 */
	private int attackType;
	private DigitAnimator hitDigits;
	private DigitAnimator criticalDigits;
	private Position stage;
	/**
	 * When true, paint skips the body but still draws the damage digits; summonAttack sets it
	 * while its large effect plays and clears it in its last stage.
	 */
	private boolean hidden = false;
	/**
	 * Set to 1 at the moment each sequence deals its hit; only the constructor and reset put it
	 * back to -1 in this class.
	 */
	public int eventFlag;
	private Sprite headSprite;
	private Sprite bodySprite;
	private Sprite legSprite;
	private Sprite armSprite;
	private Sprite weaponSprite;
	private Sprite effectSprite;
	private Sprite extraSprite;
	/**
	 * Element 2 is the value that damage reduces; it is clamped at 0 and reaching 0 starts kind
	 * 50.
	 */
	public int[] stats;
	/**
	 * When true, paint draws the aura and up to two offset copies of the body; only reset turns it
	 * off again.
	 */
	private boolean splitMode;
	private Sprite auraSprite;
	private Sprite ghostSprite;
	/**
	 * Offsets of the two extra copies drawn in split mode: the ghost copy is drawn at (x -
	 * leftOffsetX, y + leftOffsetY) and the shield copy at (x + rightOffsetX, y + rightOffsetY).
	 */
	private int rightOffsetX;
	private int rightOffsetY;
	private Sprite shieldSprite;
	private int leftOffsetX;
	private int leftOffsetY;
	/**
	 * Frame ranges per control code, one row per code as mapped in storeFrame; columns 0..3 hold
	 * start frame, end frame, period and loop mode.
	 */
	private byte[][] frameData;
	/**
	 * Pose for each slot, read by paintSlots: 0..6 pick one of seven part sprites, and any other
	 * value, such as the -1 performAttack writes, draws nothing.
	 */
	private int[] poseIds;
	private int[] partX;
	private int[] partY;
	private int[] spareIds;
	/**
	 * Positions of the body copies that paint draws while shotCount is nonzero.
	 */
	private int[] shotX;
	private int[] shotY;
	public String[] levelTable;
	/**
	 * Movement per tick toward a target, set in the constructor to 20 on x and 7 on y.
	 */
	private int moveStepX;
	private int moveStepY;
	/**
	 * Intercept and slope of the flight line y = FixedMath.multiply(pathIndex, x) + pathOffset.
	 * Because pathOffset is the reference y minus the same multiply term, a point whose x equals
	 * the reference x gets back the reference y exactly, whatever scale FixedMath uses.
	 */
	private int pathOffset;
	private int pathIndex;
	/**
	 * Sign of motion toward the target on each axis, -1 or 1; every stepping loop compares against
	 * the target in the direction given by this sign.
	 */
	private int dirX;
	private int dirY;
	private int attackId;
	private int targetX;
	private int targetY;
	/**
	 * Type of the last hit passed to setDamage: 2 plays a shake before the damage applies, and 1
	 * is shown with criticalDigits and a three-frame flash.
	 */
	private int shotType;
	/**
	 * Read when a jump lands: 1 hands over to the swing of kind 61, and any other value waits 20
	 * calls, then ends in kind 0 with status 2.
	 */
	private int returnMode;
	/**
	 * Becomes 1 when the defeat sequence starts or markDone is called; reset returns it to 0.
	 */
	private int doneState = 0;
	/**
	 * Counter for repeated hits: replays of control 26 in kind 50, and pose cycles in phase 7 of
	 * kind 70.
	 */
	private int hitStep;
	private int damage;
	/**
	 * -1 when idle or reset, 1 after beginAttack, and 2 once a sequence has finished and the boss
	 * is back in kind 0.
	 */
	private int status;
	public int startX;
	public int startY;
	public int selectedSkill;
	/**
	 * Approach state for kinds 70 and 71. -1 waits until y passes half of targetY and then starts
	 * control 3; 1 starts control 2 on the next tick; 0 means the switch is done.
	 */
	private int attackPhase;
	/**
	 * Number of leading slots that paintSlots draws; each state machine raises it as it fills
	 * slots and lowers it to hide them.
	 */
	private int activeCount;
	/**
	 * How many body copies paint draws from shotX/shotY; 0 means the body is drawn once at its own
	 * position.
	 */
	private int shotCount;
	/**
	 * Point a return jump aims at; saved when an attack starts and refreshed when damage is
	 * applied.
	 */
	private int homeX;
	private int homeY;
	/**
	 * Frame numbers passed to initialize as idleFrames; setPath copies ranges out of it by index.
	 */
	private int[] indexTable;
	public String name;

	/**
	 * Sets up ten slots for parts and ten for shots, creates every Sprite and leaves the digit
	 * animators null. images, stage and indexTable also stay unset, so initialize must run before
	 * reset, paint, setDelay or setControl, all of which read them.
	 */
	public BossMonster() {
		this.hitDigits = null;
		this.criticalDigits = null;
		this.eventFlag = -1;
		this.shotCount = 0;
		this.spareIds = new int[10];
		this.shotX = new int[10];
		this.shotY = new int[10];
		this.auraSprite = null;
		this.ghostSprite = null;
		this.shieldSprite = null;
		this.activeCount = 0;
		this.poseIds = new int[10];
		this.partX = new int[10];
		this.partY = new int[10];
		this.headSprite = null;
		this.bodySprite = null;
		this.legSprite = null;
		this.armSprite = null;
		this.weaponSprite = null;
		this.effectSprite = null;
		this.extraSprite = null;
		this.name = "";
		this.stats = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		this.status = -1;
		this.attackId = -1;
		this.attackPhase = -1;
		this.dirX = 0;
		this.dirY = 0;
		this.moveStepX = 20;
		this.moveStepY = 7;
		this.pathIndex = 0;
		this.pathOffset = 0;
		this.variant = 0;
		this.shotType = 0;
		this.damage = 0;
		this.splitMode = false;
		this.leftOffsetX = 0;
		this.leftOffsetY = 0;
		this.rightOffsetX = 0;
		this.rightOffsetY = 0;
		// Fifteen rows of five bytes; storeFrame fills rows 0..11, columns 0..3.
		this.frameData = new byte[15][5];
		// Each part gets its own Sprite so paintSlots can place and draw them independently;
		// performAttack and summonAttack reassign their images with configureFrame.
		this.headSprite = new Sprite();
		this.bodySprite = new Sprite();
		this.legSprite = new Sprite();
		this.armSprite = new Sprite();
		this.weaponSprite = new Sprite();
		this.effectSprite = new Sprite();
		this.extraSprite = new Sprite();
		this.auraSprite = new Sprite();
		this.ghostSprite = new Sprite();
		this.shieldSprite = new Sprite();
		this.eventFlag = -1;
	}

	/**
	 * Runs kind 72: the body splits into three copies, charges to the target, leaves a burst
	 * effect and jumps home. Phase 0 goes straight to phase 2. Phase 1 reaches phase 2 only if
	 * phase 1 was set elsewhere and getMode() reports 3.
	 */
	private void updateChargeAttack() {
		if (this.position.phase == 0) {
			this.position.phase = 2;
			this.position.startTime = 0L;
			return;
		}

		if (this.position.phase == 1 && super.getMode() == 3) {
			this.position.phase = 2;
			this.position.startTime = 0L;
			return;
		}

		// Phase 2 acts on calls where startTime is 2, 4, 6, 8 and 10; odd values change nothing.
		// Control 48 with a 4-pixel drop comes first, then control 49 with a white fade, then
		// three steps of split offsets.
		if (this.position.phase == 2) {
			if (this.position.startTime == 2L) {
				this.setControl((byte) 48);
				this.position.setY(this.position.getY() + 4);
			} else if (this.position.startTime == 4L) {
				this.setControl((byte) 49);
				this.gameView.fadeWhite = true;
			} else if (this.position.startTime == 6L) {
				// Split mode makes paint draw three copies of the body; the offsets set here and
				// on ticks 8 and 10 spread the copies apart step by step, ending with the ghost at
				// (x - 25, y - 10) and the shield at (x - 20, y - 15).
				this.splitMode = true;
				this.auraSprite.show();
				this.ghostSprite.show();
				this.shieldSprite.show();
				this.leftOffsetX = 5;
				this.leftOffsetY = 20;
				this.rightOffsetX = 30;
				this.rightOffsetY = 5;
				this.gameView.fadeWhite = false;
			} else if (this.position.startTime == 8L) {
				this.leftOffsetX = 15;
				this.leftOffsetY = 0;
				this.rightOffsetX = 15;
				this.rightOffsetY = -10;
			} else if (this.position.startTime == 10L) {
				this.leftOffsetX = 25;
				this.leftOffsetY = -10;
				this.rightOffsetX = -20;
				this.rightOffsetY = -15;
				// Leaving phase 2 resets startTime to 0, but the increment below runs in the same
				// call, so phase 3 starts at 1; phase 3 does not read startTime.
				this.position.phase = 3;
				this.position.startTime = 0L;
				this.gameView.running = true;
			}

			this.position.startTime += 1L;
			return;
		}

		if (this.position.phase == 3) {
			// Moves both axes toward the target each tick and snaps an axis to its target when the
			// next step would reach or pass it. Example on x with dirX -1, x 100, targetX 45: x
			// becomes 80, then 60; the next step to 40 would pass 45, so x is set to 45. Phase 4
			// begins only after both axes match.
			if (this.position.getX() == this.targetX && this.position.getY() == this.targetY) {
				this.position.phase = 4;
				this.position.startTime = 0L;
			} else {
				boolean reached;
				if (this.dirY == -1) {
					reached = this.position.getY() + this.moveStepY * this.dirY <= this.targetY;
				} else {
					reached = this.position.getY() + this.moveStepY * this.dirY >= this.targetY;
				}

				if (reached) {
					this.position.setY(this.targetY);
				} else {
					this.position.setY(this.position.getY() + this.moveStepY * this.dirY);
				}

				if (this.dirX == -1) {
					reached = this.position.getX() + this.moveStepX * this.dirX <= this.targetX;
				} else {
					reached = this.position.getX() + this.moveStepX * this.dirX >= this.targetX;
				}

				if (reached) {
					this.position.setX(this.targetX);
				} else {
					this.position.setX(this.position.getX() + this.moveStepX * this.dirX);
				}
			}
		} else if (this.position.phase == 4) {
			if (this.position.startTime == 0L) {
				this.ghostSprite.hide();
				this.shieldSprite.hide();
				// Nudges the body 5 left and 5 up, using getTop for the vertical part, while the
				// two outer copies disappear.
				this.position.setPosition(this.position.getX() - 5, this.position.getTop() - 5);
				this.leftOffsetX = 25;
				this.leftOffsetY = -10;
				this.rightOffsetX = -20;
				this.rightOffsetY = -15;
			} else if (this.position.startTime == 2L) {
				this.gameView.running = false;
				this.gameView.canvas.setWhiteFlashFrames(2);
				this.auraSprite.hide();
				this.position.phase = 5;
				this.position.startTime = 0L;
				this.activeCount = 0;
				// Slot 0 shows pose 0, the head sprite, 15 left of and 30 above the body; phase 5
				// then advances that pose.
				this.poseIds[this.activeCount] = 0;
				this.partX[this.activeCount] = this.position.getX() - 15;
				this.partY[this.activeCount] = this.position.getY() - 30;
				this.activeCount = 1;
			}

			this.position.startTime += 1L;
		} else if (this.position.phase == 5) {
			// Trace from startTime 0: calls at 2, 4 and 6 raise poseIds[0] to 1, 2 and 3; the call
			// at 5 turns on the white fade and raises eventFlag; the call at 7 sees pose 3 and
			// moves on to phase 6.
			if (this.poseIds[0] == 3) {
				this.position.phase = 6;
				this.position.startTime = 0L;
				this.activeCount = 0;
				this.gameView.fadeWhite = false;
			} else if (this.position.startTime != 2L && this.position.startTime != 4L && this.position.startTime != 6L) {
				if (this.position.startTime == 5L) {
					this.gameView.fadeWhite = true;
					this.eventFlag = 1;
				}
			} else {
				++this.poseIds[0];
			}

			this.position.startTime += 1L;
		} else if (this.position.phase == 6) {
			// returnMode -1 makes the landing wait 20 calls and finish with status 2 instead of
			// starting another swing; beginJump with 1 aims exactly at home with no offset.
			this.returnMode = -1;
			this.beginJump(1, this.homeX, this.homeY);
		}
	}

	/**
	 * Runs kinds 82 and 83: after control 4 plays, three waves of parts fall diagonally onto the
	 * target. The boss then returns to kind 0 with status 2 in place, without a jump home.
	 */
	private void updateSpawnAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
		} else if (this.position.phase == 1) {
			if (super.getMode() == 3) {
				this.position.phase = 2;
				this.position.startTime = 0L;
				this.gameView.running = true;
				this.wave = 0;
			}

		} else if (this.position.phase == 2) {
			// The count bounds come from performAttack: 3 and 6 for kind 82, 1 and 4 for kind 83.
			this.count = RandomBytes.nextByteInRange(this.gameView.random, this.minCount, this.maxCount);
			this.activeCount = this.count;

			for (int index = 0; index < this.count; ++index) {
				this.poseIds[index] = 0;
				byte slot;
				// Slot 0 always starts straight above the target at y -40 and leads the wave.
				// Every other slot picks one of six preset offsets at random, so the wave is
				// scattered around the lead.
				if (index == 0) {
					this.partX[index] = this.targetX;
					this.partY[index] = -40;
				} else if ((slot = RandomBytes.nextByteInRange(this.gameView.random, 1, 6)) == 1) {
					this.partX[index] = this.targetX + 10;
					this.partY[index] = -80;
				} else if (slot == 2) {
					this.partX[index] = this.targetX - 20;
					this.partY[index] = -60;
				} else if (slot == 3) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = -70;
				} else if (slot == 4) {
					this.partX[index] = this.targetX + 15;
					this.partY[index] = -50;
				} else if (slot == 5) {
					this.partX[index] = this.targetX - 15;
					this.partY[index] = -30;
				} else {
					this.partX[index] = this.targetX - 10;
					this.partY[index] = -20;
				}
			}

			this.position.phase = 3;
			this.position.startTime = 0L;
		} else if (this.position.phase == 3) {
			// Slot 0 decides when the wave lands. Example with targetY 120: partY[0] climbs from
			// -40 by 12, reaching 128 after 14 ticks, and the next call sees 128 > 120 and
			// switches to phase 4. The phase change sits inside the loop, so it needs a count of
			// at least one.
			if (this.partY[0] > this.targetY) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 1;
					this.position.phase = 4;
					this.position.startTime = 0L;
				}
			} else {
				for (int index = 0; index < this.count; ++index) {
					// Every part moves 12 down and 10 left per tick, so the parts keep their
					// spacing as they fall.
					this.partY[index] += 12;
					this.partX[index] -= 10;
				}
			}
		} else if (this.position.phase == 4) {
			// startTime is reset on entry and incremented at the end of every call, so pose 2
			// shows on the third call of the phase, pose 3 on the fifth, and the sixth call
			// decides between another wave and the end.
			if (this.position.startTime == 2L) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 2;
					// eventFlag is raised only in the last wave, wave 2.
					if (this.wave == 2) {
						this.eventFlag = 1;
					}
				}
			} else if (this.position.startTime == 4L) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 3;
				}
			} else if (this.position.startTime == 5L) {
				// wave counts 0, 1, 2, so three waves fall before phase 5; each new wave rolls a
				// fresh count and fresh positions in phase 2.
				if (this.wave == 2) {
					this.activeCount = 0;
					this.position.phase = 5;
					this.position.startTime = 0L;
				} else {
					this.position.phase = 2;
					this.position.startTime = 0L;
					++this.wave;
				}
			}

			this.position.startTime += 1L;
		} else if (this.position.phase == 5) {
			// Clears running on tick 5 and on tick 20 sets kind 0, control 0 and status 2 without
			// moving the body.
			if (this.position.startTime == 5L) {
				this.gameView.running = false;
			} else if (this.position.startTime == 20L) {
				this.position.setKind((byte) 0);
				this.setControl((byte) 0);
				this.position.phase = 0;
				this.position.startTime = 0L;
				this.status = 2;
			}

			this.position.startTime += 1L;
		}
	}

	/**
	 * Runs kind 84, a long sequence that keeps slot 0 for one large effect and uses slots 1 and up
	 * for parts. The stages are a pause, control 26, a five-step effect, a large sprite sliding
	 * in, three falling waves, a five-step strike at the target, four bursts around it, and a
	 * return to idle with status 2. startTime is incremented once at the end of every call, in
	 * every phase.
	 */
	private void summonAttack() {
		if (this.position.phase == 0) {
			this.position.phase = 1;
			this.position.startTime = 0L;
			this.gameView.running = true;
		} else if (this.position.phase == 1 && this.position.startTime == 6L) {
			this.setControl((byte) 26);
			this.position.phase = 2;
			this.position.startTime = 0L;
		} else if (this.position.phase == 2 && super.getMode() == 3) {
			// hidden stops paint from drawing the body until phase 12 clears it.
			this.hidden = true;
			this.position.phase = 3;
			this.position.startTime = 0L;
			this.step = 0;
			this.activeCount = 1;
		} else if (this.position.phase == 3) {
			// step advances whenever startTime reaches 2. Since it is then reset to 0 and
			// incremented at the end of the call, each later pose lasts two calls. Steps 0..4 show
			// poses 0..4 on slot 0, and step 5 ends the phase.
			this.poseIds[0] = this.step;
			if (this.position.startTime == 2L) {
				++this.step;
				this.position.startTime = 0L;
			}

			if (this.step == 5) {
				this.position.phase = 4;
				this.position.startTime = 0L;
				this.activeCount = 1;
				// Pose 5 is the effect sprite that performAttack set to image 63 for this attack;
				// it starts at (-61, 0).
				this.poseIds[0] = 5;
				this.partX[0] = -61;
				this.partY[0] = 0;
			}
		} else if (this.position.phase == 4) {
			// Each axis grows by 15 while it is below its limit and is set to the limit otherwise.
			// From -61, x reaches 59 after eight steps and 74 on the ninth; y reaches 120 and then
			// 135 on the same ninth step. The exit test is met on that ninth call, so the effect
			// stays at (74, 135).
			if (this.partX[0] < 67) {
				this.partX[0] += 15;
			} else {
				this.partX[0] = 67;
			}

			if (this.partY[0] < 122) {
				this.partY[0] += 15;
			} else {
				this.partY[0] = 122;
			}

			if (this.partX[0] >= 67 && this.partY[0] >= 122) {
				this.position.phase = 5;
				this.position.startTime = 0L;
				// The part sprites switch to images 52..55 for the falling waves, and wave, the
				// count bounds 3..6 and a 30-pixel shift of targetX are set here, because
				// performAttack does not set them for this attack.
				this.headSprite.configureFrame(this.images, 55, 22, 60, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
				this.armSprite.reset();
				this.wave = 0;
				this.minCount = 3;
				this.maxCount = 6;
				this.targetX += 30;
			}
		} else if (this.position.phase == 5) {
			this.gameView.running = true;
			this.count = RandomBytes.nextByteInRange(this.gameView.random, this.minCount, this.maxCount);
			// Slot 0 keeps the large effect, so a wave uses slots 1..count and activeCount is
			// count + 1.
			this.activeCount = this.count + 1;

			for (int index = 1; index < this.activeCount; ++index) {
				this.poseIds[index] = 0;
				byte slot;
				if ((slot = RandomBytes.nextByteInRange(this.gameView.random, 1, 6)) == 1) {
					this.partX[index] = this.targetX + 10;
					this.partY[index] = -80;
				} else if (slot == 2) {
					this.partX[index] = this.targetX - 20;
					this.partY[index] = -60;
				} else if (slot == 3) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = -70;
				} else if (slot == 4) {
					this.partX[index] = this.targetX + 15;
					this.partY[index] = -50;
				} else if (slot == 5) {
					this.partX[index] = this.targetX - 15;
					this.partY[index] = -30;
				} else {
					this.partX[index] = this.targetX - 10;
					this.partY[index] = -20;
				}
			}

			this.position.phase = 6;
			this.position.startTime = 0L;
		} else if (this.position.phase == 6) {
			// Slot 1 leads this wave, and its start height is random, unlike slot 0 in the other
			// wave attacks. The phase change inside the loop needs activeCount above 1.
			if (this.partY[1] > this.targetY) {
				for (int index = 1; index < this.activeCount; ++index) {
					this.poseIds[index] = 1;
					this.position.phase = 7;
					this.position.startTime = 0L;
				}
			} else {
				for (int index = 1; index < this.activeCount; ++index) {
					this.partY[index] += 12;
				}
			}
		} else if (this.position.phase == 7) {
			// Driven by the end-of-method increment: pose 2 when startTime is 2, pose 3 at 4, and
			// the decision at 5; three waves (0..2) run before phase 8.
			if (this.position.startTime == 2L) {
				for (int index = 1; index < this.activeCount; ++index) {
					this.poseIds[index] = 2;
				}
			} else if (this.position.startTime == 4L) {
				for (int index = 1; index < this.activeCount; ++index) {
					this.poseIds[index] = 3;
				}
			} else if (this.position.startTime == 5L) {
				if (this.wave == 2) {
					this.activeCount = 1;
					this.position.phase = 8;
					this.position.startTime = 0L;
				} else {
					this.position.phase = 5;
					this.position.startTime = 0L;
					++this.wave;
				}
			}
		} else if (this.position.phase == 8) {
			// Images 45..49 are used for the strike at the target. activeCount 2 keeps slot 0 and
			// places the strike on slot 1, exactly at the target.
			this.headSprite.configureFrame(this.images, 45, 53, 41, this.stage);
			this.headSprite.reset();
			this.bodySprite.configureFrame(this.images, 46, 53, 41, this.stage);
			this.bodySprite.reset();
			this.legSprite.configureFrame(this.images, 47, 53, 41, this.stage);
			this.legSprite.reset();
			this.armSprite.configureFrame(this.images, 48, 53, 41, this.stage);
			this.armSprite.reset();
			this.weaponSprite.configureFrame(this.images, 49, 53, 41, this.stage);
			this.weaponSprite.reset();
			this.activeCount = 2;
			this.step = 0;
			this.poseIds[1] = 0;
			this.partX[1] = this.targetX;
			this.partY[1] = this.targetY;
			this.gameView.running = true;
			this.position.phase = 9;
			this.position.startTime = 0L;
		} else if (this.position.phase == 9) {
			// Uses the same two-call stepping as phase 3, with poses 1..5 on slot 1. At step 5
			// activeCount drops to 1, so only slot 0 is drawn and the burst stage begins with wave
			// 0.
			if (this.position.startTime == 2L) {
				++this.step;
				this.position.startTime = 0L;
				this.poseIds[1] = this.step;
				if (this.step == 5) {
					this.position.phase = 10;
					this.position.startTime = 0L;
					this.activeCount = 1;
					this.wave = 0;
					this.gameView.running = true;
				}
			}
		} else if (this.position.phase == 10) {
			// Each burst reconfigures the part sprites to images 52..55 and scatters count parts
			// around the target at six preset offsets, all starting at pose 1; slot 0 is left
			// where it is.
			this.headSprite.configureFrame(this.images, 55, 22, 60, this.stage);
			this.headSprite.reset();
			this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
			this.bodySprite.reset();
			this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
			this.legSprite.reset();
			this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
			this.armSprite.reset();
			this.count = RandomBytes.nextByteInRange(this.gameView.random, this.minCount, this.maxCount);
			this.activeCount = this.count + 1;

			for (int index = 1; index < this.activeCount; ++index) {
				this.poseIds[index] = 1;
				byte slot;
				if ((slot = RandomBytes.nextByteInRange(this.gameView.random, 1, 6)) == 1) {
					this.partX[index] = this.targetX + 25;
					this.partY[index] = this.targetY - 5;
				} else if (slot == 2) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = this.targetY - 13;
				} else if (slot == 3) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = this.targetY + 14;
				} else if (slot == 4) {
					this.partX[index] = this.targetX + 15;
					this.partY[index] = this.targetY + 7;
				} else if (slot == 5) {
					this.partX[index] = this.targetX - 15;
					this.partY[index] = this.targetY + 15;
				} else {
					this.partX[index] = this.targetX - 10;
					this.partY[index] = this.targetY - 9;
				}
			}

			this.position.phase = 11;
			this.position.startTime = 0L;
		} else if (this.position.phase == 11) {
			// Within a burst, pose 2 comes at tick 4, pose 3 at tick 8, and the decision at tick
			// 12. Wave 3 ends the stage, so four bursts run.
			if (this.position.startTime == 4L) {
				for (int index = 1; index < this.activeCount; ++index) {
					this.poseIds[index] = 2;
				}
			} else if (this.position.startTime == 8L) {
				for (int index = 1; index < this.activeCount; ++index) {
					this.poseIds[index] = 3;
				}
			} else if (this.position.startTime == 12L) {
				if (this.wave == 3) {
					this.activeCount = 0;
					this.position.phase = 12;
					this.position.startTime = 0L;
				} else {
					this.position.phase = 10;
					this.position.startTime = 0L;
					++this.wave;
				}

				// wave has already been advanced above, so this test is true on the call that
				// starts the third burst: that call raises eventFlag and clears running, and every
				// other decision sets running.
				if (this.wave == 2) {
					this.eventFlag = 1;
					this.gameView.running = false;
				} else {
					this.gameView.running = true;
				}
			}

			// While the bursts play, slot 0 slides back 10 per call on each axis until x passes
			// -67 and y passes -130.
			if (this.partX[0] > -67) {
				this.partX[0] -= 10;
			}

			if (this.partY[0] > -130) {
				this.partY[0] -= 10;
			}
		} else if (this.position.phase == 12) {
			// The body is drawn again. The stage ends like the other wave attacks: running is
			// cleared on tick 5, and on tick 20 the boss returns to idle with status 2.
			this.hidden = false;
			if (this.position.startTime == 5L) {
				this.gameView.running = false;
			} else if (this.position.startTime == 20L) {
				this.position.setKind((byte) 0);
				this.setControl((byte) 0);
				this.position.phase = 0;
				this.position.startTime = 0L;
				this.status = 2;
			}
		}

		this.position.startTime += 1L;
	}

	/**
	 * Runs kind 74: after control 4 plays, one part in slot 0 travels from the body, where
	 * performAttack put partX[0]/partY[0], along the flight line to targetX. It then raises
	 * eventFlag, flashes and ends in place with status 2.
	 */
	private void updateLinearAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
		} else {
			boolean reached;
			if (this.position.phase == 1) {
				if (super.getMode() == 3) {
					this.position.phase = 2;
					this.position.startTime = 0L;
					this.activeCount = 1;
					this.poseIds[0] = 0;
					this.gameView.running = true;
				}

			} else if (this.position.phase == 2) {
				// Only x is stepped, with the same snap rule as body movement, and y is recomputed
				// from the line each tick. performAttack fits this line before it moves the target
				// for kind 74, so the line passes through the (x, y) it was given and the part
				// ends at that point.
				if (this.partX[0] != this.targetX) {
					if (this.dirX == -1) {
						reached = this.partX[0] + this.moveStepX * this.dirX <= this.targetX;
					} else {
						reached = this.partX[0] + this.moveStepX * this.dirX >= this.targetX;
					}

					if (reached) {
						this.partX[0] = this.targetX;
					} else {
						this.partX[0] += this.moveStepX * this.dirX;
					}

					this.partY[0] = FixedMath.multiply(this.pathIndex, this.partX[0]) + this.pathOffset;
				} else {
					this.position.phase = 3;
					this.position.startTime = 0L;
					this.eventFlag = 1;
					this.activeCount = 0;
				}
			} else if (this.position.phase == 3) {
				// On tick 5 running is cleared and the canvas flashes white for two frames; on
				// tick 20 the boss returns to idle with status 2.
				if (this.position.startTime == 5L) {
					this.gameView.running = false;
					this.gameView.canvas.setWhiteFlashFrames(2);
				} else if (this.position.startTime == 20L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
					this.status = 2;
				}

				this.position.startTime += 1L;
			}

		}
	}

	/**
	 * Runs kind 75: control 4 plays, then slot 0 steps through poses 0..5 at the point given to
	 * performAttack, and the sequence ends in place with status 2. eventFlag is raised as soon as
	 * control 4 finishes, before the poses play.
	 */
	private void updateTimedAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
		} else if (this.position.phase == 1) {
			if (super.getMode() == 3) {
				this.position.phase = 2;
				this.position.startTime = 0L;
				this.activeCount = 1;
				this.step = 0;
				this.poseIds[0] = 0;
				this.gameView.running = true;
				this.eventFlag = 1;
			}

		} else {
			if (this.position.phase == 2) {
				// startTime runs 0, 1, 2 on the first calls; after each step it is reset to 0 and
				// incremented to 1. The first step therefore comes on the third call and later
				// steps every second call. When step reaches 6 the slot is hidden by dropping
				// activeCount to 0.
				if (this.position.startTime == 2L) {
					++this.step;
					this.position.startTime = 0L;
					this.poseIds[0] = this.step;
					if (this.step == 6) {
						this.position.phase = 3;
						this.position.startTime = 0L;
						this.activeCount = 0;
					}
				}

				this.position.startTime += 1L;
			} else if (this.position.phase == 3) {
				if (this.position.startTime == 5L) {
					this.gameView.running = false;
				} else if (this.position.startTime == 20L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
					this.status = 2;
				}

				this.position.startTime += 1L;
			}

		}
	}

	/**
	 * Runs kind 76 with the same steps as updateLinearAttack, except that phase 3 does not flash.
	 * performAttack fits the line for kind 76 through the target itself, so the part ends exactly
	 * at (targetX, targetY).
	 */
	private void updateSlideAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
		} else if (this.position.phase == 1) {
			if (super.getMode() == 3) {
				this.position.phase = 2;
				this.position.startTime = 0L;
				this.activeCount = 1;
				this.poseIds[0] = 0;
				this.gameView.running = true;
			}

		} else {
			boolean reached;
			if (this.position.phase == 2) {
				if (this.partX[0] != this.targetX) {
					if (this.dirX == -1) {
						reached = this.partX[0] + this.moveStepX * this.dirX <= this.targetX;
					} else {
						reached = this.partX[0] + this.moveStepX * this.dirX >= this.targetX;
					}

					if (reached) {
						this.partX[0] = this.targetX;
					} else {
						this.partX[0] += this.moveStepX * this.dirX;
					}

					this.partY[0] = FixedMath.multiply(this.pathIndex, this.partX[0]) + this.pathOffset;
				} else {
					this.position.phase = 3;
					this.position.startTime = 0L;
					this.eventFlag = 1;
					this.activeCount = 0;
				}
			} else if (this.position.phase == 3) {
				if (this.position.startTime == 5L) {
					this.gameView.running = false;
				} else if (this.position.startTime == 20L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
					this.status = 2;
				}

				this.position.startTime += 1L;
			}

		}
	}

	/**
	 * Runs kind 77: three copies of the body fly to targetX along the flight line, then two part
	 * poses play behind fades, and the boss jumps home.
	 */
	private void updateShotAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 5);
			this.shotCount = 3;

			// All three shots start on the body; paint draws the body once at each shot while
			// shotCount is nonzero.
			for (int shot = 0; shot < this.shotCount; ++shot) {
				this.shotX[shot] = this.position.getX();
				this.shotY[shot] = this.position.getY();
			}

			this.position.phase = 1;
			this.position.startTime = 0L;
		} else {
			boolean reached;
			if (this.position.phase == 1) {
				for (int shot = 0; shot < this.shotCount; ++shot) {
					// The test reads position.getX, not shotX. When paint runs between ticks it
					// moves position to each shot in turn and leaves it on the last one, so the
					// flight ends when the last drawn shot reaches targetX.
					if (this.position.getX() == this.targetX) {
						this.position.phase = 2;
						this.position.startTime = 0L;
						this.shotCount = 0;
						this.gameView.fadeWhite = true;
					} else {
						if (this.dirX == -1) {
							reached = this.shotX[shot] + this.moveStepX * this.dirX <= this.targetX;
						} else {
							reached = this.shotX[shot] + this.moveStepX * this.dirX >= this.targetX;
						}

						if (reached) {
							this.shotX[shot] = this.targetX;
						} else {
							// Later shots take different steps, so the three spread out: with
							// moveStepX 20 and dirX 1 the steps are 20, 18 and 16; with dirX -1
							// they are -20, -22 and -24. y follows the line for each shot.
							this.shotX[shot] += this.moveStepX * this.dirX - (shot << 1);
						}

						this.shotY[shot] = FixedMath.multiply(this.pathIndex, this.shotX[shot]) + this.pathOffset;
					}
				}
			} else if (this.position.phase == 2) {
				// Phase 2 timeline: tick 0 ends the white fade; tick 3 starts a black fade,
				// control 6 and pose 0 at 20 right of and 10 above the body; tick 6 ends the fade,
				// switches to pose 1 closer in and raises eventFlag; tick 9 hides the slot and
				// moves on to the return jump.
				if (this.position.startTime == 0L) {
					this.gameView.fadeWhite = false;
				} else if (this.position.startTime == 3L) {
					this.gameView.fadeBlack = true;
					this.setControl((byte) 6);
					this.activeCount = 1;
					this.poseIds[0] = 0;
					this.partX[0] = this.position.getX() + 20;
					this.partY[0] = this.position.getY() - 10;
				} else if (this.position.startTime == 6L) {
					this.gameView.fadeBlack = false;
					this.activeCount = 1;
					this.poseIds[0] = 1;
					this.partX[0] = this.position.getX() + 10;
					this.partY[0] = this.position.getY() - 5;
					this.eventFlag = 1;
				} else if (this.position.startTime == 9L) {
					this.activeCount = 0;
					this.position.phase = 3;
					this.position.startTime = 0L;
				}

				this.position.startTime += 1L;
			} else if (this.position.phase == 3) {
				this.returnMode = -1;
				this.beginJump(1, this.homeX, this.homeY);
			}

		}
	}

	/**
	 * Runs kinds 78 and 79 with the same three-wave sequence as updateSpawnAttack, except that the
	 * parts fall straight down 12 per tick with no sideways drift.
	 */
	private void updateGroupAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
		} else if (this.position.phase == 1) {
			if (super.getMode() == 3) {
				this.position.phase = 2;
				this.position.startTime = 0L;
				this.gameView.running = true;
				this.wave = 0;
			}

		} else if (this.position.phase == 2) {
			this.count = RandomBytes.nextByteInRange(this.gameView.random, this.minCount, this.maxCount);
			this.activeCount = this.count;

			for (int index = 0; index < this.count; ++index) {
				this.poseIds[index] = 0;
				byte slot;
				if (index == 0) {
					this.partX[index] = this.targetX;
					this.partY[index] = -40;
				} else if ((slot = RandomBytes.nextByteInRange(this.gameView.random, 1, 6)) == 1) {
					this.partX[index] = this.targetX + 10;
					this.partY[index] = -80;
				} else if (slot == 2) {
					this.partX[index] = this.targetX - 20;
					this.partY[index] = -60;
				} else if (slot == 3) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = -70;
				} else if (slot == 4) {
					this.partX[index] = this.targetX + 15;
					this.partY[index] = -50;
				} else if (slot == 5) {
					this.partX[index] = this.targetX - 15;
					this.partY[index] = -30;
				} else {
					this.partX[index] = this.targetX - 10;
					this.partY[index] = -20;
				}
			}

			this.position.phase = 3;
			this.position.startTime = 0L;
		} else if (this.position.phase == 3) {
			if (this.partY[0] > this.targetY) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 1;
					this.position.phase = 4;
					this.position.startTime = 0L;
				}
			} else {
				for (int index = 0; index < this.count; ++index) {
					this.partY[index] += 12;
				}
			}
		} else if (this.position.phase == 4) {
			if (this.position.startTime == 2L) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 2;
					if (this.wave == 2) {
						this.eventFlag = 1;
					}
				}
			} else if (this.position.startTime == 4L) {
				for (int index = 0; index < this.count; ++index) {
					this.poseIds[index] = 3;
				}
			} else if (this.position.startTime == 5L) {
				if (this.wave == 2) {
					this.activeCount = 0;
					this.position.phase = 5;
					this.position.startTime = 0L;
				} else {
					this.position.phase = 2;
					this.position.startTime = 0L;
					++this.wave;
				}
			}

			this.position.startTime += 1L;
		} else if (this.position.phase == 5) {
			if (this.position.startTime == 5L) {
				this.gameView.running = false;
			} else if (this.position.startTime == 20L) {
				this.position.setKind((byte) 0);
				this.setControl((byte) 0);
				this.position.phase = 0;
				this.position.startTime = 0L;
				this.status = 2;
			}

			this.position.startTime += 1L;
		}
	}

	/**
	 * Runs kinds 80 and 81 with the same three-wave sequence as updateGroupAttack; they differ
	 * only in the sprites and count bounds that performAttack sets for these kinds.
	 */
	private void updateVolleyAttack() {
		if (this.position.phase == 0) {
			this.setControl((byte) 4);
			this.position.phase = 1;
			return;
		}

		if (this.position.phase == 1) {
			if (super.getMode() == 3) {
				this.position.phase = 2;
				this.position.startTime = 0L;
				this.gameView.running = true;
				this.wave = 0;
			}

			return;
		}

		if (this.position.phase == 2) {
			this.count = RandomBytes.nextByteInRange(this.gameView.random, this.minCount, this.maxCount);
			this.activeCount = this.count;

			for (int index = 0; index < this.count; ++index) {
				this.poseIds[index] = 0;
				byte slot;
				if (index == 0) {
					this.partX[index] = this.targetX;
					this.partY[index] = -40;
				} else if ((slot = RandomBytes.nextByteInRange(this.gameView.random, 1, 6)) == 1) {
					this.partX[index] = this.targetX + 10;
					this.partY[index] = -80;
				} else if (slot == 2) {
					this.partX[index] = this.targetX - 20;
					this.partY[index] = -60;
				} else if (slot == 3) {
					this.partX[index] = this.targetX + 20;
					this.partY[index] = -70;
				} else if (slot == 4) {
					this.partX[index] = this.targetX + 15;
					this.partY[index] = -50;
				} else if (slot == 5) {
					this.partX[index] = this.targetX - 15;
					this.partY[index] = -30;
				} else {
					this.partX[index] = this.targetX - 10;
					this.partY[index] = -20;
				}
			}

			this.position.phase = 3;
			this.position.startTime = 0L;
		} else {
			if (this.position.phase == 3) {
				if (this.partY[0] > this.targetY) {
					for (int index = 0; index < this.count; ++index) {
						this.poseIds[index] = 1;
						this.position.phase = 4;
						this.position.startTime = 0L;
					}
				} else {
					for (int index = 0; index < this.count; ++index) {
						this.partY[index] += 12;
					}
				}
			} else if (this.position.phase == 4) {
				if (this.position.startTime == 2L) {
					for (int index = 0; index < this.count; ++index) {
						this.poseIds[index] = 2;
						if (this.wave == 2) {
							this.eventFlag = 1;
						}
					}
				} else if (this.position.startTime == 4L) {
					for (int index = 0; index < this.count; ++index) {
						this.poseIds[index] = 3;
					}
				} else if (this.position.startTime == 5L) {
					if (this.wave == 2) {
						this.activeCount = 0;
						this.position.phase = 5;
						this.position.startTime = 0L;
					} else {
						this.position.phase = 2;
						this.position.startTime = 0L;
						++this.wave;
					}
				}

				this.position.startTime += 1L;
			} else if (this.position.phase == 5) {
				if (this.position.startTime == 5L) {
					this.gameView.running = false;
				} else if (this.position.startTime == 20L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
					this.status = 2;
				}

				this.position.startTime += 1L;
			}

		}
	}

	/**
	 * Returns the id stored by beginAttack or by performAttack's second argument, or -1 after
	 * reset.
	 */
	public final int getAttackId() {
		return this.attackId;
	}

	public final int getDoneState() {
		return this.doneState;
	}

	/**
	 * Read the status field for its meaning; callers poll it to see that a sequence has finished
	 * (2).
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * Starts a close-range approach: status 1, home saved, and a forward jump. returnMode 1 makes
	 * the landing switch to kind 61, which swings and then jumps home.
	 */
	public final void beginAttack(int attackId, int x, int y) {
		this.status = 1;
		this.homeX = this.position.getX();
		this.homeY = this.position.getY();
		this.attackId = attackId;
		this.returnMode = 1;
		// beginJump(0, ...) adds its own offset, so the landing point is (x + 17, y + 20) when the
		// boss's y is greater than y, and (x - 21, y - 20) otherwise.
		this.beginJump(0, x + 7, y);
	}

	/**
	 * Starts a ranged sequence, but only while kind is 0. attackId selects the sequence, with ids
	 * 1..15 mapping to kinds 70..84, and its sprites; attackId2 is what getAttackId later reports.
	 * Every accepted call first resets directions, target, home and all slot and shot arrays, so
	 * an id outside 1..15 leaves the boss in kind 0 with that state cleared.
	 */
	public final void performAttack(int attackId, int attackId2, int x, int y) {
		if (this.position.getKind() != 0) {
			// Any kind other than 0 means another action is running; the call prints a message to
			// standard output and changes nothing.
			System.out.print("相同任務 f_ATTACK_GhostAttack");
		} else {
			this.hidden = false;
			this.attackId = attackId2;
			this.status = -1;
			// Default target offset, the same as a forward jump: (x + 10, y + 20) when the boss's
			// y is greater than y, otherwise (x - 28, y - 20). Several ids below replace it.
			if (this.position.getY() - y > 0) {
				this.dirY = -1;
				this.setTarget(x + 10, y + 20);
			} else {
				this.dirY = 1;
				this.setTarget(x - 28, y - 20);
			}

			if (this.position.getX() - x > 0) {
				this.dirX = -1;
			} else {
				this.dirX = 1;
			}

			this.homeX = this.position.getX();
			this.homeY = this.position.getY();
			this.position.phase = 0;
			this.position.startTime = 0L;
			this.activeCount = 0;

			// Setting poses to -1 makes paintSlots draw nothing for these slots even if
			// activeCount grows before they are filled.
			for (int index = 0; index < 10; ++index) {
				this.poseIds[index] = -1;
				this.partX[index] = -1;
				this.partY[index] = -1;
			}

			this.shotCount = 0;

			for (int index = 0; index < 10; ++index) {
				this.spareIds[index] = -1;
				this.shotX[index] = -1;
				this.shotY[index] = -1;
			}

			// The line is fitted through the boss and (x, y), not through the target just set;
			// attack 7 and any later beginJump fit it again through the target.
			this.pathIndex = FixedMath.divide(this.position.getY() - y, this.position.getX() - x);
			this.pathOffset = y - FixedMath.multiply(this.pathIndex, x);
			// Ids 1..3 share their sprite setup, with images 58..60 and all slots hidden, and
			// start attackPhase at 1, so in kinds 70 and 71 the first approach tick switches
			// straight to control 2.
			if (attackId == 1) {
				this.attackPhase = 1;
				this.position.setKind((byte) 70);
				this.headSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.armSprite.reset();
				this.weaponSprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.weaponSprite.reset();
				this.effectSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.effectSprite.reset();
				this.clearSlots();
			} else if (attackId == 2) {
				this.attackPhase = 1;
				this.position.setKind((byte) 71);
				this.headSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.armSprite.reset();
				this.weaponSprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.weaponSprite.reset();
				this.effectSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.effectSprite.reset();
				this.clearSlots();
			} else if (attackId == 3) {
				this.attackPhase = 1;
				this.position.setKind((byte) 72);
				this.headSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 58, 36, 67, this.stage);
				this.armSprite.reset();
				this.weaponSprite.configureFrame(this.images, 59, 36, 67, this.stage);
				this.weaponSprite.reset();
				this.effectSprite.configureFrame(this.images, 60, 36, 67, this.stage);
				this.effectSprite.reset();
				this.clearSlots();
			} else if (attackId == 4) {
				// Id 4 configures no part sprites because kind 73 draws only copies of the body.
				this.position.setKind((byte) 73);
			} else if (attackId == 5) {
				// Id 5 uses only the head sprite, for the single part that starts on the body and
				// travels along the line.
				this.headSprite.configureFrame(this.images, 43, 31, 23, this.stage);
				this.headSprite.reset();
				if (this.position.getY() - y > 0) {
					this.setTarget(x, y + 27);
				} else {
					this.setTarget(x, y - 10);
				}

				this.partX[0] = this.position.getX();
				this.partY[0] = this.position.getY();
				this.position.setKind((byte) 74);
			} else if (attackId == 6) {
				this.headSprite.configureFrame(this.images, 45, 53, 41, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 46, 53, 41, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 47, 53, 41, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 48, 53, 41, this.stage);
				this.armSprite.reset();
				this.weaponSprite.configureFrame(this.images, 49, 53, 41, this.stage);
				this.weaponSprite.reset();
				this.effectSprite.configureFrame(this.images, 50, 53, 41, this.stage);
				this.effectSprite.reset();
				this.clearSlots();
				if (this.position.getY() - y > 0) {
					this.setTarget(x, y + 27);
				} else {
					this.setTarget(x, y - 10);
				}

				this.activeCount = 0;

				// Every slot starts at (x, y) with no pose; updateTimedAttack then shows poses on
				// slot 0 at that point.
				for (int index = 0; index < 10; ++index) {
					this.poseIds[index] = -1;
					this.partX[index] = x;
					this.partY[index] = y;
				}

				this.position.setKind((byte) 75);
			} else if (attackId == 7) {
				this.headSprite.configureFrame(this.images, 44, 14, 12, this.stage);
				this.headSprite.reset();
				if (this.position.getY() - y > 0) {
					this.setTarget(x, y + 27);
				} else {
					this.setTarget(x, y - 10);
				}

				this.partX[0] = this.position.getX();
				this.partY[0] = this.position.getY();
				this.position.setKind((byte) 76);
				// Fits the line again from the body to the offset target so that the part in
				// updateSlideAttack ends exactly on it.
				this.pathIndex = FixedMath.divide(this.position.getY() - this.targetY, this.position.getX() - this.targetX);
				this.pathOffset = this.targetY - FixedMath.multiply(this.pathIndex, this.targetX);
			} else if (attackId == 8) {
				this.position.setKind((byte) 77);
				this.headSprite.configureFrame(this.images, 56, 32, 41, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 57, 32, 41, this.stage);
				this.bodySprite.reset();
				this.clearSlots();
			} else if (attackId == 9) {
				this.position.setKind((byte) 78);
				this.headSprite.configureFrame(this.images, 55, 22, 60, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				// minCount and maxCount bound the number of parts per wave, and the landing x
				// moves 30 to the right of the offset target.
				this.minCount = 3;
				this.maxCount = 6;
				this.targetX += 30;
			} else if (attackId == 10) {
				this.position.setKind((byte) 79);
				this.headSprite.configureFrame(this.images, 55, 22, 60, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				this.minCount = 1;
				this.maxCount = 4;
				this.targetX += 30;
			} else if (attackId == 11) {
				this.position.setKind((byte) 80);
				this.headSprite.configureFrame(this.images, 39, 25, 28, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 40, 25, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 41, 25, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 42, 25, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				this.minCount = 3;
				this.maxCount = 6;
				this.targetX += 30;
			} else if (attackId == 12) {
				this.position.setKind((byte) 81);
				this.headSprite.configureFrame(this.images, 39, 25, 28, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 40, 25, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 41, 25, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 42, 25, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				this.minCount = 1;
				this.maxCount = 4;
				this.targetX += 30;
			} else if (attackId == 13) {
				this.position.setKind((byte) 82);
				this.headSprite.configureFrame(this.images, 51, 29, 28, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				this.minCount = 3;
				this.maxCount = 6;
				// Ids 13 and 14 use a fixed landing x of 370 instead of one derived from x.
				this.targetX = 370;
			} else if (attackId == 14) {
				this.position.setKind((byte) 83);
				this.headSprite.configureFrame(this.images, 51, 29, 28, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 52, 29, 28, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 53, 29, 28, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 54, 29, 28, this.stage);
				this.armSprite.reset();
				this.clearSlots();
				this.minCount = 1;
				this.maxCount = 4;
				this.targetX = 370;
			} else {
				// Ids outside 1..15 return here after the shared reset, with kind still 0.
				if (attackId != 15) {
					return;
				}

				this.position.setKind((byte) 84);
				this.headSprite.configureFrame(this.images, 45, 53, 41, this.stage);
				this.headSprite.reset();
				this.bodySprite.configureFrame(this.images, 46, 53, 41, this.stage);
				this.bodySprite.reset();
				this.legSprite.configureFrame(this.images, 47, 53, 41, this.stage);
				this.legSprite.reset();
				this.armSprite.configureFrame(this.images, 48, 53, 41, this.stage);
				this.armSprite.reset();
				this.weaponSprite.configureFrame(this.images, 49, 53, 41, this.stage);
				this.weaponSprite.reset();
				this.effectSprite.configureFrame(this.images, 63, 135, 122, this.stage);
				this.effectSprite.reset();
				this.clearSlots();
				this.activeCount = 0;

				// Every slot starts on the body with no pose; summonAttack places each slot before
				// it shows it.
				for (int index = 0; index < 10; ++index) {
					this.poseIds[index] = -1;
					this.partX[index] = this.position.getX();
					this.partY[index] = this.position.getY();
				}

				return;
			}

		}
	}

	/**
	 * Starts kind 57, a short sidestep, but only from kind 0. dirY is 1 when the boss's y is at
	 * least y, else -1. onTick shifts both axes by 10 * dirY on tick 3 and back on tick 6, so with
	 * y 100 and input 80 the body moves to (x + 10, y + 10) and returns, then goes idle on tick 9.
	 */
	public final void prepareDodge(int y) {
		if (this.position.getKind() != 0) {
			System.out.print("相同任務 f_ATTACK_HuiBi");
		} else {
			if (this.position.getY() - y >= 0) {
				this.dirY = 1;
			} else {
				this.dirY = -1;
			}

			this.position.phase = 0;
			this.position.startTime = 0L;
			this.position.setKind((byte) 57);
		}
	}

	/**
	 * Starts kind 60, a flight to (x, y) along a straight line, and ignores the call if a jump is
	 * already running. The first argument is stored in attackType: 0 adds the forward offsets used
	 * by performAttack, and any other value aims exactly at (x, y). The returnMode field is not
	 * set here; callers set it before calling, and the landing code reads it.
	 */
	private void beginJump(int returnMode, int x, int y) {
		if (this.position.getKind() != 60) {
			this.attackType = returnMode;
			this.setControl((byte) 3);
			super.clearFlag((byte) 0);
			this.position.setKind((byte) 60);
			this.position.phase = 0;
			this.position.startTime = 0L;
			if (this.position.getY() - y > 0) {
				this.dirY = -1;
				if (returnMode == 0) {
					this.setTarget(x + 10, y + 20);
				} else {
					this.setTarget(x, y);
				}
			} else {
				this.dirY = 1;
				if (returnMode == 0) {
					this.setTarget(x - 28, y - 20);
				} else {
					this.setTarget(x, y);
				}
			}

			if (this.position.getX() - x > 0) {
				this.dirX = -1;
			} else {
				this.dirX = 1;
			}

			this.attackPhase = -1;
			// Fits the line through the target, so when x snaps to targetX the y taken from the
			// line equals targetY exactly. Vertical motion during the flight comes only from this
			// line, not from moveStepY.
			this.pathIndex = FixedMath.divide(this.position.getY() - this.targetY, this.position.getX() - this.targetX);
			this.pathOffset = this.targetY - FixedMath.multiply(this.pathIndex, this.targetX);
		}
	}

	/**
	 * Switches to kind 55, the hit reaction, whatever kind is running; onTick applies the damage
	 * later. Damage of zero or less becomes 1, so each hit removes at least 1. phase and startTime
	 * are left as they are, and for shot types other than 2 the handler applies damage only when
	 * both are 0.
	 */
	public final void setDamage(int shotType, int damage) {
		this.position.setKind((byte) 55);
		super.clearFlag((byte) 0);
		this.shotType = shotType;
		this.damage = damage;
		if (this.damage <= 0) {
			this.damage = 1;
		}

	}

	/**
	 * activeCount 0 stops paintSlots from drawing any slot; the hides reset visibility, and
	 * paintSlots calls show again for each sprite it draws.
	 */
	private void clearSlots() {
		this.activeCount = 0;
		this.headSprite.hide();
		this.bodySprite.hide();
		this.legSprite.hide();
		this.armSprite.hide();
		this.weaponSprite.hide();
		this.effectSprite.hide();
		this.extraSprite.hide();
	}

	public final void resetStatus() {
		this.status = -1;
	}

	/**
	 * Connects the boss to its images and places it. world goes to ActorBase, and animation
	 * becomes the image bank for every part sprite. If ActorBase rejects the setup, it returns
	 * false before the frame table, position and digit animators are set.
	 */
	public final boolean initialize(byte control, ImageBank world, ImageBank animation, int[] idleFrames, int frameWidth, int frameHeight, int[] flipFrames, int reservedX, int reservedY, Position stage, int x, int y, DigitAnimator hitDigits, DigitAnimator criticalDigits) {
		this.images = animation;
		this.stage = stage;
		this.startX = x;
		this.startY = y;
		if (!super.initialize(control, world, idleFrames, frameWidth, frameHeight, stage)) {
			return false;
		} else {
			this.indexTable = idleFrames;
			this.position.setOffset(0, 1440);
			this.position.setAnchor(140, 200);
			this.position.setPosition(x, y);
			// The three split-mode sprites all use image 62; split sequences show and hide them.
			this.auraSprite.configureFrame(this.images, 62, 57, 48, this.stage);
			this.auraSprite.reset();
			this.ghostSprite.configureFrame(this.images, 62, 57, 48, this.stage);
			this.ghostSprite.reset();
			this.shieldSprite.configureFrame(this.images, 62, 57, 48, this.stage);
			this.shieldSprite.reset();
			this.hitDigits = hitDigits;
			this.criticalDigits = criticalDigits;
			// reset needs the digit animators assigned just above, because it clears both of them.
			this.reset();
			return true;
		}
	}

	// Advances the current action state machine by one tick.
	public void onTick() {
		// Dispatch order: kind 50 defeat, 55 hit, 57 dodge, 60 jump, 61 close swing, then 70..84
		// for the attack sequences. Kind 0 and any other value do nothing.
		byte k;
		if ((k = this.position.getKind()) == 50) {
			// Defeat: doneState becomes 1 at once, and control 26 plays four times as hitStep goes
			// 0, 1, 2, 3.
			if (this.position.phase == 0) {
				this.setControl((byte) 26);
				this.position.phase = 1;
				this.position.startTime = 0L;
				this.hitStep = 0;
				this.doneState = 1;
			} else if (this.position.phase == 1) {
				if (super.getMode() != 3) {
					return;
				}

				// Each time control 26 finishes with hitStep below 3, phase 2 waits until its
				// third call and then restarts the control. After the fourth finish the boss is
				// hidden and put back to kind 0.
				if (this.hitStep != 3) {
					++this.hitStep;
					this.position.phase = 2;
					this.position.startTime = 0L;
					return;
				}

				this.position.phase = 3;
				this.position.startTime = 0L;
			} else if (this.position.phase == 2) {
				if (this.position.startTime > 1L) {
					this.setControl((byte) 26);
					this.position.phase = 1;
					this.position.startTime = 0L;
				}

				this.position.startTime += 1L;
				return;
			} else if (this.position.phase == 3) {
				super.hide();
				this.position.setKind((byte) 0);
				this.setControl((byte) 0);
				this.position.phase = 0;
				this.position.startTime = 0L;
			}

			return;
		}

		if (k == 55) {
			// Shot type 2 shakes before the damage: +10 on both axes at tick 4, back at 6, -10 at
			// 8, back at 10, so the body ends where it began. Damage applies at tick 12 and the
			// reaction ends at tick 20.
			if (this.shotType == 2) {
				if (this.position.startTime == 4L) {
					this.position.setPosition(this.position.getX() + 10, this.position.getY() + 10);
				} else if (this.position.startTime == 6L) {
					this.position.setPosition(this.position.getX() - 10, this.position.getY() - 10);
					this.setControl((byte) 26);
				} else if (this.position.startTime == 8L) {
					this.position.setPosition(this.position.getX() - 10, this.position.getY() - 10);
				} else if (this.position.startTime == 10L) {
					this.position.setPosition(this.position.getX() + 10, this.position.getY() + 10);
					this.setControl((byte) 0);
				} else if (this.position.startTime == 12L) {
					// Home is refreshed here, so a later return jump goes to where the boss stood
					// when it was hit.
					this.homeX = this.position.getX();
					this.homeY = this.position.getY();
					// Example: stats[2] 30 and damage 45 give -15, which is clamped to 0, and kind
					// 50 starts from phase 0 on the next call. That also skips the tick-20 exit
					// below.
					this.stats[2] -= this.damage;
					if (this.stats[2] <= 0) {
						this.stats[2] = 0;
						this.position.setKind((byte) 50);
						this.position.phase = 0;
						this.position.startTime = 0L;
					}

					if (this.shotType == 1) {
						this.criticalDigits.setValue(this.damage, this.homeX, this.homeY - 50);
						this.criticalDigits.setReady();
						this.hitDigits.clearReady();
						this.gameView.canvas.setWhiteFlashFrames(3);
					} else {
						this.hitDigits.setValue(this.damage, this.homeX, this.homeY - 50);
						this.hitDigits.setReady();
						this.criticalDigits.clearReady();
					}
				} else if (this.position.startTime == 20L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
				}

				this.position.startTime += 1L;
				return;
			}

			// Other shot types apply the damage on the first call, and only if phase and startTime
			// are both 0 at that point.
			if (this.position.phase == 0 && this.position.startTime == 0L) {
				this.homeX = this.position.getX();
				this.homeY = this.position.getY();
				this.stats[2] -= this.damage;
				if (this.stats[2] <= 0) {
					this.stats[2] = 0;
					this.position.setKind((byte) 50);
					this.position.phase = 0;
					this.position.startTime = 0L;
				} else {
					this.setControl((byte) 26);
					this.position.phase = 1;
				}

				// Type 1 shows the critical digits, clears the normal ones and flashes white for
				// three frames; other types show the normal digits. Both appear 50 above the saved
				// home y.
				if (this.shotType == 1) {
					this.criticalDigits.setValue(this.damage, this.homeX, this.homeY - 50);
					this.criticalDigits.setReady();
					this.hitDigits.clearReady();
					this.gameView.canvas.setWhiteFlashFrames(3);
				} else {
					this.hitDigits.setValue(this.damage, this.homeX, this.homeY - 50);
					this.hitDigits.setReady();
					this.criticalDigits.clearReady();
				}
			}

			// The reaction ends when control 26 finishes; type 1 also snaps the body back to the
			// saved home position.
			if (this.position.phase == 1 && super.getMode() == 3) {
				this.position.setKind((byte) 0);
				this.setControl((byte) 0);
				this.position.phase = 0;
				this.position.startTime = 0L;
				if (this.shotType == 1) {
					this.position.setPosition(this.homeX, this.homeY);
				}
			}

			this.position.startTime += 1L;
		} else {
			boolean reached;
			int slotX;
			if (k == 57) {
				if (this.position.startTime == 3L) {
					this.position.setPosition(this.position.getX() + 10 * this.dirY, this.position.getY() + 10 * this.dirY);
				} else if (this.position.startTime == 6L) {
					this.position.setPosition(this.position.getX() - 10 * this.dirY, this.position.getY() - 10 * this.dirY);
				} else if (this.position.startTime == 9L) {
					this.position.setKind((byte) 0);
					this.setControl((byte) 0);
					this.position.phase = 0;
					this.position.startTime = 0L;
				}

				this.position.startTime += 1L;
				return;
			}

			if (k != 60) {
				if (k == 61) {
					// Close swing: control 4 starts on the first call. Ticks 5 and 8 are handled
					// before the finish test, so the return cannot start on those ticks, and tick
					// 8 raises eventFlag. On any other tick in phase 1, once getMode() reports 3,
					// the boss jumps home with returnMode -1.
					if (this.position.phase == 0 && this.position.startTime == 0L) {
						this.setControl((byte) 4);
						this.position.phase = 1;
					} else if (this.position.startTime != 5L) {
						if (this.position.startTime == 8L) {
							this.eventFlag = 1;
						} else if (this.position.phase == 1 && super.getMode() == 3) {
							this.position.phase = 0;
							this.position.startTime = 0L;
							this.returnMode = -1;
							this.beginJump(1, this.homeX, this.homeY);
						}
					}

					this.position.startTime += 1L;
					return;
				}

				// Kind 70: approach, a double swing, a four-slash spread, a split-image strike and
				// a five-part hit cycle, then a jump home.
				if (k == 70) {
					if (this.position.phase == 0) {
						this.gameView.running = true;
						// The approach ends when x reaches targetX, whatever y is at that moment;
						// kind 71 waits for both axes.
						if (this.position.getX() == this.targetX) {
							this.position.phase = 1;
							this.position.startTime = 0L;
							this.repeatCount = 0;
							this.gameView.fadeWhite = true;
						} else {
							if (this.dirY == -1) {
								reached = this.position.getY() + this.moveStepY * this.dirY <= this.targetY;
							} else {
								reached = this.position.getY() + this.moveStepY * this.dirY >= this.targetY;
							}

							if (reached) {
								this.position.setY(this.targetY);
							} else {
								this.position.setY(this.position.getY() + this.moveStepY * this.dirY);
							}

							if (this.dirX == -1) {
								reached = this.position.getX() + this.moveStepX * this.dirX <= this.targetX;
							} else {
								reached = this.position.getX() + this.moveStepX * this.dirX >= this.targetX;
							}

							if (reached) {
								this.position.setX(this.targetX);
							} else {
								this.position.setX(this.position.getX() + this.moveStepX * this.dirX);
							}

							// Example with targetY 120 and attackPhase -1: control 3 starts on the
							// first tick whose y exceeds 60, and control 2 starts on the following
							// tick.
							if (this.attackPhase == -1) {
								if (this.position.getY() > this.targetY / 2) {
									this.setControl((byte) 3);
									this.attackPhase = 1;
								}
							} else if (this.attackPhase == 1) {
								this.setControl((byte) 2);
								this.attackPhase = 0;
							}
						}
					} else if (this.position.phase == 1) {
						this.gameView.fadeWhite = false;
						this.setControl((byte) 4);
						this.position.phase = 2;
					} else if (this.position.phase == 2) {
						if (this.position.startTime == 5L) {
							this.gameView.canvas.setWhiteFlashFrames(2);
						}

						// repeatCount < 1 sends it back to phase 1 once, so control 4 and its
						// flash on tick 5 run twice before phase 3.
						if (super.getMode() == 3) {
							if (this.repeatCount < 1) {
								this.position.phase = 1;
								this.position.startTime = 0L;
								++this.repeatCount;
							} else {
								this.position.phase = 3;
								this.position.startTime = 0L;
							}
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 3) {
						this.setControl((byte) 49);
						this.position.phase = 4;
						this.position.startTime = 0L;
					} else if (this.position.phase == 4) {
						// Slots are rebuilt every second tick. Each y is derived from its x, so
						// the slots lie on a diagonal: partY = Y - 50 + (X - partX). Example: a
						// slot at X - 15 sits at Y - 35, and one at X + 5 sits at Y - 55.
						if (this.position.startTime == 0L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 30;
							this.partY[this.activeCount] = this.position.getY() - 50;
							this.activeCount = 1;
						} else if (this.position.startTime == 2L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 15;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
						} else if (this.position.startTime == 4L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 15;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 30;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
							this.gameView.running = true;
						} else if (this.position.startTime == 6L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 40;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 15;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 3;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() + 5;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 4;
							this.gameView.canvas.setWhiteFlashFrames(2);
						} else if (this.position.startTime == 8L) {
							this.position.phase = 5;
							this.position.startTime = 0L;
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 5) {
						// The four slots spread apart along the same diagonal by startTime, which
						// grows by 8 per call: 0, 8, ..., 40, 48. The call that sees 48 still
						// draws and then leaves the phase, so seven calls in all. Example: the
						// slot at X - 40 - t ends at (X - 88, Y + 38).
						this.activeCount = 0;
						this.poseIds[this.activeCount] = 2;
						this.partX[this.activeCount] = this.position.getX() - 40 - (int) this.position.startTime;
						slotX = this.partX[this.activeCount];
						this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
						this.activeCount = 1;
						this.poseIds[this.activeCount] = 1;
						this.partX[this.activeCount] = this.position.getX() - 30 - (int) this.position.startTime;
						slotX = this.partX[this.activeCount];
						this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
						this.activeCount = 2;
						this.poseIds[this.activeCount] = 1;
						this.partX[this.activeCount] = this.position.getX() - 15 + (int) this.position.startTime;
						slotX = this.partX[this.activeCount];
						this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
						this.activeCount = 3;
						this.poseIds[this.activeCount] = 2;
						this.partX[this.activeCount] = this.position.getX() + 5 + (int) this.position.startTime;
						slotX = this.partX[this.activeCount];
						this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
						this.activeCount = 4;
						if (this.position.startTime <= 40L) {
							this.position.startTime += 8L;
							return;
						}

						this.position.phase = 6;
						this.position.startTime = 0L;
						// Control 2 and clearSlots end the slashes; phase 6 then replays the
						// split-image steps of updateChargeAttack without the fade or the charge.
						this.setControl((byte) 2);
						this.clearSlots();
					} else if (this.position.phase == 6) {
						if (this.position.startTime == 2L) {
							this.setControl((byte) 48);
							this.position.setY(this.position.getY() + 4);
						} else if (this.position.startTime == 4L) {
							this.setControl((byte) 49);
						} else if (this.position.startTime == 6L) {
							this.splitMode = true;
							this.auraSprite.show();
							this.ghostSprite.show();
							this.shieldSprite.show();
							this.leftOffsetX = 5;
							this.leftOffsetY = 20;
							this.rightOffsetX = 30;
							this.rightOffsetY = 5;
						} else if (this.position.startTime == 8L) {
							this.leftOffsetX = 15;
							this.leftOffsetY = 0;
							this.rightOffsetX = 15;
							this.rightOffsetY = -10;
						} else if (this.position.startTime == 10L) {
							this.leftOffsetX = 25;
							this.leftOffsetY = -10;
							this.rightOffsetX = -20;
							this.rightOffsetY = -15;
							this.gameView.running = true;
						} else if (this.position.startTime == 12L) {
							this.ghostSprite.hide();
							this.shieldSprite.hide();
							// The 5-pixel nudge here is undone on tick 16, after the aura
							// disappears on tick 14.
							this.position.setPosition(this.position.getX() - 5, this.position.getTop() - 5);
							this.leftOffsetX = 25;
							this.leftOffsetY = -10;
							this.rightOffsetX = -20;
							this.rightOffsetY = -15;
						} else if (this.position.startTime == 14L) {
							this.auraSprite.hide();
						} else if (this.position.startTime == 16L) {
							this.position.setPosition(this.position.getX() + 5, this.position.getTop() + 5);
						} else if (this.position.startTime == 20L) {
							this.setControl((byte) 50);
						} else if (this.position.startTime == 24L) {
							// Five slots with poses 5, 4, 3, 5 and 4 appear around the body at
							// once, and phase 7 cycles them.
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 5;
							this.partX[this.activeCount] = this.position.getX() - 50;
							this.partY[this.activeCount] = this.position.getY() - 35;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 4;
							this.partX[this.activeCount] = this.position.getX() - 30;
							this.partY[this.activeCount] = this.position.getY() - 20;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 3;
							this.partX[this.activeCount] = this.position.getX() - 40;
							this.partY[this.activeCount] = this.position.getY() - 55;
							this.activeCount = 3;
							this.poseIds[this.activeCount] = 5;
							this.partX[this.activeCount] = this.position.getX() - 14;
							this.partY[this.activeCount] = this.position.getY() - 60;
							this.activeCount = 4;
							this.poseIds[this.activeCount] = 4;
							this.partX[this.activeCount] = this.position.getX() + 10;
							this.partY[this.activeCount] = this.position.getY() - 50;
							this.activeCount = 5;
							this.position.phase = 7;
							this.position.startTime = 0L;
							this.hitStep = 0;
							this.gameView.canvas.setWhiteFlashFrames(2);
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 7) {
						// hitStep advances once every three calls, since startTime goes 0, 1, 2
						// and is then reset. eventFlag is raised while hitStep is 5, and the phase
						// ends at 10, about thirty calls in all. Poses cycle 3, 4, 5, 3, so each
						// slot changes sprite on every step.
						if (this.hitStep == 10) {
							this.activeCount = 0;
							this.position.phase = 8;
							this.position.startTime = 0L;
						} else if (this.hitStep == 5) {
							this.eventFlag = 1;
						}

						if (this.position.startTime == 2L) {
							this.position.startTime = 0L;
							++this.hitStep;

							for (int slot = 0; slot < this.activeCount; ++slot) {
								if (this.poseIds[slot] == 5) {
									this.poseIds[slot] = 3;
								} else {
									++this.poseIds[slot];
								}
							}

							if (this.hitStep == 2 || this.hitStep == 4) {
								this.gameView.canvas.setWhiteFlashFrames(1);
							}

							// Together with the test above, the canvas flashes one frame on
							// hitSteps 1 through 4.
							if (this.hitStep == 1 || this.hitStep == 3) {
								this.gameView.canvas.setWhiteFlashFrames(1);
							}
						} else {
							this.position.startTime += 1L;
						}
					} else if (this.position.phase == 8) {
						// The return jump starts first and running is cleared afterwards.
						this.returnMode = -1;
						this.beginJump(1, this.homeX, this.homeY);
						this.gameView.running = false;
					}

				} else if (k == 71) {
					// Kind 71 has the same approach and double swing as kind 70, but the approach
					// ends only when both axes reach the target, and the slash stage runs twice,
					// once for each variant.
					if (this.position.phase == 0) {
						this.gameView.running = true;
						if (this.position.getX() == this.targetX && this.position.getY() == this.targetY) {
							this.position.phase = 1;
							this.position.startTime = 0L;
							this.variant = 0;
							this.repeatCount = 0;
							this.gameView.fadeWhite = true;
						} else {
							if (this.dirY == -1) {
								reached = this.position.getY() + this.moveStepY * this.dirY <= this.targetY;
							} else {
								reached = this.position.getY() + this.moveStepY * this.dirY >= this.targetY;
							}

							if (reached) {
								this.position.setY(this.targetY);
							} else {
								this.position.setY(this.position.getY() + this.moveStepY * this.dirY);
							}

							if (this.dirX == -1) {
								reached = this.position.getX() + this.moveStepX * this.dirX <= this.targetX;
							} else {
								reached = this.position.getX() + this.moveStepX * this.dirX >= this.targetX;
							}

							if (reached) {
								this.position.setX(this.targetX);
							} else {
								this.position.setX(this.position.getX() + this.moveStepX * this.dirX);
							}

							if (this.attackPhase == -1) {
								if (this.position.getY() > this.targetY / 2) {
									this.setControl((byte) 3);
									this.attackPhase = 1;
								}
							} else if (this.attackPhase == 1) {
								this.setControl((byte) 2);
								this.attackPhase = 0;
							}
						}
					} else if (this.position.phase == 1) {
						this.gameView.fadeWhite = false;
						this.setControl((byte) 4);
						this.position.phase = 2;
					} else if (this.position.phase == 2) {
						if (this.position.startTime == 5L) {
							this.gameView.canvas.setWhiteFlashFrames(2);
						}

						this.position.startTime += 1L;
						if (super.getMode() == 3) {
							if (this.repeatCount < 1) {
								this.position.phase = 1;
								this.position.startTime = 0L;
								++this.repeatCount;
							} else {
								this.position.phase = 3;
								this.position.startTime = 0L;
							}
						}
					} else if (this.position.phase == 3) {
						this.setControl((byte) 49);
						this.position.phase = 4;
						this.position.startTime = 0L;
					} else if (this.position.phase == 4) {
						// The slots build up on ticks 0, 2 and 4. Tick 6 flashes and returns
						// before the increment, so phase 5 starts with startTime exactly 0.
						if (this.position.startTime == 0L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 30;
							this.partY[this.activeCount] = this.position.getY() - 50;
							this.activeCount = 1;
						} else if (this.position.startTime == 2L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30;
							this.partY[this.activeCount] = this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 30;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
						} else if (this.position.startTime == 4L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 15;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
						} else if (this.position.startTime == 6L) {
							this.gameView.canvas.setWhiteFlashFrames(2);
							this.position.phase = 5;
							this.position.startTime = 0L;
							return;
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 5) {
						int tick = (int) this.position.startTime;
						if (tick == 15) {
							this.gameView.canvas.setWhiteFlashFrames(2);
						}

						// variant 1 draws two slots moving left as tick grows; variant 0 draws two
						// moving right. tick steps by 8 per call as in kind 70, and the call that
						// sees 48 is the last.
						if (this.variant == 1) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 40 - tick;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30 - tick;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
						}

						if (this.variant == 0) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 15 + tick;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() + 5 + tick;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50;
							this.activeCount = 2;
						}

						if (this.position.startTime <= 40L) {
							this.position.startTime += 8L;
							return;
						}

						this.position.phase = 6;
						this.position.startTime = 0L;
						// After variant 0, control 51 plays and phase 4 runs again with variant 1;
						// after variant 1, control 48 starts the finishing phase 6.
						if (this.variant == 0) {
							this.setControl((byte) 51);
							this.variant = 1;
							this.position.phase = 4;
							this.position.startTime = 0L;
							return;
						}

						this.setControl((byte) 48);
						this.position.phase = 6;
						this.position.startTime = 0L;
					} else if (this.position.phase == 6) {
						// Three slots on a diagonal shifted 5 down: a slot at X - 8 sits at Y -
						// 37, one at X - 23 at Y - 22, one at X - 38 at Y - 7. Poses go 0, 1, 2,
						// 1, 0 on ticks 0, 2, 4, 10 and 12, and eventFlag is raised on tick 9.
						if (this.position.startTime == 0L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 15 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 30 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 3;
						} else if (this.position.startTime == 2L) {
							this.setControl((byte) 49);
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 15 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 3;
						} else if (this.position.startTime == 4L) {
							this.gameView.canvas.setWhiteFlashFrames(2);
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 15 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 2;
							this.partX[this.activeCount] = this.position.getX() - 30 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 3;
							this.gameView.running = true;
						} else if (this.position.startTime == 10L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 15 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 1;
							this.partX[this.activeCount] = this.position.getX() - 30 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 3;
						} else if (this.position.startTime == 12L) {
							this.activeCount = 0;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 1;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 15 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 2;
							this.poseIds[this.activeCount] = 0;
							this.partX[this.activeCount] = this.position.getX() - 30 - 8;
							slotX = this.partX[this.activeCount];
							this.partY[this.activeCount] = this.position.getX() - slotX + this.position.getY() - 50 + 5;
							this.activeCount = 3;
						} else if (this.position.startTime == 14L) {
							// Tick 14 hides the slots and moves to phase 8, the jump home; phase 7
							// is not used by this kind.
							this.clearSlots();
							this.position.phase = 8;
							this.position.startTime = 0L;
						} else if (this.position.startTime == 9L) {
							this.eventFlag = 1;
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 8) {
						this.returnMode = -1;
						this.beginJump(1, this.homeX, this.homeY);
						this.gameView.running = false;
					}

				} else if (k == 72) {
					this.updateChargeAttack();
				} else if (k == 73) {
					// Kind 73 has the same three-shot flight as updateShotAttack, but it flashes
					// at launch and its finish is shorter: tick 0 of phase 2 starts the white
					// fade, control 6 and eventFlag together.
					if (this.position.phase == 0) {
						this.setControl((byte) 5);
						this.gameView.canvas.setWhiteFlashFrames(1);
						this.shotCount = 3;

						for (int shot = 0; shot < this.shotCount; ++shot) {
							this.shotX[shot] = this.position.getX();
							this.shotY[shot] = this.position.getY();
						}

						this.position.phase = 1;
						this.position.startTime = 0L;
					} else if (this.position.phase == 1) {
						for (int shot = 0; shot < this.shotCount; ++shot) {
							// As in updateShotAttack, the test reads the body position, which
							// paint leaves on the last shot.
							if (this.position.getX() == this.targetX) {
								this.position.phase = 2;
								this.position.startTime = 0L;
								this.shotCount = 0;
							} else {
								if (this.dirX == -1) {
									reached = this.shotX[shot] + this.moveStepX * this.dirX <= this.targetX;
								} else {
									reached = this.shotX[shot] + this.moveStepX * this.dirX >= this.targetX;
								}

								if (reached) {
									this.shotX[shot] = this.targetX;
								} else {
									this.shotX[shot] += this.moveStepX * this.dirX - (shot << 1);
								}

								this.shotY[shot] = FixedMath.multiply(this.pathIndex, this.shotX[shot]) + this.pathOffset;
							}
						}
					} else if (this.position.phase == 2) {
						if (this.position.startTime == 0L) {
							this.gameView.fadeWhite = true;
							this.setControl((byte) 6);
							this.eventFlag = 1;
						} else if (this.position.startTime == 2L) {
							this.gameView.fadeWhite = false;
						} else if (this.position.startTime == 8L) {
							this.position.phase = 3;
							this.position.startTime = 0L;
						}

						this.position.startTime += 1L;
					} else if (this.position.phase == 3) {
						this.returnMode = -1;
						this.beginJump(1, this.homeX, this.homeY);
					}
				} else if (k == 74) {
					this.updateLinearAttack();
				} else if (k == 75) {
					this.updateTimedAttack();
				} else if (k == 76) {
					this.updateSlideAttack();
				} else if (k == 77) {
					this.updateShotAttack();
				} else if (k == 78 || k == 79) {
					this.updateGroupAttack();
				} else if (k == 80 || k == 81) {
					this.updateVolleyAttack();
				} else if (k == 82 || k == 83) {
					this.updateSpawnAttack();
				} else if (k == 84) {
					this.summonAttack();
				}

			} else {
				// Flight: x steps toward targetX with the usual snap, and y is taken from the
				// line, so the body reaches exactly (targetX, targetY) on the tick x snaps.
				if (this.position.getX() == this.targetX) {
					// startTime counts only after landing, because the flight branch never touches
					// it. returnMode 1 hands over to kind 61 at once with status -1; any other
					// value waits until startTime reaches 20 and then ends in kind 0 with status
					// 2.
					this.position.startTime += 1L;
					if (this.returnMode == 1) {
						this.position.setKind((byte) 61);
						this.status = -1;
					} else {
						if (this.attackType == 1 && this.position.startTime == 2L) {
							this.setControl((byte) 0);
						}

						if (this.position.startTime == 20L) {
							this.position.setKind((byte) 0);
							this.setControl((byte) 0);
							this.position.phase = 0;
							this.position.startTime = 0L;
							this.status = 2;
						}
					}

				} else {
					if (this.dirX == -1) {
						reached = this.position.getX() + this.moveStepX * this.dirX <= this.targetX;
					} else {
						reached = this.position.getX() + this.moveStepX * this.dirX >= this.targetX;
					}

					if (reached) {
						this.position.setX(this.targetX);
					} else {
						this.position.setX(this.position.getX() + this.moveStepX * this.dirX);
					}

					this.position.setY(FixedMath.multiply(this.pathIndex, this.position.getX()) + this.pathOffset);
				}
			}
		}
	}

	/**
	 * Draws the body unless hidden, in one of three ways, and then the damage digits, which are
	 * drawn even while hidden. Body copies are drawn by moving this.position, calling
	 * ActorBase.paint and, in split mode, moving it back.
	 */
	public void paint(Graphics graphics) {
		if (super.isVisible()) {
			if (!this.hidden) {
				// Split mode draws the aura behind the real body, then the ghost copy at
				// (-leftOffsetX, +leftOffsetY) and the shield copy at (+rightOffsetX,
				// +rightOffsetY), each with its own sprite 5 left and 3 above. Example with
				// leftOffsetX 25 and leftOffsetY -10: the ghost copy is drawn at (x - 25, y - 10),
				// then position returns to (x, y).
				if (this.splitMode) {
					this.auraSprite.position.setPosition(this.position.getX() - 5, this.position.getY() - 3);
					this.auraSprite.paint(graphics);
					super.paint(graphics);
					if (this.ghostSprite.isVisible()) {
						this.position.setPosition(this.position.getX() - this.leftOffsetX, this.position.getY() + this.leftOffsetY);
						this.ghostSprite.position.setPosition(this.position.getX() - 5, this.position.getY() - 3);
						this.ghostSprite.paint(graphics);
						super.paint(graphics);
						// The reverse move must match the move above exactly, or the body would
						// shift a little every frame.
						this.position.setPosition(this.position.getX() + this.leftOffsetX, this.position.getY() - this.leftOffsetY);
					}

					if (this.shieldSprite.isVisible()) {
						this.position.setPosition(this.position.getX() + this.rightOffsetX, this.position.getY() + this.rightOffsetY);
						this.shieldSprite.position.setPosition(this.position.getX() - 5, this.position.getY() - 3);
						this.shieldSprite.paint(graphics);
						super.paint(graphics);
						this.position.setPosition(this.position.getX() - this.rightOffsetX, this.position.getY() - this.rightOffsetY);
					}
				} else if (this.shotCount != 0) {
					for (int shot = 0; shot < this.shotCount; ++shot) {
						this.position.setPosition(this.shotX[shot], this.shotY[shot]);
						super.paint(graphics);
					}
				} else {
					super.paint(graphics);
				}
			}

			this.hitDigits.paint(graphics);
			this.criticalDigits.paint(graphics);
		}
	}

	/**
	 * Draws the first activeCount slots. Poses 0..6 each select one of seven part sprites, which
	 * is shown, moved to the slot's point and drawn, so one sprite can appear several times per
	 * frame at different points. Any other pose value draws nothing for that slot.
	 */
	public final void paintSlots(Graphics graphics) {
		for (int slot = 0; slot < this.activeCount; ++slot) {
			if (this.poseIds[slot] == 0) {
				this.headSprite.show();
				this.headSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.headSprite.paint(graphics);
			} else if (this.poseIds[slot] == 1) {
				this.bodySprite.show();
				this.bodySprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.bodySprite.paint(graphics);
			} else if (this.poseIds[slot] == 2) {
				this.legSprite.show();
				this.legSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.legSprite.paint(graphics);
			} else if (this.poseIds[slot] == 3) {
				this.armSprite.show();
				this.armSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.armSprite.paint(graphics);
			} else if (this.poseIds[slot] == 4) {
				this.weaponSprite.show();
				this.weaponSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.weaponSprite.paint(graphics);
			} else if (this.poseIds[slot] == 5) {
				this.effectSprite.show();
				this.effectSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.effectSprite.paint(graphics);
			} else if (this.poseIds[slot] == 6) {
				this.extraSprite.show();
				this.extraSprite.position.setPosition(this.partX[slot], this.partY[slot]);
				this.extraSprite.paint(graphics);
			}
		}

	}

	/**
	 * Clears per-attack flags and both digit animators, but leaves kind, phase, targets, status
	 * and slots alone. It needs initialize to have supplied the digit animators.
	 */
	public void reset() {
		super.reset();
		this.attackId = -1;
		this.splitMode = false;
		this.hidden = false;
		this.eventFlag = -1;
		this.hitDigits.clearReady();
		this.criticalDigits.clearReady();
		this.doneState = 0;
	}

	/**
	 * Stores the frame range that setControl plays for a control code. Codes map to rows 0→0, 2→1,
	 * 3→2, 4→3, 26→4, 47→5, 48→6, 49→7, 50→8, 51→9, 5→10 and 6→11; other codes are ignored. Values
	 * are narrowed to byte, so a frame number of 200 is stored as -56.
	 */
	public final void storeFrame(byte control, int startFrame, int endFrame, int period, byte loopMode) {
		if (control == 0) {
			this.frameData[0][0] = (byte) startFrame;
			this.frameData[0][1] = (byte) endFrame;
			this.frameData[0][2] = (byte) period;
			this.frameData[0][3] = loopMode;
		} else if (control == 2) {
			this.frameData[1][0] = (byte) startFrame;
			this.frameData[1][1] = (byte) endFrame;
			this.frameData[1][2] = (byte) period;
			this.frameData[1][3] = loopMode;
		} else if (control == 3) {
			this.frameData[2][0] = (byte) startFrame;
			this.frameData[2][1] = (byte) endFrame;
			this.frameData[2][2] = (byte) period;
			this.frameData[2][3] = loopMode;
		} else if (control == 4) {
			this.frameData[3][0] = (byte) startFrame;
			this.frameData[3][1] = (byte) endFrame;
			this.frameData[3][2] = (byte) period;
			this.frameData[3][3] = loopMode;
		} else if (control == 26) {
			this.frameData[4][0] = (byte) startFrame;
			this.frameData[4][1] = (byte) endFrame;
			this.frameData[4][2] = (byte) period;
			this.frameData[4][3] = loopMode;
		} else if (control == 47) {
			this.frameData[5][0] = (byte) startFrame;
			this.frameData[5][1] = (byte) endFrame;
			this.frameData[5][2] = (byte) period;
			this.frameData[5][3] = loopMode;
		} else if (control == 48) {
			this.frameData[6][0] = (byte) startFrame;
			this.frameData[6][1] = (byte) endFrame;
			this.frameData[6][2] = (byte) period;
			this.frameData[6][3] = loopMode;
		} else if (control == 49) {
			this.frameData[7][0] = (byte) startFrame;
			this.frameData[7][1] = (byte) endFrame;
			this.frameData[7][2] = (byte) period;
			this.frameData[7][3] = loopMode;
		} else if (control == 50) {
			this.frameData[8][0] = (byte) startFrame;
			this.frameData[8][1] = (byte) endFrame;
			this.frameData[8][2] = (byte) period;
			this.frameData[8][3] = loopMode;
		} else if (control == 51) {
			this.frameData[9][0] = (byte) startFrame;
			this.frameData[9][1] = (byte) endFrame;
			this.frameData[9][2] = (byte) period;
			this.frameData[9][3] = loopMode;
		} else if (control == 5) {
			this.frameData[10][0] = (byte) startFrame;
			this.frameData[10][1] = (byte) endFrame;
			this.frameData[10][2] = (byte) period;
			this.frameData[10][3] = loopMode;
		} else if (control == 6) {
			this.frameData[11][0] = (byte) startFrame;
			this.frameData[11][1] = (byte) endFrame;
			this.frameData[11][2] = (byte) period;
			this.frameData[11][3] = loopMode;
		}

	}

	private void setTarget(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

	// Copies the frame range out of the index table and starts it.
	private void setPath(int startFrame, int endFrame, int period, byte loopMode) {
		int[] frames;
		int length;
		// A reversed range plays backwards: start 5 and end 2 give length 4 and frames
		// indexTable[5], [4], [3], [2]. Both bounds must be valid indices into indexTable.
		if (endFrame < startFrame) {
			frames = new int[length = startFrame - endFrame + 1];

			for (int index = 0; index < length; ++index) {
				frames[index] = this.indexTable[startFrame - index];
			}
		} else {
			frames = new int[length = endFrame - startFrame + 1];

			for (int index = 0; index < length; ++index) {
				frames[index] = this.indexTable[startFrame + index];
			}
		}

		super.start(frames, period, loopMode);
	}

	/**
	 * Switches ActorBase to a control code and, if ActorBase accepts it, starts the range stored
	 * for that code by storeFrame. Codes without a row start no frames. A row that was never
	 * filled holds zeros, so it plays indexTable[0] with period 0 and loop mode 0.
	 */
	public final boolean setControl(byte control) {
		if (!super.setControl(control)) {
			return false;
		} else {
			// Reads the control back from ActorBase instead of using the argument, so the range
			// chosen matches the control that ActorBase holds.
			if (super.getControl() == 0) {
				this.setPath(this.frameData[0][0], this.frameData[0][1], this.frameData[0][2], this.frameData[0][3]);
			} else if (super.getControl() == 2) {
				this.setPath(this.frameData[1][0], this.frameData[1][1], this.frameData[1][2], this.frameData[1][3]);
			} else if (super.getControl() == 3) {
				this.setPath(this.frameData[2][0], this.frameData[2][1], this.frameData[2][2], this.frameData[2][3]);
			} else if (super.getControl() == 4) {
				this.setPath(this.frameData[3][0], this.frameData[3][1], this.frameData[3][2], this.frameData[3][3]);
			} else if (super.getControl() == 26) {
				this.setPath(this.frameData[4][0], this.frameData[4][1], this.frameData[4][2], this.frameData[4][3]);
			} else if (super.getControl() == 47) {
				this.setPath(this.frameData[5][0], this.frameData[5][1], this.frameData[5][2], this.frameData[5][3]);
			} else if (super.getControl() == 48) {
				this.setPath(this.frameData[6][0], this.frameData[6][1], this.frameData[6][2], this.frameData[6][3]);
			} else if (super.getControl() == 49) {
				this.setPath(this.frameData[7][0], this.frameData[7][1], this.frameData[7][2], this.frameData[7][3]);
			} else if (super.getControl() == 50) {
				this.setPath(this.frameData[8][0], this.frameData[8][1], this.frameData[8][2], this.frameData[8][3]);
			} else if (super.getControl() == 51) {
				this.setPath(this.frameData[9][0], this.frameData[9][1], this.frameData[9][2], this.frameData[9][3]);
			} else if (super.getControl() == 5) {
				this.setPath(this.frameData[10][0], this.frameData[10][1], this.frameData[10][2], this.frameData[10][3]);
			} else if (super.getControl() == 6) {
				this.setPath(this.frameData[11][0], this.frameData[11][1], this.frameData[11][2], this.frameData[11][3]);
			}

			return true;
		}
	}

	public final void markDone() {
		this.doneState = 1;
	}

	public void release() {
		super.release();
	}

	/**
	 * Forwards the delay and advances both digit animators only while the boss is visible, so a
	 * hidden boss also stops advancing its digits.
	 */
	public final void setDelay(int delay) {
		if (super.isVisible()) {
			super.setDelay(delay);
			this.hitDigits.advance();
			this.criticalDigits.advance();
		}
	}
}
