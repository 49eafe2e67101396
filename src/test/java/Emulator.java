import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a test class inside MicroEmulator: starts the MIDlet Main as the emulator does, with an
 * in-memory record store and a 240x320 screen that paints each repaint at once, then loads the
 * test class through the MIDlet's class loader, so that the test sees the game's own classes and
 * the game finds its resources. The last URL given to platformRequest is kept in the system
 * property "platformRequest".
 */
public class Emulator extends BlockJUnit4ClassRunner {

    public Emulator(Class<?> testClass) throws Exception {
        super(start(testClass));
    }

    private static Class<?> start(Class<?> testClass) throws Exception {
        final J2SEMutableImage screen = new J2SEMutableImage(240, 320);
        final DisplayComponent display = new DisplayComponent() {
            public void addDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public void removeDisplayRepaintListener(DisplayRepaintListener l) {
            }

            public MutableImage getDisplayImage() {
                return screen;
            }

            public void repaintRequest(int x, int y, int w, int h) {
                if (MIDletBridge.getMIDletAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null) {
                    ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                            .paintDisplayable(screen.getImage().getGraphics(), x, y, w, h);
                }
            }
        };
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                System.setProperty("platformRequest", url);
                return false;
            }
        };
        File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        File manifest = new File(testClasses.getParentFile(), "classes/META-INF/MANIFEST.MF");
        Common common = new Common(context);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclasspath",
                testClasses.getPath(), "--resizableDevice", "240", "320", "Main", "--propertiesjad",
                manifest.getPath())), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        // The splash becomes current on the emulator's event thread.
        for (int i = 0; i < 200 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // JUnit's own classes, and this runner, stay with the test framework's class loader.
        for (String name : new String[] {"Emulator", "org.junit.Assert", "org.junit.BeforeClass", "org.junit.Test", "org.junit.Test$None",
                "org.junit.runner.RunWith", "org.microemu.MIDletBridge"}) {
            loader.disableClassPreporcessing(name);
        }
        return loader.loadClass(testClass.getName());
    }
}
