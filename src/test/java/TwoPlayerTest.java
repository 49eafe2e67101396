/*
 * Plays a two-player game by key presses, one fall per turn, checking that play passes from player
 * 1 to player 2 on a new world, and that the second fall brings dialog state 2 and then state 0.
 */
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class TwoPlayerTest {

    @Test
    public void twoTurnsOnNewWorldsThenTheMenu() throws Exception {
        Play.toMenu(-7);
        Play.press(-2);
        Play.press(-6);
        Play.waitForState(3);
        GameMenu game = GameCanvas.gameState;
        Assert.assertFalse(game.singlePlayer);
        Assert.assertEquals(1, game.currentPlayer);
        GameWorld first = Play.world();

        Play.fall();
        Play.press(53);
        Play.waitForState(3);
        Assert.assertEquals(2, game.currentPlayer);
        Assert.assertNotSame(first, Play.world());
        // The static Sprite.world must be switched as well, not only the world Play returns.
        Assert.assertSame(Play.world(), Sprite.world);

        Play.fall();
        Assert.assertEquals(2, game.dialogState);
        Play.press(53);
        Play.waitForState(0);
    }
}
