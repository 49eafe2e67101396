/*
 * Checks that hideNotify during play moves to pause state 99 and freezes the player. Fire then
 * restores play and music index 2, and the player moves again.
 */
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class PauseTest {

    @Test
    public void aHideDuringPlayFreezesTheWorldUntilAKeyResumes() throws Exception {
        Play.toMenu(-6);
        Play.press(-5);
        Play.waitForState(3);
        GameWorld world = Play.world();
        Play.canvas().hideNotify();
        Assert.assertEquals(99, GameMenu.state);
        Assert.assertTrue(world.paused);
        // Zeroed so that the later check shows the saved index being restored.
        GameMenu.musicIndex = 0;
        int y = world.player.y;
        Play.frames(10);
        Assert.assertEquals(y, world.player.y);

        Play.press(-5);
        Play.waitForState(3);
        // The music starts again between the state and the world's resume.
        for (int i = 0; i < 300 && world.paused; i++) {
            Play.frames(1);
        }
        Assert.assertFalse(world.paused);
        Assert.assertEquals(2, GameMenu.musicIndex);
        Play.frames(3);
        Assert.assertTrue(y != world.player.y);
    }
}
