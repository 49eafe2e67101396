/*
 * Plays a one-player game that ends at once with score 0. A second game then climbs a ladder of
 * boards past 300, matching distance, and sets a record named with multi-tap keys.
 */
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class OnePlayerTest {

    @Test
    public void aGameClimbsScoresAndEndsThenARecordTakesAName() throws Exception {
        Play.toMenu(-7);
        Play.press(-5);
        Play.waitForState(3);
        Assert.assertTrue(GameCanvas.gameState.singlePlayer);
        GameWorld world = Play.world();
        Assert.assertSame(world, Sprite.world);

        // No board: the player falls at once, scores 0 and gets the game-over panel.
        Play.fall();
        Assert.assertEquals(2, GameCanvas.gameState.dialogState);
        // Digit 5 carries the fire bit; any newly pressed key continues.
        Play.press(53);
        Play.waitForState(0);

        Play.press(-5);
        Play.waitForState(3);
        world = Play.world();
        Play.ladder(900);
        for (int i = 0; i < 300 && world.score <= 300; i++) {
            Play.frames(1);
        }
        Assert.assertTrue(world.score > 300);
        Assert.assertEquals(world.distance, world.score);
        Play.fall();
        Play.waitForState(11);

        // Multi-tap: 2 2 gives b, 3 gives d; right soft deletes, left and right arrows move.
        int[] keys = {50, 50, 51, 51, 51, -7, 52, -3, 57, -4, 54};
        for (int i = 0; i < keys.length; i++) {
            Play.press(keys[i]);
        }
        Play.press(-6);
        Play.waitForState(4);
        Assert.assertEquals("bwgm", Rules.bestName);
        Assert.assertEquals(world.score, Rules.bestScore);
        Play.press(-5);
        Play.waitForState(0);
    }
}
