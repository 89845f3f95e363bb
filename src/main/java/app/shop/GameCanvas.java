/*
 * Runs the overworld part of the game on a full-screen MIDP canvas: it loads a chapter's map pack
 * into one BoardLevel per scene and moves the hero tile by tile from key input. It checks each
 * scene's trigger conditions and runs their action scripts, which cover dialogue, teleports,
 * items, shops, music, rest stops and scripted battles, and it hands input and drawing to a
 * BattleScreen while a fight lasts. Progress goes to two record stores: the main store holds six
 * records of hero and inventory data, and the second holds position, switches and per-scene tile
 * state. Most exploration state is static, so the static helpers reloadMapTiles, freeTileImages
 * and waitFrame work on the scene array directly. startGame or loadGame must run before updateGame
 * and drawScene, because the scene array stays null until loadMap fills it; after that the
 * caller's loop calls updateGame each tick to feed the pending key to handleKey, and drawScene to
 * render.
 */
package app.shop;

import battle.BattleScreen;
import app.boss.Hero;
import gamedata.GameState;
import app.screens.GameMenu;
import app.screens.RestDialog;
import app.screens.SavePromptScreen;
import app.sprite.Viewport;
import app.util.ConfigReader;
import app.util.GraphicsUtil;
import app.util.RandomBytes;
import app.util.StringSplitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Scene data, current scene, hero tile, facing and switches live in static fields and are shared
 * with the static helpers; overlays, script progress and encounter tables belong to the instance.
 * The constructor also stores its GameState in a static field, so a second instance would
 * overwrite the context the first one reads.
 */
public final class GameCanvas extends Canvas {

    /**
     * One BoardLevel per scene of the loaded chapter, indexed by currentMap; loadMap rebuilds it,
     * and every entry shares one PngFrameSet for its tiles.
     */
    private static BoardLevel[] maps;
    /**
     * Scene count read from the third byte of the map pack; it bounds the scene array and the
     * per-scene loops in saveGame and loadAutoSave.
     */
    private static byte sceneCount;
    /**
     * Chapter index into mapImagePaths and mapResourceNames; script action 1 increments it, and
     * saveGame stores it as the slot byte.
     */
    private static byte chapter;
    private static byte currentMap;
    private static GameState gameContext;
    /**
     * Hero sprite frames loaded from /man.png; the constructor loads frames 0 to 7 up front.
     */
    public static PngFrameSet heroFrames;
    /**
     * Hero tile coordinates: left and right change X, up and down change Y, and both are copied
     * into the scene's viewRow and viewCol camera fields after each move.
     */
    private static byte playerX, playerY;
    /**
     * Pose index 0 to 7: 0 and 1 face left, 2 and 3 up, 4 and 5 right, 6 and 7 down. The even
     * value is the resting pose, the odd one is shown during a step, and handleKey turns odd back
     * to even once no key is pending.
     */
    private static byte facing;
    /**
     * Tile in front of the hero when the action key was pressed; trigger condition kind 3 compares
     * against it, and a started script sets both back to -1.
     */
    private static byte targetX, targetY;
    /**
     * Id of the last scripted battle, set by startBattle and checked by trigger condition kind 5;
     * reset to -1 when a script starts and after post-battle triggers have run.
     */
    private static byte eventId;
    /**
     * Index of the running script in the current scene's action list, or -1 when none runs;
     * scriptPos is the step within actionTargets for that script.
     */
    private byte activeScript;
    private byte scriptPos;
    private GameMenu menuPanel;
    private boolean hudVisible;
    private boolean mapDirty;
    private boolean paused;
    private ShopMenu shopMenu;
    private RestDialog restDialog;
    private SavePromptScreen saveMenu;
    /**
     * Input mode for handleKey; only mode 0 is processed there.
     */
    private static byte inputState;
    private int turnCounter;
    private int stepDelay;
    /**
     * Key for handleKey to process on the next tick: -1000 means none, and 8 is the confirm
     * action, which the numeric 5 key and the synthetic press from updateGame both map to.
     */
    private int pendingKey;
    /**
     * Keys pressed minus keys released; when it drops to 0 the pending key is cleared.
     */
    private int keyHeldCount;
    private int portionSize;
    private String musicName;
    /**
     * Page of the current dialogue line being shown; handleKey advances it and runScript resets it
     * to 0 for each step.
     */
    private byte textOffset;
    private String questText;
    /**
     * While true, trigger condition kind 1 is satisfied; map loads set it, and handleKey clears it
     * after the first triggerEvents pass that follows.
     */
    private static boolean pendingEvent;
    /**
     * True once the pending key has been consumed or released; releaseKey and keyReleased use it
     * to decide whether a still-held key stays pending.
     */
    private static boolean keyHandled;
    /**
     * 64 story switches; trigger condition kind 4 reads them, script action 2 writes them, and
     * saveGame stores one byte per switch from offset 103 of its first record.
     */
    private static boolean[] switches = new boolean[64];
    /**
     * Frame counter for the save notice: -1 hides it, and drawScene shows it from 0 until it
     * reaches 10.
     */
    private int saveNoticeTimer;
    /**
     * Step count toward a random encounter; handleKey rolls for a battle once it reaches 30.
     */
    private static byte stepCounter = 0;
    static byte viewX, viewY;
    /**
     * Value set by script action 21 and written into both save stores.
     */
    private static byte scriptFlag;
    private static final int SCREEN_WIDTH = 240;
    private static final int SCREEN_HEIGHT = 290;
    /**
     * Number of glyphs that fit on one dialogue line; the constructor derives it from the width of
     * a wide glyph.
     */
    public static byte charWidth;
    public static Image backBuffer;
    /**
     * Full-screen image the constructor fills black and then draws a gradient over.
     */
    public static Image fadeImage;
    private BattleScreen battleView;
    private boolean battleActive;
    public Hero player;
    private int resultCode;
    private int battleBackground;
    private String unitBankFile;
    private int maxEnemies = 0;
    private int enemyKinds = 0;
    /**
     * 1 once applyMapInfo has found an encounter table for the current scene; random encounters
     * are rolled only then.
     */
    private int eventsLoaded = 0;
    /**
     * Encounter tables registered so far: eventMaps holds the scene index and eventLabels the
     * descriptor text that applyMapInfo parses; the arrays hold 20 entries.
     */
    private int eventCount;
    private int[] eventValues;
    private int[] eventMaps;
    private String[] eventLabels;
    /**
     * Enemy choices for random encounters on the current scene, filled by applyMapInfo; the arrays
     * hold 10 kinds.
     */
    private String[] enemyNames;
    private String[] enemyIds;
    private int[] enemyLevels;
    /**
     * Set to 8 by markMoveTime; updateGame turns it into one synthetic confirm press once 100 ms
     * have passed since lastMoveTime.
     */
    private int pendingAction;
    private long lastMoveTime;
    private Viewport transitionScene;
    private String mapTitle;
    /**
     * Progress through the key sequence tracked in handleKeyInput, from 0 to 6.
     */
    private int cheatStage;
    /**
     * Frame-rate modes passed to the canvas's setFpsMode when a battle starts and ends.
     */
    private static final int FPS_BATTLE = 1;
    private static final int FPS_EXPLORE = 0;
    /**
     * Per-chapter resource paths: mapImagePaths holds the map pack for each chapter and
     * mapResourceNames the tile image resource, both indexed by chapter in loadMap.
     */
    private String[] mapImagePaths;
    private String[] mapResourceNames;
    private static final int MAX_MAPS = 10;
    /**
     * Face 64, style 0 and size 8 are the MIDP constants for a proportional, plain, small font;
     * its height is used to centre the message panels.
     */
    private static Font uiFont = Font.getFont(64, 0, 8);
    private static int lineHeight = uiFont.getHeight();

