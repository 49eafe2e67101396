/**
 * When run, sets the menu's dialogState to 1 if Rules.check accepts the world's score, and to 2
 * otherwise.
 */
final class GameUpdater implements Runnable
{
    private final GameMenu game;

    GameUpdater(GameMenu game)
    {
        this.game = game;
    }

    public final void run()
    {
        if (Rules.check(this.game.world.score)) {
            this.game.dialogState = 1;
        } else {
            this.game.dialogState = 2;
        }
    }
}
