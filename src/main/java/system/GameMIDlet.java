/*
 * MIDlet entry point: the first startApp builds the game canvas and its loading screen and starts
 * the game loop. Later calls only bring the existing canvas back to the display. Both paths then
 * clear the canvas pause flag.
 */
package system;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements CommandListener
{
    private LoadingCanvas controller;
    private GameCanvas gameCanvas;

    public void commandAction(final Command c, final Displayable d) {
    }

    public void destroyApp(final boolean unconditional) {
        this.notifyDestroyed();
    }

    public void pauseApp() {
    }

    public void startApp() {
        if (this.gameCanvas == null) {
            this.gameCanvas = new GameCanvas(this);
            this.controller = new LoadingCanvas(this, this.gameCanvas);
            this.gameCanvas.start(this.controller);
        }
        else {
            this.gameCanvas.showCanvas();
        }
        this.gameCanvas.resume(false);
    }
}
