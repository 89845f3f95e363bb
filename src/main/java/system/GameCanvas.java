/*
 * Full-screen MIDP canvas that owns the GameState and a SceneManager and drives both from its own
 * thread. start reads frame rates from /game.ini, links the state to the canvas, initialises the
 * scenes and launches run. On each tick run updates the active scene and requests a repaint only
 * after the previous paint has finished, then sleeps for the frame period. paint clears a 240×340
 * area, lets the scene draw, then lays any fade or flash fill on top. Key events are translated
 * and forwarded to the scene manager, and the loop destroys the MIDlet once the manager requests
 * an exit.
 */
package system;

import app.util.ConfigReader;
import gamedata.GameState;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{
    private MIDlet midlet;
    /**
     * Handshake between paint and the loop thread: it is false while paint runs, so run neither
     * updates nor repaints mid-frame.
     */
    private boolean paintDone;
    private SceneManager sceneManager;
    private Display display;
    /**
     * Selects the sleep period in run: 0 uses gameFps, 1 uses battleFps, and any other value uses
     * a fixed 50 ms.
     */
    private int fpsMode;
    private int gameFps;
    private int battleFps;
    private GameState gameState;
    /**
     * Remaining frames of a full-screen flash; paint decrements it, and any value at or below 0
     * draws nothing.
     */
    private int whiteFlashFrames;
    private int blackFlashFrames;
    /**
     * A new key press raises this counter, and run then advances it once per tick until it passes
     * repeatLimit and returns to 0.
     */
    private int keyRepeatCount;
    private int running;
    /**
     * Holds the last key forwarded; another press of the same key is ignored until keyReleased
     * resets this to 0.
     */
    private int lastKey;
    private int repeatLimit;
    private boolean paused;
    public final Font font;
    public LoadingCanvas controller;

    public GameCanvas(final MIDlet midlet) {
        this.fpsMode = 0;
        this.gameFps = 0;
        this.battleFps = 0;
        // MIDP constants for a proportional face, plain style and small size.
        this.font = Font.getFont(64, 0, 8);
        this.whiteFlashFrames = -1;
        this.blackFlashFrames = -1;
        this.running = 0;
        this.repeatLimit = 15;
        this.lastKey = 0;
        this.keyRepeatCount = 0;
        this.paused = false;
        this.gameState = new GameState();
        super.setTitle("");
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
    }

    public final void setWhiteFlashFrames(int frames) {
        this.whiteFlashFrames = frames;
    }

    public final void setFpsMode(final int mode) {
        this.fpsMode = mode;
    }

    public final void resume(final boolean flag) {
        this.paused = false;
    }

    public final void start(final LoadingCanvas cv) {
        this.controller = cv;
        this.showCanvas();
        this.setFullScreenMode(true);
        final ConfigReader config = new ConfigReader();
        try {
            // Frame rates come from the FPS section of /game.ini; an IOException leaves them at 0.
            this.gameFps = Integer.parseInt(config.lookupValue("/game.ini", "FPS", "Game_Fps"));
            this.battleFps = Integer.parseInt(config.lookupValue("/game.ini", "FPS", "Battle_Fps"));
        }
        catch (IOException ex) {}
        this.fpsMode = 0;
        // Must come before the SceneManager is created, since scenes read the font through
        // gameState.canvas.
        this.gameState.canvas = this;
        this.sceneManager = new SceneManager(cv, this.gameState);
        // When initialise fails, no loop thread starts, so the game never updates or repaints.
        if (!this.sceneManager.initialize()) {
            return;
        }
        this.running = 1;
        final Thread thread = new Thread(this);
        // 10 is Thread.MAX_PRIORITY.
        thread.setPriority(10);
        thread.start();
        // Set only after the thread starts; until then paintDone keeps its default false and the
        // loop only sleeps.
        this.paintDone = true;
    }

    public final void showCanvas() {
        this.display.setCurrent(this);
        this.setFullScreenMode(true);
    }

    public final void keyPressed(final int keyCode) {
        int key = keyCode;
        // Negative codes are mapped to game actions, except -7, which is forwarded raw.
        if (keyCode < 0) {
            key = super.getGameAction(keyCode);
        }
        if (keyCode == -7) {
            key = keyCode;
        }
        // Holding a key yields one handleKey call rather than one per device repeat.
        if (key != this.lastKey) {
            this.sceneManager.handleKey(key);
            ++this.keyRepeatCount;
        }
        this.lastKey = key;
    }

    public final void keyReleased(final int keyCode) {
        int key = keyCode;
        if (keyCode < 0) {
            key = super.getGameAction(keyCode);
        }
        this.sceneManager.handleKeyRelease(key);
        // Resetting to 0 lets the next press of any key, including the same one, be forwarded.
        this.lastKey = 0;
    }

    public final void paint(final Graphics g) {
        // A paint can arrive before start creates the scene manager or after run clears it.
        if (this.sceneManager == null) {
            return;
        }
        this.paintDone = false;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 340);
        if (!this.sceneManager.isExitRequested()) {
            this.sceneManager.render(g);
        }
        // The fills come after the scene so they cover it. Black is drawn after white, so black
        // wins when both are set.
        if (this.gameState.fadeWhite) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 240, 340);
        }
        if (this.gameState.fadeBlack) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 340);
        }
        // Each painted frame uses up one count, so a value of 3 gives three white frames.
        if (this.whiteFlashFrames > 0) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 240, 340);
            --this.whiteFlashFrames;
        }
        if (this.blackFlashFrames > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 340);
            --this.blackFlashFrames;
        }
        this.paintDone = true;
    }

    public final void run() {
        while (this.running == 1) {
            // While paused, the loop polls every 100 ms without updating or painting.
            if (this.paused) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {}
            }
            else {
                boolean exitRequested = this.sceneManager.isExitRequested();
                if (exitRequested) {
                    break;
                }
                // If the last paint is still running, this tick skips both update and repaint,
                // keeping one update per painted frame.
                if (this.paintDone) {
                    exitRequested = this.sceneManager.isExitRequested();
                    if (!exitRequested) {
                        if (this.keyRepeatCount > 0) {
                            ++this.keyRepeatCount;
                            if (this.keyRepeatCount > this.repeatLimit) {
                                this.keyRepeatCount = 0;
                            }
                        }
                        this.sceneManager.update(1);
                    }
                    this.repaint();
                }
                int remaining = 50;
                if (this.fpsMode == 0) {
                    // Integer division: a Game_Fps of 20 gives 50 ms, and 30 gives 33 ms.
                    remaining = 1000 / this.gameFps;
                }
                else if (this.fpsMode == 1) {
                    remaining = 1000 / this.battleFps;
                }
                try {
                    Thread.sleep(remaining);
                }
                catch (InterruptedException ex) {}
            }
        }
        // Once an exit request ends the loop, the scene manager is dropped so later paint calls
        // return at once, and then the MIDlet is destroyed.
        this.running = 0;
        if (this.sceneManager != null) {
            this.sceneManager = null;
        }
        this.midlet.notifyDestroyed();
    }
}
