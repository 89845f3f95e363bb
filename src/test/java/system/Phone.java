package system;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless launcher, the way a user starts it, and
 * reads the game's own objects by field path to see where it stands.
 */
public final class Phone {
    public final MIDlet midlet;

    public Phone() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "system.GameMIDlet"});
        this.midlet = MIDletBridge.getCurrentMIDlet();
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
        if (o instanceof Object[]) {
            return ((Object[]) o)[Integer.parseInt(name)];
        }
        if (o instanceof int[]) {
            return Integer.valueOf(((int[]) o)[Integer.parseInt(name)]);
        }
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
        Object owner = dot < 0 ? this.midlet : get(path.substring(0, dot));
        String name = path.substring(dot + 1);
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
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
        Thread.sleep(millis);
        display.keyReleased(key);
        Thread.sleep(120);
    }

    /** Waits until the field at path holds the value, or fails after the timeout. */
    public void await(String path, Object value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Object now = null;
        while (System.currentTimeMillis() < end) {
            now = get(path);
            if (value.equals(now)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " stayed " + now + ", expected " + value);
    }

    /** From the logo to the main menu: music prompt answered with fire, story paged through. */
    public void toMenu() throws InterruptedException {
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 10), 20000);
        press(53);
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 8), 5000);
        while (getInt("gameCanvas.sceneManager.sceneId") == 8) {
            press(53);
        }
        await("gameCanvas.sceneManager.sceneId", Byte.valueOf((byte) 2), 5000);
    }

    public void stop() {
        try {
            MIDletBridge.getMIDletAccess(this.midlet).destroyApp(true);
        }
        catch (Exception e) {
        }
    }
}
