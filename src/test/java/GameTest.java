import java.io.InputStream;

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
 * MIDlet XConnection built as the emulator builds it. The canvas's own loop is paused; tests run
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
        GameCanvas.paused = true;
        Thread.sleep(200);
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
