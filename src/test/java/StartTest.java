/*
 * Runs under the Emulator runner, with the splash screen already current when the first test
 * begins; that test reaches the menu and checks the canvas and the static menu and canvas fields,
 * and the other changes a SoundPlayer's volume twice.
 */
import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class StartTest {

    @Test
    public void splashGoesOnToTheCanvasThenThreeLogosToTheMenu() throws Exception {
        Assert.assertTrue(Display.getDisplay(Main.instance).getCurrent() instanceof SplashScreen);
        Play.toMenu(-6);
        Assert.assertTrue(Play.canvas() instanceof GameCanvas);
        Assert.assertEquals(2, GameMenu.musicIndex);
        // The settings: all three logos shown, sound prompt off, a free share of 10.
        Assert.assertEquals(60, GameCanvas.logoPhase);
        Assert.assertFalse(GameMenu.soundOn);
        Assert.assertEquals(10, GameCanvas.openItem.kind);
        Assert.assertEquals(0, GameCanvas.openItem.value);
    }

    @Test
    public void aSoundThatFailsToLoadStillTakesVolumeChanges() throws Exception {
        // The test has no asserts, so it passes as long as neither setVolume call throws.
        SoundPlayer sound = new SoundPlayer("/music", "mpeg", (byte) -1, false, (byte) 0);
        sound.setVolume(60, true);
        sound.setVolume(30, true);
    }
}
