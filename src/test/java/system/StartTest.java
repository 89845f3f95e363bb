/*
 * Drives the game on a Phone from start-up to the main menu and out. It reads game state through
 * dotted field paths with get, getInt and await, and sends key codes with press. Each test gets a
 * fresh phone from PhoneTest, which is stopped afterwards, and toMenu takes a test straight to the
 * menu. One test instead drives a TextScroller directly against an off-screen image.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.font.BitmapFont;
import app.util.TextScroller;
import gamedata.GameState;

/** Jobs 1-4, 12 (no save) and 15: from the logo to the main menu and out. */
public class StartTest extends PhoneTest {

    @Test
    public void logoLoadsTheFontAndReachesTheMusicPrompt() throws Exception {
        // This is checked at once, before any await, so 1 is the scene id the game starts in.
        assertEquals(1, phone.getInt("gameCanvas.sceneManager.sceneId"));
        // Waits up to 20 seconds for scene 10, and the font and save-name checks below rely on
        // loading having finished by then.
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 10), 20000);
        assertTrue(((byte[]) phone.get("gameCanvas.gameState.font.data")).length > 4);
        assertEquals("SunWuKongSave", phone.get("gameCanvas.gameState.saveGameName"));
    }

    @Test
    public void choosingNoMutesTheMusicAndYesPlaysIt() throws Exception {
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 10), 20000);
        phone.press(53);
        assertEquals(Boolean.FALSE, phone.get("gameCanvas.gameState.music.enabled"));
        // The prompt is answered once per run, so the second answer needs a new phone. The @After
        // then stops this replacement, because it reads the field.
        phone.stop();
        phone = new Phone();
        phone.await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 10), 20000);
        // Here 52 is pressed before the same 53 that muted the music above.
        phone.press(52);
        phone.press(53);
        assertEquals(Boolean.TRUE, phone.get("gameCanvas.gameState.music.enabled"));
        assertEquals("story.mid", phone.get("gameCanvas.gameState.music.trackName"));
    }

    @Test
    public void aStoryPageWithABlankLineIsDrawnToItsEnd() throws Exception {
        GameState game = new GameState();
        game.font = new BitmapFont();
        game.font.load("/font/GameFont.fnt");
        Graphics g = Image.createImage(240, 290).getGraphics();
        TextScroller page = new TextScroller();
        page.setGame(game);
        page.addPage(null, 0, 0, 16777215, 0, "\u5929\n\n\u5730", 100);
        page.start();
        // The loop is capped at 200 frames, so a page that never ends fails the assertion instead
        // of looping forever.
        for (int i = 0; i < 200 && !page.isFinished(); i++) {
            page.render(g);
        }
        assertTrue(page.isFinished());
    }

    @Test
    public void storyPagesEndInTheMenu() throws Exception {
        phone.toMenu();
        assertEquals("menu.mid", phone.get("gameCanvas.gameState.music.trackName"));
    }

    @Test
    public void upAndDownWalkTheMenuSkippingHelp() throws Exception {
        phone.toMenu();
        String index = "gameCanvas.sceneManager.menuScene.selectedIndex";
        // Starting from 7, down goes 8, 10, 11, never reaching 9, and then stays at 11. Up
        // retraces 10, 8, 7 and stays at 7.
        int[] down = {8, 10, 11, 11};
        for (int i = 0; i < down.length; i++) {
            phone.press(56);
            assertEquals(down[i], phone.getInt(index));
        }
        int[] up = {10, 8, 7, 7};
        for (int i = 0; i < up.length; i++) {
            phone.press(50);
            assertEquals(up[i], phone.getInt(index));
        }
    }

    @Test
    public void continueWithoutASaveStaysOnTheMenu() throws Exception {
        phone.toMenu();
        phone.press(56);
        phone.press(53);
        // Nothing is awaited here, so the sleep gives the keys half a second to take effect before
        // the state is read.
        Thread.sleep(500);
        assertEquals(2, phone.getInt("gameCanvas.sceneManager.sceneId"));
        assertEquals(7, phone.getInt("gameCanvas.sceneManager.menuScene.selectedIndex"));
        assertFalse(((Boolean) phone.get("gameCanvas.sceneManager.menuScene.active")).booleanValue());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone.toMenu();
        // Three downs land on 11, the last entry, as the walk above shows.
        phone.press(56);
        phone.press(56);
        phone.press(56);
        phone.press(53);
        // Once running reaches 0, the scene manager is expected to have been released as well.
        phone.await("gameCanvas.running", Integer.valueOf(0), 5000);
        assertTrue(phone.get("gameCanvas.sceneManager") == null);
    }
}
