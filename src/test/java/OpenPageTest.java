import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class OpenPageTest {

    @Test
    public void theFreeShareEndsAtTheOpenPageWhichStaysUnpaid() throws Exception {
        Play.toMenu(-7);
        GameWorld world = Play.toOpenPage();
        Assert.assertTrue(world.paused);
        Assert.assertTrue(world.score >= 1000);

        Play.press(-6);
        Assert.assertEquals(36, GameMenu.state);
        int y = world.player.y;
        Play.frames(5);
        Assert.assertEquals(y, world.player.y);
        Assert.assertEquals(0, GameCanvas.openItem.value);

        // Back ends the game through the usual game over: its score is a record.
        Play.press(-7);
        Play.waitForState(11);
    }
}
