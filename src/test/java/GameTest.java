import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Base of the game tests: MicroEmulator's device without its window, records in memory, and the
 * MIDlet XConnection built as the emulator builds it. The canvas's own loop is ended; tests run
 * its ticks one by one.
 */
public abstract class GameTest {

    protected static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        final InputMethod input = new J2SEInputMethod();
        final DeviceDisplay display = new J2SEDeviceDisplay(null);
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return GameTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, GameTest.class.getClassLoader(),
                DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        final RecordStoreManager records = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return records; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return GameTest.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext midlet) { }
            public void destroyMIDletContext(MIDletContext midlet) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        new XConnection();
        canvas = XConnection.mainDisplay;
        // The canvas's own loop is ended, and the quit at its end undone: scripts run only while
        // the canvas is not paused, so the loop could not be held by pausing it.
        GameCanvas.running = false;
        Thread.sleep(200);
        GameCanvas.running = true;
        XConnection.mainDisplay = canvas;
    }

    /** Types a name into the open name form and presses its OK, as a player does. */
    protected static void enterName(String name) {
        XConnection.nameField.setString(name);
        canvas.midlet.commandAction(canvas.midlet.okCommand, null);
    }

    /**
     * Starts a new game and plays its opening scene through: a name in the form, FIRE on each
     * window, until the hero is free to move.
     */
    protected static void newGame() {
        GameCanvas.paused = false;
        GameCanvas.startNewGame();
        tick(1);
        for (int i = 0; i < 500 && (Actor.player.inputLocked || canvas.activeDialog() != null); i++) {
            if (canvas.midlet.nameRequester != null) {
                enterName("hero");
            } else if (canvas.activeDialog() != null) {
                press(javax.microedition.lcdui.Canvas.KEY_NUM5);
            } else {
                tick(1);
            }
        }
    }

    /**
     * Stops every actor on the map but the hero and the doors, so that no random hit or stun
     * holds the hero up.
     */
    protected static void stopAllButDoors() {
        for (int i = 0; i <= GameCanvas.activeCount; i++) {
            Actor a = GameCanvas.activeSprites[i];
            if (a != null && a != Actor.player && a.type != 31) {
                a.setFlag(64, true);
            }
        }
    }

    /**
     * A new game past its opening, moved to the field as its door does (skills are blocked in
     * town).
     */
    protected static Actor newHeroInField() {
        newGame();
        Actor.changeMap(false, false, (short) 0, (short) 1, -1, -1, 0);
        tick(3);
        assertEquals(1, GameCanvas.mapId);
        assertNull(canvas.activeDialog());
        return Actor.player;
    }

    /** True when a message with this text is on the screen. */
    protected static boolean shown(String text) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("messages");
        f.setAccessible(true);
        Vector messages = (Vector) f.get(null);
        for (int i = 0; i < messages.size(); i++) {
            if (text.equals(((Object[]) messages.elementAt(i))[0])) {
                return true;
            }
        }
        return false;
    }

    /** The tip on the screen. */
    protected static String tip() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("tipText");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** How many of an item the bag of c holds. */
    protected static int count(int itemId) {
        int n = 0;
        for (int i = 0; i < c.inventory.size; i++) {
            n += c.inventory.items[i].itemId == itemId ? c.inventory.counts[i] : 0;
        }
        return n;
    }

    /** Runs n ticks of the game loop. */
    protected static void tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    /** Presses a key for one tick and releases it. */
    protected static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        tick(1);
        canvas.keyReleased(keyCode);
        tick(1);
    }
}
