/*
 * Runs the game's screens as a state machine keyed by sceneId, passing key presses, key releases,
 * painting and per-tick updates to whichever screen is active. update makes every transition. The
 * logo leads to a music prompt, then the story, then the main menu. Menu choices start a new game,
 * continue from a saved record store, start in another mode, open help or request exit. A finished
 * game returns to the logo or the menu. Heavy transitions show the loading controller, free or
 * reload the UI sprite sheet, switch the music and run the garbage collector before calling finish
 * on the controller. GameCanvas.run calls update, GameCanvas.paint calls render, and a true
 * isExitRequested ends that loop.
 */
package system;

import app.font.BitmapFont;
import app.screens.FadeScreen;
import app.screens.HelpScreen;
import app.screens.MenuScreen;
import app.screens.MusicPromptScreen;
import app.screens.StoryScreen;
import app.shop.GameCanvas;
import app.sprite.ImageBank;
import app.util.ConfigReader;
import gamedata.GameState;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SceneManager
{
    private GameState gameState;
    private boolean dirty;
    private boolean exitRequested;
    /**
     * Toggled by key 48, the MIDP code for the 0 key.
     */
    private boolean debugMode;
    /**
     * By the import, this is app.shop.GameCanvas, not the system canvas that owns this manager.
     */
    private GameCanvas gameScene;
    private HelpScreen helpScene;
    /**
     * Sheet loaded from /b2_UI.png; it is released before the game and help scenes and reloaded
     * when returning to the menu or the logo.
     */
    private ImageBank uiSprites;
    private FadeScreen logoScene;
    private MusicPromptScreen musicPromptScene;
    private StoryScreen storyScene;
    private MenuScreen menuScene;
    private LoadingCanvas controller;
    private int counter;
    // Scene ids: 1 logo, 2 menu, 4 game, 8 story, 9 help, 10 music prompt
    private byte sceneId;

    public SceneManager(final LoadingCanvas controller, final GameState gameState) {
        this.counter = 0;
        this.dirty = false;
        this.exitRequested = false;
        this.debugMode = false;
        this.sceneId = 1;
        this.controller = controller;
        this.gameState = gameState;
    }

    /**
     * A read failure is swallowed, leaving the new ImageBank in whatever state load reached rather
     * than null.
     */
    private void loadUiSprites() {
        try {
            this.uiSprites = new ImageBank();
            final InputStream is = this.getClass().getResourceAsStream("/b2_UI.png");
            this.uiSprites.load(is, true);
            is.close();
        }
        catch (IOException ex) {}
    }

    /**
     * Always returns true. Sets up the logo scene and the LOGO music, and copies sprites 13 to 16
     * of the sheet into the four GameState images. It also reads MasterName and the save-store
     * name from the GAME section of /game.ini, and a failed read leaves those names null.
     */
    public final boolean initialize() {
        this.dirty = false;
        this.sceneId = 1;
        this.loadUiSprites();
        (this.logoScene = new FadeScreen()).start(this.uiSprites, 240, 290);
        this.gameState.music.changeTrack(0, "LOGO");
        this.gameState.titleImage = this.uiSprites.getImage(13, false);
        this.gameState.weaponIcon = this.uiSprites.getImage(14, false);
        this.gameState.armorIcon = this.uiSprites.getImage(15, false);
        this.gameState.accessoryIcon = this.uiSprites.getImage(16, false);
        final ConfigReader config = new ConfigReader();
        try {
            this.gameState.masterName = config.lookupValue("/game.ini", "GAME", "MasterName");
            this.gameState.saveGameName = config.lookupValue("/game.ini", "GAME", "m_strSaveGameName");
        }
        catch (IOException ex) {}
        catch (NumberFormatException ex) {}
        return true;
    }

    public final boolean isExitRequested() {
        return this.exitRequested;
    }

    public final void handleKey(final int key) {
        // The toggle works in every scene, and the key is still passed on to the active screen.
        if (key == 48) {
            if (this.debugMode) {
                this.debugMode = false;
            }
            else {
                this.debugMode = true;
            }
        }
        // Each case skips a null screen, since transitions drop and recreate screens; the logo
        // scene ignores keys.
        switch (this.sceneId) {
            case 1: {
                break;
            }
            case 2: {
                if (this.menuScene == null) {
                    break;
                }
                this.menuScene.onKeyPressed(key);
                break;
            }
            case 4: {
                if (this.gameScene == null) {
                    break;
                }
                this.gameScene.handleKeyInput(key);
                break;
            }
            case 9: {
                if (this.helpScene == null) {
                    break;
                }
                this.helpScene.onKeyPressed(key);
                break;
            }
            case 8: {
                if (this.storyScene == null) {
                    break;
                }
                this.storyScene.onKeyPressed(key);
                break;
            }
            case 10: {
                if (this.musicPromptScene == null) {
                    break;
                }
                this.musicPromptScene.onKeyPressed(key);
                break;
            }
        }
    }

    public final void handleKeyRelease(final int key) {
        // Only the game scene receives key releases.
        switch (this.sceneId) {
            case 4: {
                if (this.gameScene == null) {
                    break;
                }
                this.gameScene.releaseKey(key);
                break;
            }
        }
    }

    public final void render(final Graphics g) {
        switch (this.sceneId) {
            case 1: {
                if (this.logoScene == null) {
                    break;
                }
                this.logoScene.paint(g);
                break;
            }
            case 2: {
                if (this.menuScene == null) {
                    break;
                }
                this.menuScene.paint(g);
                break;
            }
            case 4: {
                if (this.gameScene == null) {
                    break;
                }
                this.gameScene.drawScene(g);
                break;
            }
            case 9: {
                if (this.helpScene == null) {
                    break;
                }
                this.helpScene.paint(g);
                break;
            }
            case 8: {
                if (this.storyScene == null) {
                    break;
                }
                this.storyScene.paint(g);
                break;
            }
            case 10: {
                if (this.musicPromptScene == null) {
                    break;
                }
                this.musicPromptScene.paint(g);
                break;
            }
        }
    }

    /**
     * Advances the active screen once and, when that screen reports it is done, moves to the next
     * scene. Scenes 8 and 10 reuse the sprite sheet loaded for the logo.
     */
    public final void update(final int milliseconds) {
        switch (this.sceneId) {
            case 1: {
                this.logoScene.update();
                if (this.logoScene.isFinished()) {
                    this.logoScene.stop();
                    this.logoScene = null;
                    System.gc();
                    // These sleeps run on the loop thread, so no update happens for about 2.5 s
                    // while the font loads.
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex) {}
                    (this.gameState.font = new BitmapFont()).load("/font/GameFont.fnt");
                    try {
                        Thread.sleep(2000L);
                    }
                    catch (InterruptedException ex) {}
                    this.sceneId = 10;
                    (this.musicPromptScene = new MusicPromptScreen()).start(this.uiSprites, 240, 290, 0, true);
                    this.musicPromptScene.show();
                    this.musicPromptScene.setGame(this.gameState);
                    this.gameState.music.changeTrack(0, "STORY");
                    break;
                }
                break;
            }
            case 2: {
                this.menuScene.tick();
                if (this.menuScene.isFinished()) {
                    // Selections 1, 2, 3, 5 and 6 are handled; any other value leaves the menu
                    // finished and changes nothing.
                    final byte selection = this.menuScene.selection;
                    if (selection == 1) {
                        // For a new game, the menu sprites are freed before the game scene is
                        // built; the game scene is created only once and reused on later starts.
                        this.controller.show();
                        this.uiSprites.releaseUnpinned();
                        this.uiSprites = null;
                        System.gc();
                        this.sceneId = 4;
                        if (this.gameScene == null) {
                            try {
                                Thread.sleep(500L);
                            }
                            catch (InterruptedException ex) {}
                            this.gameScene = new GameCanvas(this.gameState);
                        }
                        try {
                            this.gameScene.startGame(0, 0);
                        }
                        catch (IOException e) {}
                        System.gc();
                        try {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException ex) {
                        }
                        this.controller.finish();
                        break;
                    }
                    if (selection == 2) {
                        // Continue only when the save record store exists
                        try {
                            // Opening with create set to false throws RecordStoreException when no
                            // save exists, which sends the player back to a reset menu instead of
                            // loading.
                            final RecordStore fileRecStore = RecordStore.openRecordStore(this.gameState.saveGameName, false);
                            fileRecStore.closeRecordStore();
                        }
                        catch (RecordStoreException noSaveData) {
                            this.menuScene.reset();
                            this.sceneId = 2;
                            break;
                        }
                        this.controller.show();
                        this.uiSprites.releaseUnpinned();
                        this.uiSprites = null;
                        System.gc();
                        System.gc();
                        if (this.gameScene == null) {
                            this.gameScene = new GameCanvas(this.gameState);
                        }
                        // If loading the save fails, the game scene's resources are released and
                        // the menu is restored with its sprites and music.
                        if (!this.gameScene.loadGame()) {
                            this.controller.show();
                            this.gameScene.releaseResources();
                            System.gc();
                            this.loadUiSprites();
                            if (this.menuScene == null) {
                                (this.menuScene = new MenuScreen()).start(this.uiSprites, 240, 290, 0);
                            }
                            this.menuScene.reset();
                            this.gameState.music.changeTrack(0, "MENU");
                            System.gc();
                            this.sceneId = 2;
                            this.controller.finish();
                            break;
                        }
                        this.sceneId = 4;
                        this.controller.finish();
                        break;
                    }
                    else if (selection == 3) {
                        this.controller.show();
                        this.uiSprites.releaseUnpinned();
                        this.uiSprites = null;
                        System.gc();
                        this.sceneId = 4;
                        if (this.gameScene == null) {
                            this.gameScene = new GameCanvas(this.gameState);
                        }
                        try {
                            // Starts the game with arguments -1 and 2, instead of the 0 and 0 used
                            // for a new game.
                            this.gameScene.startGame(-1, 2);
                        }
                        catch (IOException e) {}
                        this.controller.finish();
                        break;
                    }
                    else if (selection == 6) {
                        this.controller.show();
                        this.uiSprites.releaseUnpinned();
                        this.uiSprites = null;
                        System.gc();
                        this.sceneId = 9;
                        (this.helpScene = new HelpScreen()).start(this.gameState.canvas.font, this.uiSprites, 240, 290, 0);
                        this.helpScene.layout();
                        this.controller.finish();
                        break;
                    }
                    else if (selection == 5) {
                        this.controller.show();
                        // Makes run leave its loop at its next check and destroy the MIDlet.
                        this.exitRequested = true;
                        this.controller.finish();
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (this.gameScene == null) {
                    break;
                }
                this.gameScene.updateGame();
                // Result code 1 returns to the logo scene, which replays the whole logo, prompt
                // and story sequence, while code 2 goes straight back to the menu. Any other code
                // keeps the game running.
                if (this.gameScene.getResultCode() == 1) {
                    this.controller.show();
                    this.gameScene.releaseResources();
                    System.gc();
                    this.loadUiSprites();
                    (this.logoScene = new FadeScreen()).start(this.uiSprites, 240, 290);
                    this.gameState.music.changeTrack(0, "LOGO");
                    this.sceneId = 1;
                    this.controller.finish();
                    break;
                }
                if (this.gameScene.getResultCode() == 2) {
                    this.controller.show();
                    this.gameScene.releaseResources();
                    System.gc();
                    this.loadUiSprites();
                    // An existing menu is reused, and reset is called on it so it can run again.
                    if (this.menuScene == null) {
                        (this.menuScene = new MenuScreen()).start(this.uiSprites, 240, 290, 0);
                    }
                    this.menuScene.reset();
                    this.gameState.music.changeTrack(0, "MENU");
                    System.gc();
                    this.sceneId = 2;
                    this.controller.finish();
                    break;
                }
                break;
            }
            case 9: {
                // When help closes, the sprite sheet is reloaded and a fresh menu is built.
                if (this.helpScene.isFinished()) {
                    this.helpScene.dispose();
                    this.helpScene = null;
                    this.loadUiSprites();
                    (this.menuScene = new MenuScreen()).start(this.uiSprites, 240, 290, 0);
                    this.gameState.music.changeTrack(0, "MENU");
                    this.sceneId = 2;
                    break;
                }
                break;
            }
            case 8: {
                if (this.storyScene.isFinished()) {
                    this.storyScene = null;
                    this.sceneId = 2;
                    (this.menuScene = new MenuScreen()).start(this.uiSprites, 240, 290, 0);
                    this.gameState.music.changeTrack(0, "MENU");
                    break;
                }
                break;
            }
            case 10: {
                // Once the prompt is accepted, the story scene starts with the canvas font and the
                // game state, and the STORY track is requested again.
                if (this.musicPromptScene.isAccepted()) {
                    this.musicPromptScene = null;
                    this.sceneId = 8;
                    (this.storyScene = new StoryScreen()).start(this.gameState.canvas.font, 240, 290, 0, this.gameState);
                    this.storyScene.stop();
                    this.gameState.music.changeTrack(0, "STORY");
                    break;
                }
                break;
            }
        }
    }
}