    /**
     * Wires the shared GameState into the hero, the shop, the save prompt, the rest dialog and the
     * menu, sizes them to the 240 by 290 screen and loads the hero frames. It leaves the game with
     * no key pending and no map loaded, so startGame or loadGame must follow.
     */
    public GameCanvas(GameState gamePanel) {
        this.battleBackground = 0;
        this.enemyIds = new String[10];
        this.enemyNames = new String[10];
        this.enemyLevels = new int[10];
        this.paused = false;
        this.hudVisible = true;
        this.mapDirty = false;
        this.resultCode = 0;
        this.portionSize = 6;
        this.pendingKey = -1;
        this.battleActive = true;
        this.eventValues = new int[20];
        this.eventMaps = new int[20];
        this.eventLabels = new String[20];
        this.eventCount = 0;
        this.keyHeldCount = 0;
        this.cheatStage = 0;
        this.saveNoticeTimer = -1;
        this.pendingAction = -1;
        this.mapImagePaths = new String[MAX_MAPS];
        this.mapResourceNames = new String[MAX_MAPS];
        this.turnCounter = 0;
        this.stepDelay = 0;
        this.hudVisible = true;
        this.player = new Hero();
        this.player.gameView = gamePanel;
        gameContext = gamePanel;
        this.setFullScreenMode(true);
        keyHandled = false;
        // -1000 is the no-key marker that handleKey tests first, so the earlier -1 is replaced
        // before any tick runs.
        this.pendingKey = -1000;
        inputState = 0;
        backBuffer = Image.createImage(240, 290);

        try {
            // If the image stream fails, the IOException is ignored and construction goes on with
            // whichever frames did load.
            heroFrames = new PngFrameSet(0, this.getClass().getResourceAsStream("/man.png"), SCREEN_WIDTH, SCREEN_HEIGHT);

            for (int i = 0; i < 8; i++) {
                heroFrames.loadImage(i);
            }
        } catch (IOException ex) {
        }

        // Glyphs per line, leaving two glyph widths of margin: with a 16-pixel glyph, (240 - 32) /
        // 16 gives 13.
        charWidth = (byte) ((SCREEN_WIDTH - (gameContext.font.measureText("中") << 1)) / gameContext.font.measureText("中"));
        new ZeroedIntArray(this.portionSize);
        this.player.money = 0;
        // A placeholder level; startGame replaces it with the value read from the skill ini file.
        this.player.setLevel(100);
        this.shopMenu = new ShopMenu();
        this.shopMenu.setGame(gameContext);
        this.shopMenu.setPlayer(this.player);
        this.resultCode = 0;
        this.saveMenu = new SavePromptScreen();
        this.saveMenu.setGame(gameContext);
        this.saveMenu.setSize(240, 290);
        this.restDialog = new RestDialog();
        this.restDialog.setGame(gameContext);
        this.restDialog.setSize(240, 290);
        this.menuPanel = new GameMenu();
        this.menuPanel.setGame(gameContext);
        this.menuPanel.initialize(this.player, 240, 290);
        fadeImage = Image.createImage(240, 290);
        // Fills the fade image solid black before the gradient is drawn on top of it.
        Graphics g = fadeImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 290);
        GraphicsUtil.drawGradient(g, 0, 0, 240, 290);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Scans the current scene's actions in order and starts each one whose conditions all hold.
     * Each condition operand is a unit id whose unitKinds entry picks the test: 1 needs
     * pendingEvent, 2 needs the hero inside the rectangle unitArgs..unitExtras by
     * unitHints..unitFlags, 3 needs the inspected tile to equal (unitArgs, unitHints), 4 needs the
     * switch unitArgs to match unitHints > 0, and 5 needs eventId to equal unitArgs; other kinds
     * always pass. An action with no operands fires as soon as the scan reaches it.
     */
    private void triggerEvents() {
        // A script paused on a step that waits for a key must not be replaced, so no new one
        // starts until it ends.
        if (this.activeScript >= 0) {
            return;
        }

        byte mapIdx = currentMap;
        byte count = maps[mapIdx].actionCount;

        for (byte eventIndex = 0; eventIndex < count; ++eventIndex) {
            // A negative kind marks an action as disabled; runScript sets one-shot actions, kind
            // 0, to -1 after they finish.
            if (maps[mapIdx].actionKinds[eventIndex] >= 0) {
                boolean allConditionsMet;
                byte condId;

                // Any failing test breaks out of this block with allConditionsMet still false.
                // Example for kind 2 with unitArgs 3, unitExtras 5, unitHints 1 and unitFlags 2:
                // the hero at (4, 2) passes, while (6, 2) fails on the X bound.
                checkConditions:
                {
                    allConditionsMet = false;

                    if (mapIdx >= 0 && eventIndex >= 0) {
                        for (condId = 0; condId < maps[mapIdx].actionOperands[eventIndex].length; ++condId) {
                            byte unitId = maps[mapIdx].actionOperands[eventIndex][condId];

                            switch (maps[mapIdx].unitKinds[unitId]) {
                                case 1:
                                    if (!pendingEvent) {
                                        break checkConditions;
                                    }
                                    break;
                                case 2:
                                    if (playerX <= maps[mapIdx].unitExtras[unitId] && playerX >= maps[mapIdx].unitArgs[unitId] && playerY <= maps[mapIdx].unitFlags[unitId] && playerY >= maps[mapIdx].unitHints[unitId]) {
                                        break;
                                    }
                                    break checkConditions;
                                case 3:
                                    if (targetX != maps[mapIdx].unitArgs[unitId]) {
                                        break checkConditions;
                                    }

                                    if (targetY != maps[mapIdx].unitHints[unitId]) {
                                        break checkConditions;
                                    }
                                    break;
                                case 4:
                                    if (switches[maps[mapIdx].unitArgs[unitId]] != maps[mapIdx].unitHints[unitId] > 0) {
                                        break checkConditions;
                                    }
                                    break;
                                case 5:
                                    if (eventId != maps[mapIdx].unitArgs[unitId]) {
                                        break checkConditions;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        allConditionsMet = true;
                    }
                }

                if (allConditionsMet) {
                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException ex) {
                    }

                    this.activeScript = eventIndex;
                    this.scriptPos = 0;
                    // Clearing the inspected tile and the battle id before running keeps the same
                    // inspection or battle result from firing a second script in this scan or on a
                    // later tick.
                    targetX = -1;
                    targetY = -1;
                    eventId = -1;

                    // runScript returns false when the script stops on a step that waits for a
                    // key; the scan ends there so later actions are checked after the script
                    // completes. A finished script returns true and the scan goes on.
                    if (!this.runScript(mapIdx, false)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Every scene shares one PngFrameSet, so unloading the current scene's frames frees the tile
     * images for the whole chapter; callers do this before loading a battle or switching scenes.
     */
    public static void freeTileImages() {
        int loadedCount = maps[currentMap].sprites.getFrameCount();

        for (byte imgId = 0; imgId < loadedCount; ++imgId) {
            maps[currentMap].sprites.unloadImage(imgId);
        }

        System.gc();
    }

    /**
     * listRecordStores returns null when the MIDlet suite owns no stores, which is treated the
     * same as a missing name.
     */
    private static boolean recordStoreExists(String storeName) {
        String[] stores = RecordStore.listRecordStores();

        if (stores != null) {
            for (byte i = 0; i < stores.length; ++i) {
                if (stores[i].equals(storeName)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Clears switches 0 to 9; loadMap clears the full array when a map pack is loaded.
     */
    private static void clearSwitches() {
        for (int i = 9; i >= 0; --i) {
            switches[i] = false;
        }
    }

    /**
     * Chapter i reads its map pack from /qMap_i.png, and its tile image name from the ChatMap key
     * in the Map section of game.ini, split on '*' with one name per chapter. If reading the ini
     * fails, the previous name array is kept.
     */
    private void loadMapNames() {
        for (int i = 0; i < MAX_MAPS; ++i) {
            this.mapImagePaths[i] = "/qMap_" + i + ".png";
        }

        ConfigReader config = new ConfigReader();

        try {
            String mapData = config.lookupValue("/game.ini", "Map", "ChatMap");
            this.mapResourceNames = StringSplitter.split(mapData, "*");
        } catch (IOException ex) {
        }
    }

    /**
     * Turns random encounters off until applyMapInfo finds a table for the new scene.
     */
    private void resetEventState() {
        this.eventsLoaded = 0;
        this.maxEnemies = 0;
        this.enemyKinds = 0;
        this.battleBackground = 0;
    }

    /**
     * 0 while play goes on; 1 is set by script action 27 with argument 1, and 2 by action 27
     * otherwise, by a failed load, or by a confirmed quit from the menu.
     */
    public final int getResultCode() {
        return this.resultCode;
    }

    /**
     * Restores a save in two stages: the main store's six records give chapter, scene, position,
     * money, skills, stats, inventory, equipment, story items, music and equipped slots.
     * loadAutoSave then loads the map pack and overlays position, switches and tile state from the
     * second store. Records are read by id 1 to 6, which matches the order handleKeyInput adds
     * them to a freshly created store. Any store or stream failure sets the result code to 2 and
     * returns false.
     */
    public final boolean loadGame() {
        this.resultCode = 0;
        this.menuPanel.quitConfirmed = false;
        this.menuPanel.hide();
        this.battleActive = false;
        this.mapDirty = true;
        gameContext.fadeBlack = true;
        // Lists and slots are emptied before reading, so a read that fails part way leaves empty
        // lists rather than the previous session's items.
        gameContext.reset();
        this.resetEventState();
        this.loadMapNames();
        clearSwitches();
        gameContext.inventoryCount = 0;
        gameContext.storyItemCount = 0;
        gameContext.equipmentCount = 0;
        gameContext.clearSlots();
        this.battleActive = false;

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(gameContext.saveGameName, false);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
            DataInputStream dataInput = new DataInputStream(byteInput);
            int[] header = new int[10];

            // Record 1 holds nine ints: chapter, scene, X, Y, scriptFlag, money and three skill
            // ids, with -1 filling unused skill places.
            for (int i = 0; i < 9; ++i) {
                header[i] = dataInput.readInt();
            }

            dataInput.close();
            byteInput.close();
            chapter = (byte) header[0];
            currentMap = (byte) header[1];
            playerX = (byte) header[2];
            playerY = (byte) header[3];
            scriptFlag = (byte) header[4];
            this.player.money = header[5];
            // Rebuilds the '*'-joined skill list from the ids up to the first -1: ids 4, 7 and -1
            // give "4*7", and a first id of -1 loads no skills.
            if (header[6] != -1) {
                if (header[7] == -1) {
                    String skills = "" + header[6];
                    this.player.loadSkills(skills);
                } else {
                    if (header[8] == -1) {
                        String skills = header[6] + "*" + header[7];
                        this.player.loadSkills(skills);
                    } else {
                        String skills = header[6] + "*" + header[7] + "*" + header[8];
                        this.player.loadSkills(skills);
                    }
                }
            }

            record = store.getRecord(2);
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);

            // Record 2 holds one int per stat, so the stats array must have the same length as
            // when the record was written.
            for (int i = 0; i < this.player.stats.length; ++i) {
                this.player.stats[i] = dataInput.readInt();
            }

            dataInput.reset();
            byteInput.reset();
            record = store.getRecord(3);
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);
            gameContext.inventoryCount = dataInput.readInt();

            // Record 3 holds the inventory count followed by, per item, two UTF strings (name and
            // description) and three ints.
            for (int i = 0; i < gameContext.inventoryCount; ++i) {
                gameContext.inventoryNames[i][0] = dataInput.readUTF();
                gameContext.inventoryNames[i][1] = dataInput.readUTF();
                gameContext.inventoryData[i][0] = dataInput.readInt();
                gameContext.inventoryData[i][1] = dataInput.readInt();
                gameContext.inventoryData[i][2] = dataInput.readInt();
            }

            byteInput.reset();
            dataInput.reset();
            record = store.getRecord(4);
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);
            gameContext.equipmentCount = dataInput.readInt();

            // Record 4 is laid out like the inventory but with four ints per equipment entry.
            for (int i = 0; i < gameContext.equipmentCount; ++i) {
                gameContext.equipmentNames[i][0] = dataInput.readUTF();
                gameContext.equipmentNames[i][1] = dataInput.readUTF();
                gameContext.equipmentData[i][0] = dataInput.readInt();
                gameContext.equipmentData[i][1] = dataInput.readInt();
                gameContext.equipmentData[i][2] = dataInput.readInt();
                gameContext.equipmentData[i][3] = dataInput.readInt();
            }

            byteInput.reset();
            dataInput.reset();
            record = store.getRecord(5);
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);
            gameContext.storyItemCount = dataInput.readInt();

            // Record 5 holds the story item count followed by, per item, its name, id and count.
            for (int i = 0; i < gameContext.storyItemCount; ++i) {
                gameContext.storyItemNames[i] = dataInput.readUTF();
                gameContext.storyItemIds[i] = dataInput.readInt();
                gameContext.storyItemCounts[i] = dataInput.readInt();
            }

            byteInput.reset();
            dataInput.reset();
            record = store.getRecord(6);
            byteInput = new ByteArrayInputStream(record);
            dataInput = new DataInputStream(byteInput);
            // Record 6 holds the music track name followed by the three equipped slot names; each
            // slot name is matched against the equipment names and every match is re-equipped
            // through setSlot.
            this.musicName = dataInput.readUTF();
            gameContext.music.changeTrack(1, this.musicName);
            String slotName = dataInput.readUTF();
            int i;
            for (i = 0; i < gameContext.equipmentCount; ++i) {
                if (gameContext.equipmentNames[i][0].equals(slotName)) {
                    gameContext.setSlot(gameContext.equipmentData[i][1], gameContext.equipmentData[i][2], gameContext.equipmentNames[i][0]);
                }
            }

            slotName = dataInput.readUTF();

            for (i = 0; i < gameContext.equipmentCount; ++i) {
                if (gameContext.equipmentNames[i][0].equals(slotName)) {
                    gameContext.setSlot(gameContext.equipmentData[i][1], gameContext.equipmentData[i][2], gameContext.equipmentNames[i][0]);
                }
            }

            slotName = dataInput.readUTF();

            for (i = 0; i < gameContext.equipmentCount; ++i) {
                if (gameContext.equipmentNames[i][0].equals(slotName)) {
                    gameContext.setSlot(gameContext.equipmentData[i][1], gameContext.equipmentData[i][2], gameContext.equipmentNames[i][0]);
                }
            }

            byteInput.reset();
            dataInput.reset();
        } catch (RecordStoreException ex) {
            this.resultCode = 2;
            return false;
        } catch (IOException ex) {
            this.resultCode = 2;
            return false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
            }
        }

        // An interruption during this pause abandons the load and returns false without setting a
        // result code.
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            return false;
        }

        // Position, switches and scene state come from the second store; if it does not exist,
        // loadAutoSave returns true without loading a map.
        if (!this.loadAutoSave()) {
            this.resultCode = 2;
            return false;
        }
        this.player.refresh();
        this.loadMapEvents();
        this.applyMapInfo();
        return true;
    }

    /**
     * Reads the second store written by saveGame. Record 1 is a byte array with the slot (chapter)
     * at 0, scene, X and Y at 1 to 3, and switches at 103 to 166; record 2 is the quest text, and
     * record 3 the scene state. The map pack is loaded first because loadMap resets the switches
     * and the start position, which the saved values must then overwrite.
     */
    private boolean loadAutoSave() {
        if (recordStoreExists(gameContext.saveGameName + "xzcSave")) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(gameContext.saveGameName + "xzcSave", false);
                byte[] header = store.getRecord(1);
                // Uses the chapter and scene just read from the main store, so loadGame must set
                // them before calling this.
                this.loadMap(chapter, currentMap);
                int i;
                // The slot byte is the chapter saveGame was called with. Below 100, position, all
                // 64 switches and record 3 are restored; otherwise only switches 0 to 8 are,
                // matching saveGame, which writes record 3 only for slots below 100.
                if (header[0] < 100) {
                    currentMap = header[1];
                    playerX = header[2];
                    playerY = header[3];

                    for (i = 0; i < 64; ++i) {
                        switches[i] = header[i + 103] == 1;
                    }
                } else {
                    for (i = 0; i < 9; ++i) {
                        switches[i] = header[i + 103] == 1;
                    }
                }

                byte[] questRecord = store.getRecord(2);
                this.questText = new DataInputStream(new ByteArrayInputStream(questRecord)).readUTF();
                if (header[0] < 100) {
                    byte[] sceneRecord = store.getRecord(3);
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(sceneRecord);
                    DataInputStream dataInput = new DataInputStream(byteInput);

                    // For each scene, reads rows × cols tile bytes and then fills the marker type,
                    // marker active and action kind arrays at the lengths the freshly loaded map
                    // pack gives them; a save only reads back correctly against the same map pack.
                    for (int scene = 0; scene < sceneCount; ++scene) {
                        for (byte row = 0; row < maps[scene].rows; ++row) {
                            for (byte col = 0; col < maps[scene].cols; ++col) {
                                maps[scene].tiles[row][col] = dataInput.readByte();
                            }
                        }

                        dataInput.read(maps[scene].markerTypes);
                        dataInput.read(maps[scene].markerActive);
                        dataInput.read(maps[scene].actionKinds);
                    }
                }

                // Centres the camera on the restored tile, faces the hero right, and reloads only
                // the tile frames the restored scene uses.
                viewX = playerX;
                viewY = playerY;
                facing = 4;
                maps[currentMap].viewRow = playerX;
                maps[currentMap].viewCol = playerY;
                reloadMapTiles(currentMap);
            } catch (IOException ex) {
                // On a read failure, any key still marked as consumed is dropped before returning
                // false.
                if (keyHandled) {
                    this.pendingKey = -1000;
                }
                return false;
            } catch (RecordStoreException ex) {
                return false;
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (RecordStoreException ex) {
                }
            }
        }
        return true;
    }

    /**
     * Parses a map pack: after two skipped bytes comes one byte for the scene count, then each
     * scene through BoardLevel.load, then two bytes for the start tile. Chapter -1 with scene 0 or
     * 2 takes its data from /UI/UI_0.png and its tile image from the GameOverMap or StudyMap key
     * in game.ini; every other chapter uses mapImagePaths and mapResourceNames, so loadMapNames
     * must run first. Each scene is parsed with the static chapter field, which callers set before
     * the call.
     */
    private boolean loadMap(int chapterIndex, int mapIndex) throws IOException {
        if (maps != null) {
            maps = null;
        }

        InputStream input;
        if (chapterIndex == -1 && mapIndex == 0) {
            input = this.getClass().getResourceAsStream("/UI/UI_0.png");
        } else if (chapterIndex == -1 && mapIndex == 2) {
            input = this.getClass().getResourceAsStream("/UI/UI_0.png");
        } else {
            input = this.getClass().getResourceAsStream(this.mapImagePaths[chapterIndex]);
        }

        input.skip(2L);
        sceneCount = (byte) input.read();
        // read() returns -1 at end of stream, which becomes -1 as a byte, so a missing or empty
        // pack also fails here.
        if (sceneCount <= 0) {
            System.out.println("地图数据错误,场景数为0");
            return false;
        }

        System.out.println("地图场景数 " + sceneCount);
        maps = new BoardLevel[sceneCount];

        for (byte scene = 0; scene < sceneCount; ++scene) {
            maps[scene] = new BoardLevel();
            maps[scene].load(input, chapter, scene, gameContext);
        }

        playerX = (byte) input.read();
        viewX = playerX;
        playerY = (byte) input.read();
        viewY = playerY;
        // Chapter 0 starts the camera at tile (3, 3) of scene 0; other chapters start it on the
        // hero's start tile.
        if (chapterIndex == 0) {
            maps[0].viewCol = maps[0].viewRow = 3;
        } else {
            maps[0].viewRow = playerX;
            maps[0].viewCol = playerY;
        }

        facing = 0;
        input.close();
        ConfigReader config;
        if (chapterIndex == -1 && mapIndex == 0) {
            config = new ConfigReader();
            String resourceName = config.lookupValue("/game.ini", "Map", "GameOverMap");
            input = this.getClass().getResourceAsStream("/" + resourceName);
        } else if (chapterIndex == -1 && mapIndex == 2) {
            config = new ConfigReader();
            String resourceName = config.lookupValue("/game.ini", "Map", "StudyMap");
            input = this.getClass().getResourceAsStream("/" + resourceName);
        } else {
            input = this.getClass().getResourceAsStream("/" + this.mapResourceNames[chapterIndex]);
        }

        // All scenes share this one frame set, which is why freeing or reloading frames for one
        // scene affects them all.
        PngFrameSet frames = new PngFrameSet(0, input, SCREEN_WIDTH, SCREEN_HEIGHT);

        for (byte scene = 0; scene < sceneCount; ++scene) {
            maps[scene].sprites = frames;
        }

        input.close();
        int switchCount = switches.length;

        // A new map pack starts with every switch off and no script running; pendingEvent is set
        // so scripts conditioned on kind 1 fire on the first tick after loading.
        for (int i = 0; i < switchCount; ++i) {
            switches[i] = false;
        }

        this.activeScript = -1;
        pendingEvent = true;
        eventId = -1;
        this.questText = "未知任務";
        return true;
    }

    /**
     * Rebuilds the encounter table list from scene 0's type table: every kind-30 entry contributes
     * its target scene (typeArgs), a value (typeSlotB) and a descriptor taken from the scene text.
     * textEnds is inclusive, hence the +1 passed to substring. The arrays hold 20 entries.
     */
    private void loadMapEvents() {
        this.eventCount = 0;

        for (int i = 0; i < maps[0].typeCount; ++i) {
            if (30 == maps[0].typeKinds[i]) {
                this.eventMaps[this.eventCount] = maps[0].typeArgs[i];
                this.eventValues[this.eventCount] = maps[0].typeSlotB[i];
                this.eventLabels[this.eventCount] = maps[0].text.substring(maps[0].textStarts[maps[0].typeSlotA[i]], maps[0].textEnds[maps[0].typeSlotA[i]] + 1);
                ++this.eventCount;
            }
        }
    }

    /**
     * Loads the first encounter table registered for the current scene. The descriptor is a '*'
     * header of max enemies, enemy kinds, battle background, title and unit bank file, then one
     * '@' section per kind holding name, id and level. Example: "3*2*1*Hills*bank@a*10*2@b*11*3"
     * allows up to 3 enemies drawn from kinds a (id 10, level 2) and b (id 11, level 3).
     */
    private void applyMapInfo() {
        for (int i = 0; i < this.eventCount; ++i) {
            if (currentMap == this.eventMaps[i]) {
                String[] sections = StringSplitter.split(this.eventLabels[i], "@");
                String[] header = StringSplitter.split(sections[0], "*");
                this.maxEnemies = Integer.parseInt(header[0]);
                this.enemyKinds = Integer.parseInt(header[1]);
                this.battleBackground = Integer.parseInt(header[2]);
                this.mapTitle = header[3];
                this.unitBankFile = header[4];

                for (int j = 0; j < this.enemyKinds; ++j) {
                    String[] option = StringSplitter.split(sections[j + 1], "*");
                    this.enemyNames[j] = option[0];
                    this.enemyIds[j] = option[1];
                    this.enemyLevels[j] = Integer.parseInt(option[2]);
                }

                this.eventsLoaded = 1;
                return;
            }
        }

        // No table for this scene, so random encounters are turned off.
        this.resetEventState();
    }

    /**
     * Called after a scene change; updateGame delivers a synthetic confirm press once 100 ms have
     * passed since this time.
     */
    private void markMoveTime() {
        this.lastMoveTime = System.currentTimeMillis();
        this.pendingAction = 8;
    }

    /**
     * Forces a synchronous repaint and pads the frame to 50 ms: if the repaint took 12 ms, it
     * sleeps 38. Script animations call it on the thread running the script, so no input is
     * handled until they finish.
     */
    private static void waitFrame(int frameTime) {
        long start = System.currentTimeMillis();
        gameContext.canvas.repaint();
        gameContext.canvas.serviceRepaints();
        long elapsed = System.currentTimeMillis() - start;

        if (elapsed < 50) {
            try {
                Thread.sleep(50 - elapsed);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Interprets the active script's steps from scriptPos. Each step is an index into the scene's
     * type tables: typeKinds picks the opcode, and typeArgs and typeSlotA to C hold its operands.
     * It returns false when it stops on a step that waits for a key (6, 7, 8) or on a stop step
     * (15), leaving activeScript and scriptPos set so handleKey can resume it. It returns true
     * when the script runs to its end or changes chapter.
     */
    private boolean runScript(int mapIdx, boolean delayFlag) {
        // Resuming after a waiting step, so move past the step that was waiting.
        if (delayFlag) {
            ++this.scriptPos;
        }

        try {
            // Reached with no valid script: the controller overlay is shown for five seconds, the
            // script state is cleared and false is returned.
            if (this.activeScript < 0 || this.scriptPos < 0) {
                gameContext.canvas.controller.show();
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                }

                gameContext.canvas.controller.finish();
                this.activeScript = -1;
                this.scriptPos = -1;
                System.gc();
                return false;
            }
        } catch (Exception ex) {
            gameContext.canvas.controller.show();
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException ex2) {
            }

            gameContext.canvas.controller.finish();
            return false;
        }

        while (this.scriptPos < maps[mapIdx].actionTargets[this.activeScript].length) {
            byte action = maps[mapIdx].actionTargets[this.activeScript][this.scriptPos];
            this.textOffset = 0;
            switch (maps[mapIdx].typeKinds[action]) {
                // Moves to the next chapter's map pack at scene 0 and resets scripts, counters,
                // story items and quest text. Returning at once means later steps in this script
                // never run.
                case 1: {
                    gameContext.canvas.controller.show();
                    this.mapDirty = true;
                    gameContext.fadeBlack = true;
                    freeTileImages();
                    ++chapter;
                    currentMap = 0;
                    this.resetEventState();

                    try {
                        this.loadMap(chapter, currentMap);
                    } catch (IOException ex) {
                    }

                    reloadMapTiles(currentMap);
                    this.activeScript = -1;
                    this.scriptPos = -1;
                    this.textOffset = -1;
                    stepCounter = -1;
                    pendingEvent = true;
                    this.eventCount = 0;
                    this.resetKeyState();
                    this.markMoveTime();
                    gameContext.storyItemCount = 0;
                    this.questText = "未知任务";
                    gameContext.canvas.controller.finish();
                    return true;
                }
                case 2:
                    // Sets switch typeArgs to on when typeSlotA is non-zero.
                    switches[maps[mapIdx].typeArgs[action]] = maps[mapIdx].typeSlotA[action] != 0;
                    break;
                // Teleports to scene typeArgs at tile (typeSlotA, typeSlotB) facing typeSlotC. The
                // tile images are freed before currentMap changes and reloaded for the new scene.
                // The fade and the queued confirm happen only when the scene really changes, and
                // pendingEvent is cleared so kind-1 triggers do not fire on arrival.
                case 3: {
                    freeTileImages();
                    byte origMap = currentMap;
                    currentMap = maps[origMap].typeArgs[action];
                    playerX = maps[origMap].typeSlotA[action];
                    playerY = maps[origMap].typeSlotB[action];
                    viewX = playerX;
                    viewY = playerY;
                    facing = maps[origMap].typeSlotC[action];
                    this.resetEventState();
                    reloadMapTiles(currentMap);
                    maps[currentMap].viewRow = playerX;
                    maps[currentMap].viewCol = playerY;
                    this.resetKeyState();
                    if (origMap != currentMap) {
                        this.markMoveTime();
                        this.mapDirty = true;
                        gameContext.fadeBlack = true;
                    }

                    this.applyMapInfo();
                    pendingEvent = false;

                    try {
                        Thread.sleep(500L);
                        break;
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                // Walks the hero to (tx, ty), X first and then Y, one tile every two frames,
                // showing the odd stepping pose and then the resting one. (tx - playerX) / |tx -
                // playerX| is the unit step: from X 2 to 5 it is 3 / 3 = +1, repeated three times.
                case 4: {
                    byte tx = maps[mapIdx].typeArgs[action];
                    byte ty = maps[mapIdx].typeSlotA[action];
                    waitFrame(50);

                    while (playerX != tx) {
                        facing = (byte) (playerX > tx ? 1 : 5);
                        playerX = (byte) (playerX + (tx - playerX) / Math.abs(tx - playerX));
                        maps[mapIdx].viewRow = playerX;
                        maps[mapIdx].viewCol = playerY;
                        waitFrame(50);
                        facing = (byte) (facing == 1 ? 0 : 4);
                        viewX = playerX;
                        waitFrame(50);
                    }

                    while (playerY != ty) {
                        facing = (byte) (playerY > ty ? 3 : 7);
                        playerY = (byte) (playerY + (ty - playerY) / Math.abs(ty - playerY));
                        maps[mapIdx].viewRow = playerX;
                        maps[mapIdx].viewCol = playerY;
                        waitFrame(50);
                        facing = (byte) (facing == 3 ? 2 : 6);
                        viewY = playerY;
                        waitFrame(50);
                    }
                    break;
                }
                // Pans the camera one tile per frame, rows then columns. A typeArgs of -1 means
                // the target is taken from the marker numbered by typeSlotA, or from the hero's
                // tile when that is also -1.
                case 5: {
                    byte target = maps[mapIdx].typeArgs[action];
                    byte typeSlotA = maps[mapIdx].typeSlotA[action];
                    if (target == -1) {
                        if (typeSlotA != -1) {
                            target = maps[mapIdx].markerRows[typeSlotA];
                            typeSlotA = maps[mapIdx].markerCols[typeSlotA];
                        } else {
                            target = playerX;
                            typeSlotA = playerY;
                        }
                    }

                    for (; maps[mapIdx].viewRow > target; waitFrame(50)) {
                        --maps[mapIdx].viewRow;
                    }

                    for (; maps[mapIdx].viewRow < target; waitFrame(50)) {
                        ++maps[mapIdx].viewRow;
                    }

                    for (; maps[mapIdx].viewCol > typeSlotA; waitFrame(50)) {
                        --maps[mapIdx].viewCol;
                    }

                    for (; maps[mapIdx].viewCol < typeSlotA; waitFrame(50)) {
                        ++maps[mapIdx].viewCol;
                    }
                    break;
                }
                // Dialogue step: the script pauses here and handleKey pages the text and resumes
                // on the confirm, menu or down action.
                case 6:
                    this.textOffset = 0;
                    waitFrame(50);
                    return false;
                case 7:
                    this.textOffset = 0;
                    waitFrame(50);
                    return false;
                case 8:
                    this.textOffset = 0;
                    waitFrame(50);
                    return false;
                case 9: {
                    // Replaces tile (typeArgs, typeSlotA) of this scene with typeSlotB; saveGame
                    // stores the change with the scene state.
                    maps[mapIdx].tiles[maps[mapIdx].typeArgs[action]][maps[mapIdx].typeSlotA[action]] = maps[mapIdx].typeSlotB[action];
                    waitFrame(50);
                    break;
                }
                case 10: {
                    maps[mapIdx].markerTypes[maps[mapIdx].typeArgs[action]] = maps[mapIdx].typeSlotA[action];
                    waitFrame(50);
                    break;
                }
                case 11: {
                    maps[mapIdx].markerActive[maps[mapIdx].typeArgs[action]] = maps[mapIdx].typeSlotA[action];
                    waitFrame(50);
                    break;
                }
                // Gives the item whose resource entry is typeArgs. The entry splits on '*' into
                // name, description, price, type and value; types 1 and 2 go to the inventory and
                // every other type to equipment.
                case 12: {
                    byte itemId = maps[mapIdx].typeArgs[action];
                    String[] itemParts = StringSplitter.split(gameContext.resources.formatEntry(itemId), "*");
                    int itemType = Integer.parseInt(itemParts[3]);
                    int itemValue = Integer.parseInt(itemParts[4]);
                    if (itemType != 1 && itemType != 2) {
                        gameContext.addEquipment(itemType, itemValue, itemParts[0], itemParts[1]);
                        break;
                    }
                    gameContext.addInventoryItem(itemType, itemValue, itemParts[0], itemParts[1]);
                    break;
                }
                // Starts a scripted battle described by the scene text. The loop then goes on with
                // the following steps, and the battle itself advances through updateGame.
                case 13: {
                    byte enemyId = maps[mapIdx].typeArgs[action];
                    String enemyData = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeSlotA[action]], maps[mapIdx].textEnds[maps[mapIdx].typeSlotA[action]] + 1);
                    this.startBattle(enemyId, enemyData);
                    break;
                }
                case 14:
                    this.shopMenu.open();
                    break;
                case 15:
                    return false;
                case 16:
                    this.saveMenu.activate();
                    this.saveMenu.reset();
                    break;
                case 18:
                    facing = maps[mapIdx].typeArgs[action];
                    break;
                case 19:
                    // Replaces the quest text shown in the menu; action 20 below also passes the
                    // same text to loadSkills.
                    this.questText = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeArgs[action]], maps[mapIdx].textEnds[maps[mapIdx].typeArgs[action]] + 1);
                    break;
                case 20:
                    this.questText = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeArgs[action]], maps[mapIdx].textEnds[maps[mapIdx].typeArgs[action]] + 1);
                    this.player.loadSkills(this.questText);
                    break;
                case 21:
                    scriptFlag = maps[mapIdx].typeArgs[action];
                    break;
                case 22: {
                    String itemName = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeSlotA[action]], maps[mapIdx].textEnds[maps[mapIdx].typeSlotA[action]] + 1);
                    gameContext.addStoryItem(itemName, maps[mapIdx].typeArgs[action]);
                    break;
                }
                case 23: {
                    gameContext.removeStoryItem(maps[mapIdx].typeArgs[action]);
                    break;
                }
                case 24:
                    // Adds typeArgs × typeSlotA to the hero's money.
                    this.player.money += maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action];
                    break;
                case 25:
                    // Raises stats[2] by typeArgs × typeSlotA, capped at stats[1]; an amount
                    // larger than stats[1] fills it outright. Example: cap 100 and current 70 with
                    // 20 × 2 = 40 gives 110, so the result is 100, while an amount of 10 gives 80.
                    if (this.player.stats[1] < maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action]) {
                        this.player.stats[2] = this.player.stats[1];
                    } else {
                        if (this.player.stats[2] + maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action] > this.player.stats[1]) {
                            this.player.stats[2] = this.player.stats[1];
                        } else {
                            this.player.stats[2] += maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action];
                        }
                    }
                    break;
                case 26:
                    // Same rule as action 25, applied to stats[4] with stats[3] as its cap.
                    if (this.player.stats[3] < maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action]) {
                        this.player.stats[4] = this.player.stats[3];
                    } else {
                        if (this.player.stats[4] + maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action] > this.player.stats[3]) {
                            this.player.stats[4] = this.player.stats[3];
                        } else {
                            this.player.stats[4] += maps[mapIdx].typeArgs[action] * maps[mapIdx].typeSlotA[action];
                        }
                    }
                    break;
                case 27:
                    if (maps[mapIdx].typeArgs[action] == 1) {
                        this.resultCode = 1;
                    } else {
                        this.resultCode = 2;
                    }
                    break;
                case 28: {
                    // Switches the music track and remembers its name so a save records it; action
                    // 31 switches without remembering.
                    String musicName = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeArgs[action]], maps[mapIdx].textEnds[maps[mapIdx].typeArgs[action]] + 1);
                    gameContext.music.changeTrack(1, musicName);
                    this.musicName = musicName;
                    break;
                }
                case 29:
                    // Hides or shows the HUD; while it is hidden, the menu key does not open the
                    // menu panel.
                    if (maps[mapIdx].typeArgs[action] == 0) {
                        this.hudVisible = false;
                    } else if (maps[mapIdx].typeArgs[action] == 1) {
                        this.hudVisible = true;
                    }
                    break;
                case 30:
                    // Registers another encounter table at run time, in the same form
                    // loadMapEvents reads from scene 0.
                    this.eventMaps[this.eventCount] = maps[mapIdx].typeArgs[action];
                    this.eventValues[this.eventCount] = maps[mapIdx].typeSlotB[action];
                    this.eventLabels[this.eventCount] = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeSlotA[action]], maps[mapIdx].textEnds[maps[mapIdx].typeSlotA[action]] + 1);
                    ++this.eventCount;
                    break;
                case 31: {
                    String musicName = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeArgs[action]], maps[mapIdx].textEnds[maps[mapIdx].typeArgs[action]] + 1);
                    gameContext.music.changeTrack(1, musicName);
                    break;
                }
                case 32:
                    this.player.money -= maps[mapIdx].typeArgs[action];
                    break;
                case 33:
                    // Opens the rest dialog at price typeArgs; the restored amounts are typeSlotA
                    // × typeSlotC and typeSlotB × typeSlotC, applied by handleKeyInput if the
                    // player accepts.
                    this.restDialog.show();
                    this.restDialog.reset();
                    this.restDialog.price = maps[mapIdx].typeArgs[action];
                    this.restDialog.hpRestored = maps[mapIdx].typeSlotA[action] * maps[mapIdx].typeSlotC[action];
                    this.restDialog.mpRestored = maps[mapIdx].typeSlotB[action] * maps[mapIdx].typeSlotC[action];
                    break;
                case 34: {
                    String infoText = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeArgs[action]], maps[mapIdx].textEnds[maps[mapIdx].typeArgs[action]] + 1);
                    break;
                }
                // Restocks the shop with typeArgs items whose resource ids are listed,
                // '*'-separated, in the scene text; each entry supplies name, description, price,
                // type and value.
                case 35: {
                    String itemList = maps[mapIdx].text.substring(maps[mapIdx].textStarts[maps[mapIdx].typeSlotA[action]], maps[mapIdx].textEnds[maps[mapIdx].typeSlotA[action]] + 1);
                    String[] itemIds = StringSplitter.split(itemList, "*");
                    this.shopMenu.count = 0;

                    for (int i = 0; i < maps[mapIdx].typeArgs[action]; ++i) {
                        String[] itemParts = StringSplitter.split(gameContext.resources.formatEntry(Integer.parseInt(itemIds[i])), "*");
                        int itemType = Integer.parseInt(itemParts[3]);
                        int itemValue = Integer.parseInt(itemParts[4]);
                        int price = Integer.parseInt(itemParts[2]);
                        this.shopMenu.addItem(itemParts[0], itemParts[1], 1, price, itemType, itemValue);
                    }
                    break;
                }
                case 36:
                    this.applyMapInfo();
                    break;
                default:
                    break;
            }

            ++this.scriptPos;
        }

        // Kind 0 marks a one-shot action: once it finishes it is disabled with -1, which
        // triggerEvents skips and saveGame keeps through the saved action kinds.
        if (maps[mapIdx].actionKinds[this.activeScript] == 0) {
            maps[mapIdx].actionKinds[this.activeScript] = -1;
        }

        this.activeScript = -1;
        return true;
    }

    /**
     * Rewrites the second store from scratch, deleting it first so the records get ids 1 to 3 in
     * the order loadAutoSave reads them. It returns true only once every record has been added;
     * any failure returns false.
     */
    private boolean saveGame(byte slot) {
        try {
            RecordStore.deleteRecordStore(gameContext.saveGameName + "xzcSave");
        } catch (RecordStoreException ex) {
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(gameContext.saveGameName + "xzcSave", true);

            // 167 bytes: slot, scene, X, Y and scriptFlag at 0 to 4, the quest text's byte length
            // at 5, fixed filler at 6 to 102, and the 64 switches at 103 to 166.
            byte[] data = new byte[167];
            data[0] = slot;
            data[1] = currentMap;
            data[2] = playerX;
            data[3] = playerY;
            data[4] = scriptFlag;
            data[5] = (byte) this.questText.getBytes().length;
            data[6] = 0;
            data[7] = 0;

            int i;
            for (i = 0; i < 20; ++i) {
                data[8 + (i << 1)] = 1;
                data[8 + (i << 1) + 1] = 22;
            }

            data[48] = 22;
            data[49] = 22;
            data[50] = 22;
            data[51] = 22;

            for (i = 0; i < 32; ++i) {
                data[i + 51] = 22;
            }

            for (i = 0; i < 6; ++i) {
                data[i + 83] = 22;
            }

            for (i = 0; i < 14; ++i) {
                data[i + 89] = 22;
            }

            for (i = 0; i < 64; ++i) {
                data[i + 103] = (byte) (switches[i] ? 1 : 0);
            }

            store.addRecord(data, 0, data.length);
            ByteArrayOutputStream byteOutput;
            DataOutputStream dataOutput = new DataOutputStream(byteOutput = new ByteArrayOutputStream());
            dataOutput.writeUTF(this.questText);
            data = byteOutput.toByteArray();
            store.addRecord(data, 0, data.length);
            // Scene state is written only for slots below 100; the buffer is emptied first so this
            // record does not begin with the quest text.
            if (slot < 100) {
                byteOutput.reset();

                // Per scene: every tile byte row by row, then the marker type, marker active and
                // action kind arrays, in the order loadAutoSave reads them back.
                for (int scene = 0; scene < sceneCount; ++scene) {
                    for (byte row = 0; row < maps[scene].rows; ++row) {
                        for (byte col = 0; col < maps[scene].cols; ++col) {
                            dataOutput.writeByte(maps[scene].tiles[row][col]);
                        }
                    }

                    dataOutput.write(maps[scene].markerTypes);
                    dataOutput.write(maps[scene].markerActive);
                    dataOutput.write(maps[scene].actionKinds);
                }

                data = byteOutput.toByteArray();
                store.addRecord(data, 0, data.length);
            }

            return true;
        } catch (RecordStoreException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
            }
        }
        return false;
    }

    /**
     * Begins a new game at the given chapter and scene: money 0, level from the LevelExp key of
     * the skill ini, empty inventories, fresh switches and freshly loaded tiles. It ends by
     * running triggerEvents at once, while pendingEvent is set, so opening scripts start before
     * any key is pressed. IOException from the ini or the map pack reaches the caller.
     */
    public final void startGame(int chapterIndex, int mapIndex) throws IOException {
        this.paused = false;
        this.resultCode = 0;
        this.menuPanel.quitConfirmed = false;
        this.menuPanel.hide();
        this.battleActive = false;
        this.player.money = 0;
        ConfigReader config = new ConfigReader();
        int levelExp = Integer.parseInt(config.lookupValue("/object/SunWuKong_Skill.ini", "SUNWUKONG", "LevelExp"));
        this.player.setLevel(levelExp);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }

        gameContext.reset();
        this.resetEventState();
        // Resource paths must be filled before loadMap indexes them by chapter.
        this.loadMapNames();
        clearSwitches();
        chapter = (byte) chapterIndex;
        currentMap = (byte) mapIndex;

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }

        // A pack with no scenes ends the start here, before inventories are cleared or triggers
        // run.
        if (!this.loadMap(chapter, currentMap)) {
            return;
        }

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }

        reloadMapTiles(currentMap);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
        }

        this.battleActive = false;
        gameContext.inventoryCount = 0;
        gameContext.storyItemCount = 0;
        gameContext.equipmentCount = 0;
        gameContext.clearSlots();
        this.activeScript = -1;
        this.scriptPos = -1;
        this.textOffset = -1;
        stepCounter = -1;
        pendingEvent = true;
        this.triggerEvents();
        this.questText = "未知任务";
        this.player.refresh();
        this.player.restore();
    }

    /**
     * Builds and enters a scripted battle. The data is a '*' header whose first field is the enemy
     * count, second the background and fourth the unit bank file, then one '@' section per enemy
     * holding name, id and level. Setting eventId lets kind-5 conditions react once updateGame
     * sees the battle finish. The map tiles are freed here and reloaded when the battle ends.
     */
    private void startBattle(byte battleId, String data) {
        gameContext.canvas.controller.show();
        gameContext.font.clear();
        freeTileImages();
        String[] sections = StringSplitter.split(data, "@");
        String[] header = StringSplitter.split(sections[0], "*");
        int enemyCount = Integer.parseInt(header[0]);
        int battleBackground = Integer.parseInt(header[1]);
        String unitBankFile = header[3];
        eventId = battleId;

        String[] enemyNames = new String[enemyCount];
        String[] enemyIds = new String[enemyCount];
        int[] enemyLevels = new int[enemyCount];

        for (int i = 0; i < enemyCount; ++i) {
            String[] enemy = StringSplitter.split(sections[i + 1], "*");
            enemyNames[i] = enemy[0];
            enemyIds[i] = enemy[1];
            enemyLevels[i] = Integer.parseInt(enemy[2]);
        }

        this.transitionScene = new Viewport();
        // If the transition viewport cannot be set up, the battle is not started.
        if (false == this.transitionScene.initialize(240, 290)) {
            return;
        }

        this.transitionScene.position.setOffset(120, 2760);
        this.transitionScene.position.setAnchor(290, 320);
        this.transitionScene.position.reset();
        this.transitionScene.position.setPosition(120, 290);
        this.battleView = new BattleScreen();
        this.battleView.setRenderState(gameContext);
        this.battleView.setGame(this);
        this.battleView.initLayout();
        // false marks a scripted battle; the random-encounter path in handleKey passes true and
        // uses the current scene's encounter table instead.
        this.battleView.loadBattle(chapter, currentMap, enemyCount, enemyNames, enemyIds, enemyLevels, maps[currentMap].sprites, this, false, battleBackground, unitBankFile);
        this.battleActive = true;
        gameContext.reset();
        gameContext.canvas.controller.finish();
        gameContext.canvas.setFpsMode(FPS_BATTLE);
    }

    /**
     * Unloads every frame of the shared tile set and then loads only what the scene uses. Tile
     * frames come from the low three bits of each tile byte, so a tile byte of 26 needs frame 26 &
     * 7 = 2. Marker frames come from each marker's type when it is below the frame count. A 50 ms
     * pause follows each marker frame load.
     */
    private static void reloadMapTiles(int mapIdx) {
        gameContext.font.clear();
        BoardLevel level = maps[mapIdx];
        int frameCount;
        byte[] markerUse = new byte[frameCount = maps[currentMap].sprites.getFrameCount()];
        byte[] frameIds = new byte[frameCount];

        byte frame;
        for (frame = 0; frame < markerUse.length; ++frame) {
            frameIds[frame] = frame;
            maps[currentMap].sprites.unloadImage(frame);
        }

        System.gc();
        // Tile bytes map to frames 0 to 7 through their low three bits, so eight flags are enough
        // to record which tile frames are needed.
        boolean[] tileUsed = new boolean[8];

        for (byte row = 0; row < level.rows; ++row) {
            for (byte col = 0; col < level.cols; ++col) {
                tileUsed[level.tiles[row][col] & 7] = true;
            }
        }

        for (byte tile = 0; tile < 8; ++tile) {
            if (tileUsed[tile]) {
                maps[currentMap].sprites.loadImage(tile);
            }
        }

        for (byte marker = 0; marker < level.markerCount; ++marker) {
            // Marker types at or beyond the frame count have no frame and are skipped.
            if (level.markerTypes[marker] < markerUse.length) {
                ++markerUse[level.markerTypes[marker]];
            }
        }

        for (frame = 0; frame < markerUse.length; ++frame) {
            if (markerUse[frame] > 0) {
                maps[currentMap].sprites.loadImage(frameIds[frame]);
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Handles one tick of input from pendingKey. With no key pending, an odd stepping pose settles
     * to its even resting pose. Otherwise, outside battle, the key is mapped to a movement,
     * confirm or menu action, and that action either moves or turns the hero, inspects the tile
     * ahead, or, while a script is waiting, advances the script. Direction keys stay pending and
     * repeat every tick until released, while confirm is consumed once.
     */
    private boolean handleKey(int key) {
        if (this.pendingKey == -1000) {
            if (facing == 1) {
                facing = 0;
            } else if (facing == 3) {
                facing = 2;
            } else if (facing == 5) {
                facing = 4;
            } else if (facing == 7) {
                facing = 6;
            }

            return false;
        }

        if (!this.battleActive) {
            int action;

            // Accepts both MIDP game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) and digit key
            // codes: '1' and '4' go left, '2' and '3' up, '6' and '9' right, '7' and '8' down, '5'
            // confirm, and '*' (42) opens the menu as action -6.
            switch (key) {
                case 49:
                case 52:
                case 2:
                    action = 2;
                    break;
                case 54:
                case 57:
                case 5:
                    action = 5;
                    break;
                case 50:
                case 51:
                case 1:
                    action = 1;
                    break;
                case 55:
                case 56:
                case 6:
                    action = 6;
                    break;
                case 53:
                case 8:
                    action = 8;
                    break;
                case 42:
                    action = -6;
                    break;
                default:
                    action = -1000;
                    break;
            }

            if (this.pendingAction != -1) {
                this.pendingAction = -1;
            }

            // The first key after a scene change ends the black fade that the change turned on.
            if (this.mapDirty) {
                gameContext.fadeBlack = false;
                this.mapDirty = false;
            }

            switch (inputState) {
                case 0:
                    // With no script running, the key moves or turns the hero, or inspects the
                    // tile ahead.
                    if (this.activeScript < 0) {
                        boolean moved = false;
                        byte mv = 1;
                        switch (action) {
                            case -7:
                                inputState = 2;
                                break;
                            case -6:
                                // Menu and confirm both record the tile in front of the hero; only
                                // the even facings shift it, for example facing 4 at (5, 3) gives
                                // (6, 3).
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            case 1: //UP
                                // Pressing a direction while facing another way only turns the
                                // hero. Pressing it while already facing that way toggles between
                                // the two poses and steps one tile if isWalkable allows: facing 3
                                // at Y 4 becomes facing 2 at Y 3.
                                if (facing == 3 || facing == 2) {
                                    if (this.turnCounter == 0) {
                                        this.turnCounter = 0;
                                        if (facing == 3) {
                                            facing = 2;
                                        } else {
                                            facing = 3;
                                        }
                                    } else {
                                        ++this.turnCounter;
                                    }

                                    if (this.stepDelay == 0) {
                                        if (maps[currentMap].isWalkable(playerX, playerY - mv)) {
                                            playerY = (byte) (playerY - mv);
                                            ++stepCounter;
                                            moved = true;
                                        }

                                        maps[currentMap].viewRow = playerX;
                                        maps[currentMap].viewCol = playerY;
                                        this.stepDelay = 0;
                                    } else {
                                        ++this.stepDelay;
                                    }
                                } else {
                                    this.turnCounter = 0;
                                    facing = 3;
                                    this.stepDelay = 0;
                                }
                                break;
                            case 2: //LEFT
                                if (facing == 0 || facing == 1) {
                                    if (this.turnCounter == 0) {
                                        this.turnCounter = 0;
                                        if (facing == 1) {
                                            facing = 0;
                                        } else {
                                            facing = 1;
                                        }
                                    } else {
                                        ++this.turnCounter;
                                    }

                                    if (this.stepDelay == 0) {
                                        if (maps[currentMap].isWalkable(playerX - mv, playerY)) {
                                            playerX = (byte) (playerX - mv);
                                            ++stepCounter;
                                            moved = true;
                                        }

                                        maps[currentMap].viewRow = playerX;
                                        maps[currentMap].viewCol = playerY;
                                        this.stepDelay = 0;
                                    } else {
                                        ++this.stepDelay;
                                    }
                                } else {
                                    this.turnCounter = 0;
                                    facing = 1;
                                    this.stepDelay = 0;
                                }
                                break;
                            case 5: //RIGHT
                                if (facing == 5 || facing == 4) {
                                    if (this.turnCounter == 0) {
                                        this.turnCounter = 0;
                                        if (facing == 5) {
                                            facing = 4;
                                        } else {
                                            facing = 5;
                                        }
                                    } else {
                                        ++this.turnCounter;
                                    }

                                    if (this.stepDelay == 0) {
                                        if (maps[currentMap].isWalkable(playerX + mv, playerY)) {
                                            playerX = (byte) (playerX + mv);
                                            ++stepCounter;
                                            moved = true;
                                        }

                                        maps[currentMap].viewRow = playerX;
                                        maps[currentMap].viewCol = playerY;
                                        this.stepDelay = 0;
                                    } else {
                                        ++this.stepDelay;
                                    }
                                } else {
                                    this.turnCounter = 0;
                                    facing = 5;
                                    this.stepDelay = 0;
                                }
                                break;
                            case 6: //DOWN
                                if (facing == 6 || facing == 7) {
                                    if (this.turnCounter == 0) {
                                        this.turnCounter = 0;
                                        if (facing == 7) {
                                            facing = 6;
                                        } else {
                                            facing = 7;
                                        }
                                    } else {
                                        ++this.turnCounter;
                                    }

                                    if (this.stepDelay == 0) {
                                        if (maps[currentMap].isWalkable(playerX, playerY + mv)) {
                                            playerY = (byte) (playerY + mv);
                                            ++stepCounter;
                                            moved = true;
                                        }

                                        maps[currentMap].viewRow = playerX;
                                        maps[currentMap].viewCol = playerY;
                                        this.stepDelay = 0;
                                    } else {
                                        ++this.stepDelay;
                                    }
                                } else {
                                    this.turnCounter = 0;
                                    facing = 7;
                                    this.stepDelay = 0;
                                }
                                break;
                            case 8:
                                targetX = (byte) (playerX + (facing == 0 ? -1 : 0) + (facing == 4 ? 1 : 0));
                                targetY = (byte) (playerY + (facing == 2 ? -1 : 0) + (facing == 6 ? 1 : 0));
                                break;
                            default:
                                break;
                        }

                        // The menu opens only while the HUD is shown, and the break skips
                        // encounter and trigger checks for this tick.
                        if (action == -6) {
                            if (this.hudVisible) {
                                this.menuPanel.show();
                            }
                            break;
                        }

                        if (moved) {
                            // Each successful step has already added one in the movement code, and
                            // this adds another while the count is below 30, so an encounter roll
                            // comes after roughly 15 steps.
                            if (stepCounter < 30) {
                                ++stepCounter;
                            } else {
                                if (this.eventsLoaded == 1) {
                                    // Both draws use bounds 0 and 5; a battle starts when the
                                    // second draw is not above the first, and the first also
                                    // becomes the new step count.
                                    stepCounter = RandomBytes.nextByteInRange(gameContext.random, 0, 5);
                                    byte eventRate = RandomBytes.nextByteInRange(gameContext.random, 0, 5);
                                    if (eventRate <= stepCounter) {
                                        // The battle draws between 1 and maxEnemies enemies, each
                                        // picked at random from the enemyKinds entries
                                        // applyMapInfo loaded for this scene.
                                        byte pickedCount = RandomBytes.nextByteInRange(gameContext.random, 1, this.maxEnemies);
                                        String[] pickedNames = new String[pickedCount];
                                        String[] pickedIds = new String[pickedCount];
                                        int[] pickedLevels = new int[pickedCount];

                                        for (int i = 0; i < pickedCount; ++i) {
                                            byte pick = RandomBytes.nextByteInRange(gameContext.random, 0, this.enemyKinds - 1);
                                            pickedNames[i] = this.enemyNames[pick];
                                            pickedIds[i] = this.enemyIds[pick];
                                            pickedLevels[i] = this.enemyLevels[pick];
                                        }

                                        // random encounter
                                        gameContext.canvas.controller.show();
                                        gameContext.font.clear();
                                        freeTileImages();
                                        this.transitionScene = new Viewport();
                                        if (false == this.transitionScene.initialize(240, 290)) {
                                            break;
                                        }

                                        this.transitionScene.position.setOffset(120, 2760);
                                        this.transitionScene.position.setAnchor(290, 320);
                                        this.transitionScene.position.reset();
                                        this.transitionScene.position.setPosition(180, 290);
                                        this.battleView = new BattleScreen();
                                        this.battleView.setRenderState(gameContext);
                                        this.battleView.setGame(this);
                                        this.battleView.initLayout();
                                        this.battleView.loadBattle(chapter, currentMap, pickedCount, pickedNames, pickedIds, pickedLevels, maps[currentMap].sprites, this, true, this.battleBackground, this.unitBankFile);
                                        this.battleActive = true;
                                        gameContext.reset();
                                        gameContext.canvas.controller.finish();
                                        gameContext.canvas.setFpsMode(FPS_BATTLE);
                                        // This break leaves the input switch: the step count keeps
                                        // the rolled value, and triggers are checked only after
                                        // the battle, in updateGame.
                                        break;
                                    }
                                }

                                stepCounter = 0;
                            }
                        }

                        // The first tick after a scene load runs one trigger pass with kind-1
                        // conditions still true, then clears pendingEvent so they stop matching.
                        if (pendingEvent) {
                            this.triggerEvents();
                            pendingEvent = false;
                            break;
                        }

                        this.triggerEvents();
                        break;
                    }

                    // A script is waiting: the opcode of its current step decides which keys
                    // resume it.
                    switch (maps[currentMap].typeKinds[maps[currentMap].actionTargets[this.activeScript][this.scriptPos]]) {
                        case 6: {
                            if (action != 8 && action != -6 && action != 6) {
                                break;
                            }

                            byte typeSlotA = maps[currentMap].typeSlotA[maps[currentMap].actionTargets[this.activeScript][this.scriptPos]];
                            String lineText = maps[currentMap].text.substring(maps[currentMap].textStarts[typeSlotA], maps[currentMap].textEnds[typeSlotA] + 1);
                            if (maps[currentMap].typeArgs[maps[currentMap].actionTargets[this.activeScript][this.scriptPos]] == 1) {
                                lineText = gameContext.masterName + ": " + lineText;
                            }

                            if (maps[currentMap].typeArgs[maps[currentMap].actionTargets[this.activeScript][this.scriptPos]] == 2) {
                                lineText = gameContext.masterName + ": " + lineText;
                            }

                            // Each page shows two lines of charWidth glyphs, so maxLines is the
                            // number of further pages. Example: with charWidth 13, a 60-character
                            // line gives (60 - 1) / 26 = 2, so two presses page through it and a
                            // third resumes the script. The speaker prefix added above counts
                            // toward the length.
                            byte maxLines = (byte) ((lineText.length() - 1) / (charWidth << 1));
                            if (this.textOffset < maxLines) {
                                ++this.textOffset;
                                break;
                            }

                            this.runScript(currentMap, true);
                            break;
                        }
                        case 7:
                            if (action != 8 && action != -6 && action != 6) {
                                break;
                            }
                            this.runScript(currentMap, true);
                            break;
                        case 8:
                            if (action != 8 && action != -6 && action != 6) {
                                break;
                            }
                            this.runScript(currentMap, true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // Confirm is consumed once per press; a key that stayed pending would inspect or advance
        // dialogue again on every tick.
        if (key == 8) {
            this.pendingKey = -1000;
            keyHandled = true;
        }

        return true;
    }

    /**
     * Fills the rectangle black and draws two one-pixel outlines in two colours, the second inset
     * by one pixel inside the first.
     */
    static void drawPanel(Graphics g, int x1, int y1, int x2, int y2, boolean framed) {
        g.setColor(0);
        g.fillRect(x1, y1, x2 - x1 + 1, y2 - y1);

        int left = x1 + 1;
        int top = y1;
        int width = x2 - left;
        int height = y2 - top;
        g.setColor(-1428118227);
        g.fillRect(left, top, width, 1);
        g.fillRect(left, top, 1, height);
        g.fillRect(left, top + height, width, 1);
        g.fillRect(left + width, top, 1, height);
        g.setColor(-1434431215);
        g.fillRect(left + 1, top + 1, width - 1, 1);
        g.fillRect(left + 1, top + 1, 1, height - 1);
        g.fillRect(left + 1, top + height - 1, width - 1, 1);
        g.fillRect(left + width - 1, top + 1, 1, height - 1);
    }

    /**
     * Centres a bordered panel on the screen around the text, with 12 pixels of side padding: a
     * text 100 pixels wide gives a panel from x 58 to 182. The shift binds more loosely than the
     * sums, so each bracket is halved as a whole.
     */
    static void drawMessage(Graphics g, String dialog) {
        int textWidth = gameContext.font.measureText(dialog);
        drawPanel(g, (240 - textWidth >> 1) - 12, 290 - lineHeight - 10 >> 1, (textWidth + 240 >> 1) + 12, 290 + lineHeight + 10 >> 1, true);
        GameState.drawText(gameContext.font, g, dialog, 120 - (textWidth >> 1), 290 - lineHeight >> 1, -1426063361, 9257772);
    }

    /**
     * Routes a raw key press. The key is first checked against the '0'/'#' sequence, then goes to
     * whichever overlay is active, in the order save prompt, rest dialog, menu; otherwise it goes
     * to the battle and to either the shop or the pending key. updateGame sets paused while it
     * runs handleKey, so keys arriving then are dropped.
     */
    public final void handleKeyInput(int keyCode) {
        int keyToProcess = keyCode;
        if (this.paused) {
            return;
        }

        // 作弊码：0 # 0 # 之后再按两键，最后一键为 # 加经验，为 0 加道具
        if (keyToProcess == Canvas.KEY_POUND || keyToProcess == Canvas.KEY_NUM0) {
            // Only '#' and '0' reach this tracker. At stages 0 to 3 the wrong one of them leaves
            // the stage unchanged, and from stage 4 either key advances it, so the key that brings
            // the stage to 6 picks the reward before the stage returns to 0. These keys are still
            // routed normally afterwards.
            if (this.cheatStage == 0) {
                if (keyToProcess == Canvas.KEY_NUM0) {
                    this.cheatStage = 1;
                }
            } else if (this.cheatStage == 1) {
                if (keyToProcess == Canvas.KEY_POUND) {
                    this.cheatStage = 2;
                }
            } else if (this.cheatStage == 2) {
                if (keyToProcess == Canvas.KEY_NUM0) {
                    this.cheatStage = 3;
                }
            } else if (this.cheatStage == 3) {
                if (keyToProcess == Canvas.KEY_POUND) {
                    ++this.cheatStage;
                }
            } else if (keyToProcess == Canvas.KEY_POUND && (this.cheatStage == 3 || this.cheatStage == 4 || this.cheatStage == 5 || this.cheatStage == 6)) {
                ++this.cheatStage;
                if (this.cheatStage == 6) {
                    // Adds 100 money and 100 to stats[11], then refreshes and restores the hero so
                    // the change takes effect.
                    this.player.money += 100;
                    this.player.stats[11] += 100;
                    this.player.refresh();
                    this.player.restore();
                    this.cheatStage = 0;
                }
            } else if (keyToProcess == Canvas.KEY_NUM0 && (this.cheatStage == 3 || this.cheatStage == 4 || this.cheatStage == 5 || this.cheatStage == 6)) {
                ++this.cheatStage;
                if (this.cheatStage == 6) {
                    gameContext.addInventoryItem(1, 50, "止血草", "生命力回復50點");
                    gameContext.addInventoryItem(1, 50, "止血草", "生命力回復50點");
                    gameContext.addInventoryItem(1, 100, "金創藥", "生命力回復100點");
                    gameContext.addInventoryItem(1, 150, "護心丹", "生命力回復150點");
                    gameContext.addInventoryItem(1, 150, "護心丹", "生命力回復150點");
                    gameContext.addInventoryItem(1, 250, "千年靈芝", "生命力回復250點");
                    gameContext.addInventoryItem(1, 400, "潘桃", "生命力回復400點");
                    gameContext.addInventoryItem(2, 30, "還神丹", "能量回復30點");
                    gameContext.addInventoryItem(2, 30, "還神丹", "能量回復30點");
                    gameContext.addInventoryItem(2, 30, "龍涎草", "能量回復30點");
                    gameContext.addInventoryItem(2, 50, "\u8518\u5fc3\u4e39", "能量回復50點");
                    gameContext.addInventoryItem(2, 50, "\u8518\u5fc3\u4e39", "能量回復50點");
                    gameContext.addEquipment(3, 1, "白銀龍槍", "攻擊力+1點");
                    gameContext.addEquipment(3, 4, "烈焰長矛", "攻擊力+4點");
                    gameContext.addEquipment(4, 4, "輕鎖甲", "防禦力+2點");
                    gameContext.addEquipment(4, 15, "\u5929\u7f61\u6b66\u93a7", "防禦力+15點");
                    gameContext.addEquipment(5, 1, "銅戒", "力量+1點");
                    gameContext.addEquipment(5, 3, "金戒", "力量+3點");
                    gameContext.addEquipment(6, 15, "\u7389\u9f8d\u7d0b\u74a7", "體力+5點");
                    gameContext.addEquipment(7, 15, "銅雀", "全能力+5點");
                    gameContext.addEquipment(3, 22, "破魔神槍", "力量加22");
                    this.cheatStage = 0;
                }
            } else {
                this.cheatStage = 0;
            }
        }

        // Confirming yes in the save prompt deletes and recreates the main store, so its records
        // are added as ids 1 to 6 in the order loadGame reads them. The second store is then
        // written through saveGame. The deletion is tried up to three times.
        if (this.saveMenu.isActive()) {
            this.saveMenu.onKeyPressed(keyToProcess);
            if (this.saveMenu.isConfirmed()) {
                if (this.saveMenu.isYesSelected()) {
                    try {
                        RecordStore.deleteRecordStore(gameContext.saveGameName);
                    } catch (RecordStoreException ex) {
                        System.out.println("delete RMS failure\n");

                        try {
                            RecordStore.deleteRecordStore(gameContext.saveGameName);
                        } catch (RecordStoreException ex2) {
                            System.out.println("delete RMS failure222222222\n");

                            try {
                                RecordStore.deleteRecordStore(gameContext.saveGameName);
                            } catch (RecordStoreException ex3) {
                                System.out.println("delete RMS failure3333\n");
                            }
                        }
                    }

                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(gameContext.saveGameName, true);
                        ByteArrayOutputStream headerBytes;
                        DataOutputStream headerOut = new DataOutputStream(headerBytes = new ByteArrayOutputStream());
                        headerOut.writeInt(chapter);
                        headerOut.writeInt(currentMap);
                        headerOut.writeInt(playerX);
                        headerOut.writeInt(playerY);
                        headerOut.writeInt(scriptFlag);
                        headerOut.writeInt(this.player.money);
                        // The three skill places hold each skill's id from skillData[i][7], with
                        // -1 for unused places, which loadGame stops at.
                        if (this.player.skillCount == 3) {
                            headerOut.writeInt(this.player.skillData[0][7]);
                            headerOut.writeInt(this.player.skillData[1][7]);
                            headerOut.writeInt(this.player.skillData[2][7]);
                        } else if (this.player.skillCount == 2) {
                            headerOut.writeInt(this.player.skillData[0][7]);
                            headerOut.writeInt(this.player.skillData[1][7]);
                            headerOut.writeInt(-1);
                        } else if (this.player.skillCount == 1) {
                            headerOut.writeInt(this.player.skillData[0][7]);
                            headerOut.writeInt(-1);
                            headerOut.writeInt(-1);
                        } else if (this.player.skillCount == 0) {
                            headerOut.writeInt(-1);
                            headerOut.writeInt(-1);
                            headerOut.writeInt(-1);
                        }

                        byte[] data = headerBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        // The byte buffer is emptied after each record so the next record begins
                        // empty while the same DataOutputStream keeps writing into it.
                        headerBytes.reset();

                        int i;
                        for (i = 0; i < this.player.stats.length; ++i) {
                            headerOut.writeInt(this.player.stats[i]);
                        }

                        data = headerBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        headerBytes.reset();
                        headerBytes.reset();
                        ByteArrayOutputStream listBytes;
                        DataOutputStream listOut = new DataOutputStream(listBytes = new ByteArrayOutputStream());
                        listOut.writeInt(gameContext.inventoryCount);

                        for (i = 0; i < gameContext.inventoryCount; ++i) {
                            listOut.writeUTF(gameContext.inventoryNames[i][0]);
                            listOut.writeUTF(gameContext.inventoryNames[i][1]);
                            listOut.writeInt(gameContext.inventoryData[i][0]);
                            listOut.writeInt(gameContext.inventoryData[i][1]);
                            listOut.writeInt(gameContext.inventoryData[i][2]);
                        }

                        data = listBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        headerBytes.reset();
                        listBytes.reset();
                        listOut.writeInt(gameContext.equipmentCount);

                        for (i = 0; i < gameContext.equipmentCount; ++i) {
                            listOut.writeUTF(gameContext.equipmentNames[i][0]);
                            listOut.writeUTF(gameContext.equipmentNames[i][1]);
                            listOut.writeInt(gameContext.equipmentData[i][0]);
                            listOut.writeInt(gameContext.equipmentData[i][1]);
                            listOut.writeInt(gameContext.equipmentData[i][2]);
                            listOut.writeInt(gameContext.equipmentData[i][3]);
                        }

                        data = listBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        headerBytes.reset();
                        listBytes.reset();
                        listOut.writeInt(gameContext.storyItemCount);

                        for (i = 0; i < gameContext.storyItemCount; ++i) {
                            listOut.writeUTF(gameContext.storyItemNames[i]);
                            listOut.writeInt(gameContext.storyItemIds[i]);
                            listOut.writeInt(gameContext.storyItemCounts[i]);
                        }

                        data = listBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        headerBytes.reset();
                        listBytes.reset();
                        // DataOutputStream.writeUTF throws NullPointerException on null, so a game
                        // that never changed music saves an empty name.
                        if (this.musicName == null) {
                            this.musicName = "";
                        }

                        listOut.writeUTF(this.musicName);
                        listOut.writeUTF(gameContext.slotNames[0]);
                        listOut.writeUTF(gameContext.slotNames[1]);
                        listOut.writeUTF(gameContext.slotNames[2]);
                        data = listBytes.toByteArray();
                        store.addRecord(data, 0, data.length);
                        headerBytes.reset();
                        listBytes.reset();
                        headerBytes.reset();
                        headerOut.close();
                        headerBytes.close();
                        // The save notice appears only when the second store was also written.
                        if (this.saveGame(chapter)) {
                            this.saveNoticeTimer = 0;
                        }
                    } catch (RecordStoreException ex) {
                    } catch (IOException ex) {
                    } finally {
                        try {
                            if (store != null) {
                                store.closeRecordStore();
                            }
                        } catch (RecordStoreException ex) {
                        }
                    }
                }

                this.saveMenu.deactivate();
            }

        } else if (this.restDialog.isVisible()) {
            this.restDialog.onKeyPressed(keyToProcess);
            if (this.restDialog.confirmed) {
                // The flag is cleared first so one confirmation is applied once; accepting charges
                // the price, with money floored at 0, and raises stats[2] and stats[4] up to their
                // caps in stats[1] and stats[3].
                this.restDialog.confirmed = false;
                if (this.restDialog.isYesSelected()) {
                    this.player.money -= this.restDialog.price;
                    if (this.player.money < 0) {
                        this.player.money = 0;
                    }

                    this.player.stats[2] += this.restDialog.hpRestored;
                    if (this.player.stats[1] < this.player.stats[2]) {
                        this.player.stats[2] = this.player.stats[1];
                    }

                    this.player.stats[4] += this.restDialog.mpRestored;
                    if (this.player.stats[3] < this.player.stats[4]) {
                        this.player.stats[4] = this.player.stats[3];
                    }
                }
            }
        } else if (this.menuPanel.isVisible()) {
            this.menuPanel.handleKey(keyToProcess);
            if (this.menuPanel.isDone()) {
                this.menuPanel.hide();
            } else if (this.menuPanel.selected) {
                this.saveMenu.activate();
                this.saveMenu.reset();
                this.menuPanel.selected = false;
            }

        } else {
            if (this.battleActive) {
                this.battleView.handleKey(keyToProcess);
            }

            if (this.shopMenu.isOpen()) {
                this.shopMenu.onKey(keyToProcess);
            } else {
                keyHandled = false;
                this.pendingKey = keyToProcess;
                ++this.keyHeldCount;
                // The numeric 5 key becomes the confirm action 8, which handleKey consumes after
                // one tick.
                if (keyToProcess == Canvas.KEY_NUM5) {
                    this.pendingKey = 8;
                }
            }
        }
    }

    /**
     * Drops the pending key when no keys remain held. If another key is still held and its press
     * has not been consumed, it stays pending: hold left, press up, release left, and up remains.
     * Otherwise the pending key is cleared.
     */
    public final void releaseKey(int key) {
        --this.keyHeldCount;
        if (this.keyHeldCount == 0) {
            this.pendingKey = -1000;
            keyHandled = true;
        } else if (!keyHandled && this.pendingKey != key) {
            keyHandled = false;
        } else {
            this.pendingKey = -1000;
            keyHandled = true;
        }
    }

    /**
     * Draws the battle while one is running; otherwise the scene, the fade bands, the four
     * overlays and the save notice, in that order, so later layers cover earlier ones.
     */
    public final void drawScene(Graphics g) {
        if (this.battleActive) {
            this.battleView.render(g);
        } else {
            // The scene draws the hero and any dialogue, and so receives the script position and
            // text page.
            maps[currentMap].drawEvent(gameContext.masterName, this.activeScript, this.scriptPos, this.textOffset, g, facing, playerX, playerY);

            drawFade:
            {
                // Fade mode 1 lowers selectedIndex by one every fifth frame until it reaches 0;
                // mode 2 raises it until it reaches 5. Either mode then switches itself off.
                if (gameContext.pendingAction == 1) {
                    if (gameContext.selectedIndex == 0) {
                        gameContext.pendingAction = -1;
                    }

                    if (gameContext.frameCounter == 4) {
                        gameContext.frameCounter = 0;
                        gameContext.selectedIndex--;
                    } else {
                        ++gameContext.frameCounter;
                    }
                } else {
                    if (gameContext.pendingAction != 2) {
                        break drawFade;
                    }

                    if (gameContext.selectedIndex == 5) {
                        gameContext.pendingAction = -1;
                    }

                    if (gameContext.frameCounter == 4) {
                        gameContext.frameCounter = 0;
                        gameContext.selectedIndex++;
                    } else {
                        ++gameContext.frameCounter;
                    }
                }

                g.setColor(0);

                // Blackens the first 2 × selectedIndex rows of each 8-row band across 37 bands,
                // which covers the 290-pixel height. At 2, rows 0 to 3 of each band are dark; from
                // 4 on, the screen is fully covered.
                for (byte band = 0; band < 37; ++band) {
                    for (byte line = 0; line <= (gameContext.selectedIndex << 1) - 1; ++line) {
                        int lineY = (band << 3) + line;
                        g.drawLine(0, lineY, 290, lineY);
                    }
                }
            }

            this.shopMenu.paint(g);
            this.saveMenu.paint(g);
            this.restDialog.paint(g);
            this.menuPanel.paint(g, this.questText);

            if (this.saveNoticeTimer >= 0) {
                String noticeText = "保存成功";
                drawPanel(g, 240 - gameContext.font.measureText(noticeText) - 12 >> 1, 290 - gameContext.font.getGlyphHeight() - 10 >> 1,
                        240 + gameContext.font.measureText(noticeText) + 12 >> 1, 290 + lineHeight + 10 >> 1, true);
                // The notice text is drawn in one colour at eight offsets around its position and
                // then in another on top, which outlines it; anchor 17 is HCENTER | TOP.
                g.setColor(2829099);
                int baseY = 290 - lineHeight >> 1;
                g.setColor(9257772);
                g.drawString(noticeText, 119, baseY - 1, 17);
                g.drawString(noticeText, 119, baseY + 1, 17);
                g.drawString(noticeText, 119, baseY, 17);
                g.drawString(noticeText, 120, baseY - 1, 17);
                g.drawString(noticeText, 120, baseY + 1, 17);
                g.drawString(noticeText, 121, baseY - 1, 17);
                g.drawString(noticeText, 121, baseY + 1, 17);
                g.drawString(noticeText, 121, baseY, 17);
                g.setColor(-1426063361);
                g.drawString(noticeText, 120, baseY, 17);
                // Counts drawScene calls rather than time; the notice disappears after its tenth
                // draw.
                ++this.saveNoticeTimer;
                if (this.saveNoticeTimer >= 10) {
                    this.saveNoticeTimer = -1;
                }
            }
        }
    }

    /**
     * Drops any pending key and marks it as consumed, so a key held across a scene change does not
     * move the hero on arrival.
     */
    private void resetKeyState() {
        this.pendingKey = -1000;
        keyHandled = true;
    }

    /**
     * Frees the shared tile frames and clears the sprite set when a scene with sprites is loaded;
     * otherwise it drops the scene array.
     */
    public final void releaseResources() {
        if (maps != null && maps[currentMap] != null && maps[currentMap].sprites != null) {
            freeTileImages();
            maps[currentMap].sprites.clearImages();
        } else {
            maps = null;
        }
    }

    /**
     * One game tick. It delivers the synthetic confirm queued by markMoveTime, processes the
     * pending key, records a menu quit as result 2, and closes a battle once it is won or lost.
     */
    public final void updateGame() {
        if (!this.paused) {
            if (this.pendingAction != -1 && System.currentTimeMillis() - this.lastMoveTime > 100L) {
                this.handleKeyInput(8);
                this.pendingAction = -1;
            }

            // Keys that arrive while handleKey runs are dropped by handleKeyInput, so the pending
            // key cannot change in the middle of processing.
            this.paused = true;
            this.handleKey(this.pendingKey);
            this.paused = false;
            if (this.menuPanel.quitConfirmed) {
                this.resultCode = 2;
            }

            if (this.battleActive) {
                // After a won battle the map tiles freed by startBattle are reloaded, and triggers
                // run while eventId still holds the battle's id so kind-5 post-battle scripts can
                // start; eventId is cleared afterwards.
                if (this.battleView.finished) {
                    this.battleActive = false;
                    gameContext.font.clear();
                    this.battleView.releaseSprites();
                    this.battleView = null;

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                    }

                    reloadMapTiles(currentMap);
                    System.gc();

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                    }

                    this.triggerEvents();
                    eventId = -1;
                    gameContext.canvas.setFpsMode(FPS_EXPLORE);
                } else if (this.battleView.playerDefeated) {
                    gameContext.canvas.controller.show();
                    this.battleView.releaseSprites();
                    this.battleView = null;
                    System.gc();

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException ex) {
                    }

                    backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
                    this.mapDirty = true;
                    gameContext.fadeBlack = true;
                    chapter = 0;
                    currentMap = 0;

                    try {
                        this.loadMap(-1, 0);
                    } catch (IOException ex) {
                    }

                    reloadMapTiles(currentMap);
                    this.activeScript = -1;
                    this.scriptPos = -1;
                    this.textOffset = -1;
                    stepCounter = -1;
                    pendingEvent = true;
                    this.markMoveTime();
                    System.gc();

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                    }

                    this.battleActive = false;
                    gameContext.canvas.controller.finish();
                    gameContext.canvas.setFpsMode(FPS_EXPLORE);
                }
            }
        }
    }

    /**
     * Drawing happens in drawScene with a Graphics supplied by the caller, so this paint draws
     * nothing.
     */
    protected final void paint(Graphics g) {
    }

    /**
     * Key pressed event handler.
     */
    protected final void keyPressed(int keyCode) {
        // The pending key is stored as a MIDP game action, which handleKey maps to movement and
        // confirm; the battle receives the raw key code.
        keyHandled = false;
        this.pendingKey = this.getGameAction(keyCode);
        ++this.keyHeldCount;
        if (this.battleActive) {
            this.battleView.handleKey(keyCode);
        }
    }

    /**
     * Key released event handler.
     */
    protected final void keyReleased(int keyCode) {
        // Same release rule as releaseKey, except that the released key is compared as a game
        // action to match what keyPressed stored.
        int gameAction = this.getGameAction(keyCode);
        --this.keyHeldCount;
        if (this.keyHeldCount == 0) {
            this.pendingKey = -1000;
            keyHandled = true;
        } else if (!keyHandled && this.pendingKey != gameAction) {
            keyHandled = false;
        } else {
            this.pendingKey = -1000;
            keyHandled = true;
        }
    }

}
