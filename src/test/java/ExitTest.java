/*
 * Checks the exit screen: up wraps the menu to its exit entry, and fire opens it. There the left
 * soft key sends the info URL to platformRequest, and the right soft key destroys the MIDlet.
 */
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Emulator.class)
public class ExitTest {

    @Test
    public void exitScreenVisitsTheInfoUrlAndEndsTheMidlet() throws Exception {
        Play.toMenu(-7);
        Play.press(-1);
        Play.press(-5);
        Play.waitForState(21);
        Play.press(-6);
        Assert.assertEquals("http://localhost/", System.getProperty("platformRequest"));
        Assert.assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        Play.press(-7);
        Assert.assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet());
    }
}
