package system;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless launcher, the way a user starts it, and
 * reads the game's own objects by field path to see where it stands.
 */
public final class Phone {
    public final MIDlet midlet;

    public Phone() {
        // getCurrentMIDlet is read right after, so the launcher must have created the MIDlet by
        // the time main returns.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "system.GameMIDlet"});
        this.midlet = MIDletBridge.getCurrentMIDlet();
    }

    public Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Reads a dotted path of fields from the MIDlet, e.g. "gameCanvas.sceneManager.sceneId". */
    public Object get(String path) {
        Object o = this.midlet;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            o = read(o, names[i]);
        }
        return o;
    }

    public int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    public static Object read(Object o, String name) {
        // A path step into an array is its index; int[] elements come back boxed as Integer.
        if (o instanceof Object[]) {
            return ((Object[]) o)[Integer.parseInt(name)];
        }
        if (o instanceof int[]) {
            return Integer.valueOf(((int[]) o)[Integer.parseInt(name)]);
        }
        // getDeclaredField sees only one class's own fields, so superclasses are searched in turn,
        // and private fields are opened.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e) {
            }
            catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(o.getClass() + " has no field " + name);
    }

    /** Sets a field at the end of a dotted path. */
    public void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        // A path without a dot names a field of the MIDlet itself.
        Object owner = dot < 0 ? this.midlet : get(path.substring(0, dot));
        String name = path.substring(dot + 1);
        if (owner instanceof int[]) {
            ((int[]) owner)[Integer.parseInt(name)] = ((Integer) value).intValue();
            return;
        }
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // Field.set needs the field's own wrapper type, e.g. Byte for a byte field.
                f.set(owner, value);
                return;
            }
            catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A key pressed, held a little, and released on the current Canvas. */
    public void press(int key) throws InterruptedException {
        hold(key, 120);
    }

    public void hold(int key, long millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
        display.keyPressed(key);
        // The hold counts from the moment the Canvas has the press, not from when it was queued.
        delivered();
        Thread.sleep(millis);
        display.keyReleased(key);
        // The pause after the release keeps the next press from arriving as part of this one.
        Thread.sleep(120);
    }

    /** Waits until the phone's event thread has handed the keys pressed so far to the Canvas. */
    private void delivered() throws InterruptedException {
        final Object done = new Object();
        // done is locked before callSerially, so the runnable's notify cannot come before wait
        // starts. A timeout returns quietly after 10 s.
        synchronized (done) {
            Display.getDisplay(this.midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(10000);
        }
    }

    /** Waits until the field at path holds the value, or fails after the timeout. */
    public void await(String path, Object value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Object now = null;
        while (System.currentTimeMillis() < end) {
            now = get(path);
            // equals is type-strict: a Byte never equals an Integer, so pass the field's own
            // wrapper.
            if (value.equals(now)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " stayed " + now + ", expected " + value);
    }

    /** From the logo to the main menu: music prompt answered with fire, story paged through. */
    public void toMenu() throws InterruptedException {
        // Scene 10 is the music prompt. Fire takes its default; the story pages (scene 8) are
        // fired through to the menu (scene 2).
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 10), 20000);
        press(53);
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 8), 5000);
        while (getInt("gameCanvas.sceneManager.sceneId") == 8) {
            press(53);
        }
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 2), 5000);
    }

    /** The map game (app.shop.GameCanvas) field path prefix. */
    public static final String MAP = "gameCanvas.sceneManager.gameScene.";

    public Object map(String field) {
        return get(MAP + field);
    }

    public int mapInt(String field) {
        return getInt(MAP + field);
    }

    /** From the main menu's new-game entry through the chapter's opening script. */
    public void newGame() throws InterruptedException {
        toMenu();
        // Fire on the menu's first entry, new game.
        press(53);
        startMap();
        fireUntilIdle();
    }

    /** Waits out the loading screen of a map; then one key, for the release the loading screen took. */
    public void startMap() throws InterruptedException {
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 4), 10000);
        Thread.sleep(200);
        await("gameCanvas.controller.animating", Boolean.FALSE, 20000);
        press(48);
    }

    /** Waits until the map game has done with the key it holds. */
    private void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // -1000 means no key is pending; after 5 s this returns anyway and leaves the failure to
        // the caller's checks.
        while (mapInt("pendingKey") != -1000 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /**
     * Presses a map key until the map has counted it. The map drops a press that comes while
     * it handles the held key of a frame (it counts only the release); a player presses again.
     */
    private DisplayAccess pressOnMap(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
        // A change in keyHeldCount shows the press was counted; otherwise it is released and tried
        // again, up to 10 times.
        for (int i = 0; i < 10; i++) {
            int held = mapInt("keyHeldCount");
            display.keyPressed(key);
            delivered();
            if (mapInt("keyHeldCount") != held) {
                break;
            }
            display.keyReleased(key);
            delivered();
        }
        return display;
    }

    /** Fire on the map, held until the game has taken it. */
    public void fire() throws InterruptedException {
        idle();
        DisplayAccess display = pressOnMap(53);
        long end = System.currentTimeMillis() + 1000;
        // Waits up to 1 s for the map to take fire (pendingKey 8), then up to 5 s for it to
        // finish, before releasing.
        while (mapInt("pendingKey") != 8 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        end = System.currentTimeMillis() + 5000;
        while (mapInt("pendingKey") == 8 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        display.keyReleased(53);
        Thread.sleep(150);
    }

    /** Steps the given times with the key, each of them taken. */
    public void walk(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            if (!walk(key)) {
                throw new AssertionError("step " + i + " of key " + key + " is blocked");
            }
        }
    }

    /** Fires until the running map script has ended. */
    public void fireUntilIdle() throws InterruptedException {
        while (mapInt("activeScript") >= 0) {
            fire();
        }
    }

    /** From the start (3,4) to (4,3), facing the elder at (5,3), and through his talk. */
    public void talkToTheElder() throws InterruptedException {
        walk(50, 1);
        walk(54, 1);
        fire();
        fireUntilIdle();
    }

    /** One step on the map (turning first where needed); false when the way is blocked. */
    public boolean walk(int key) throws InterruptedException {
        idle();
        int x = mapInt("playerX");
        int y = mapInt("playerY");
        DisplayAccess display = pressOnMap(key);
        long end = System.currentTimeMillis() + 1000;
        // A step is taken when x or y changes within 1 s.
        while (x == mapInt("playerX") && y == mapInt("playerY") && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        display.keyReleased(key);
        Thread.sleep(150);
        return x != mapInt("playerX") || y != mapInt("playerY");
    }

    /** Ends the MIDlet and starts it again on the same phone, whose record stores stay. */
    public Phone restart() {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    public void stop() {
        try {
            // Failures while ending are ignored so the teardown goes on.
            MIDletBridge.getMIDletAccess(this.midlet).destroyApp(true);
        }
        catch (Exception e) {
        }
    }
}
