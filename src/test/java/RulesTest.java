/*
 * Tests the game's rules one by one with the loop idle. They cover key bits, text wrapping, body
 * boxes, board generation and landing. They also cover springs and items, deaths, bullets, camera
 * scoring, and the record check and name limit. Each test builds its own world and steps the
 * player or bullet by hand.
 */
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules under the jobs, with the game loop held idle so that each test steps the world itself.
 */
@RunWith(Emulator.class)
public class RulesTest {

    /**
     * Shared by the tests and rebuilt by emptyWorld.
     */
    private static GameWorld world;
    private static Player2 player;

    @BeforeClass
    public static void start() throws Exception {
        Play.toMenu(-7);
        // No case matches -1, so frames do nothing; the two-frame wait lets a frame already under
        // way finish.
        GameMenu.state = -1;
        Play.frames(2);
    }

    /**
     * A world with no boards and no monsters, the player at (110, 300) and no key held.
     */
    private static void emptyWorld() {
        world = new GameWorld();
        Sprite.world = world;
        world.platforms = new ObjectList();
        world.enemies = new ObjectList();
        player = world.player;
        player.x = 110;
        player.y = 300;
        GameCanvas.pressedKeys = 0;
    }

    @Test
    public void keysMapToTheirBits() throws Exception {
        // Pairs each code with its bit: the soft keys, fire from both -5 and digit 5, and each
        // direction from its arrow and its digit.
        int[] codes = {-6, -7, -5, 53, -1, 50, -2, 56, -3, 52, -4, 54};
        int[] bits = {0x40, 0x80, 0x20, 0x20, 0x02, 0x02, 0x04, 0x04, 0x08, 0x08, 0x10, 0x10};
        GameCanvas canvas = Play.canvas();
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            Assert.assertEquals("key " + codes[i], bits[i], GameCanvas.pressedKeys);
            canvas.keyReleased(codes[i]);
            Assert.assertEquals(0, GameCanvas.pressedKeys);
        }
    }

    @Test
    public void textWrapsAtTheDelimiterAndTheWidth() {
        // 'n' is the delimiter here: two in a row give an empty line, and the final one opens no
        // further line.
        String[] lines = GameCanvas.wrapText("abcndenn", 1000, GameCanvas.menuFont, 'n');
        Assert.assertArrayEquals(new String[] {"abc", "de", ""}, lines);
        int w = GameCanvas.menuFont.charWidth('W');
        // A width of exactly three 'W's holds three per line, so seven become 3, 3 and 1.
        lines = GameCanvas.wrapText("WWWWWWW", 3 * w, GameCanvas.menuFont, 'n');
        Assert.assertArrayEquals(new String[] {"WWW", "WWW", "W"}, lines);
        Assert.assertEquals(0, GameCanvas.wrapText("", 10, GameCanvas.menuFont, 'n').length);
    }

    @Test
    public void animationDataGivesTheBodyBoxes() {
        emptyWorld();
        // Mirrored (draw mode 2): 20 wide to the left of x, 32 tall above y.
        Assert.assertEquals(-20, player.getFrameValue(0));
        Assert.assertEquals(0, player.getFrameValue(2));
        Assert.assertEquals(-32, player.getFrameValue(1));
        player.setDrawMode(1);
        Assert.assertEquals(0, player.getFrameValue(0));
        Assert.assertEquals(20, player.getFrameValue(2));
        Sprite monster = new Sprite((byte) 5, 100, 100);
        // Kind 5's box starts 30 left of and 30 above its position.
        Assert.assertEquals(-30, monster.getFrameValue(0));
        Assert.assertEquals(-30, monster.getFrameValue(1));
    }

    @Test
    public void boardsAreReachableAndOfKnownKinds() {
        world = new GameWorld();
        Sprite.world = world;
        // The first world has one board per 14 px row: 22 on a screen 320 high.
        int rows = GameCanvas.screenHeight / 14;
        Assert.assertEquals(rows, world.platforms.size());
        // A far jump in distance makes spawnPlatforms fill a long stretch above.
        world.distance = 30000;
        world.spawnPlatforms();
        int lastY = 0;
        int topY = 0;
        for (int i = 0; i < world.platforms.size(); i++) {
            Sprite board = (Sprite) world.platforms.get(i);
            topY = Math.max(topY, board.y);
            // Each board's x leaves at least 48 px to the right screen edge.
            Assert.assertTrue(board.x >= 0 && board.x <= GameCanvas.screenWidth - 48);
            Assert.assertTrue(board.kind >= 0 && board.kind <= 4);
            // The first screen's rows have no cap on the gap; the boards that follow do.
            Assert.assertTrue(i < rows || board.y - lastY <= 98);
            // Gaps are measured between boards that are not kind 1.
            if (board.kind != 1) {
                lastY = board.y;
            }
        }
        // Rows are added until one of any kind, type 1 too, lies 50 above the top of the screen.
        Assert.assertTrue(topY >= 30000 + GameCanvas.screenHeight + 50);
    }

    @Test
    public void aFallingPlayerLandsOnABoardAndBouncesUp() {
        emptyWorld();
        Sprite board = new Sprite((byte) 0, 100, 280, (byte) 0);
        world.platforms.add(board);
        // Falling at 20 from 300 onto the board at 280 leaves the player at 292, moving up at 23.
        player.speedY = -20;
        player.update();
        Assert.assertEquals(292, player.y);
        Assert.assertEquals(23, player.speedY);
    }

    @Test
    public void springsLaunchAndStompItemsAreTaken() {
        emptyWorld();
        Sprite board = new Sprite((byte) 0, 100, 280, (byte) 0);
        Sprite spring = new Sprite((byte) 0, board, 0, 0);
        world.enemies.add(spring);
        player.x = spring.x + 10;
        player.y = spring.y + spring.height + 5;
        player.speedY = -10;
        player.update();
        Assert.assertSame(GameWorld.springImage, spring.image);
        // A spring swaps its image and launches at 38; it stays in the list.
        Assert.assertEquals(38, player.speedY);
        Assert.assertEquals(1, world.enemies.size());

        Sprite item = new Sprite((byte) 2, board, 0, 0);
        world.enemies.add(item);
        player.x = item.x + 10;
        // Touching a kind 2 item hides the player, gives 25, and removes the item.
        player.y = item.y;
        player.update();
        Assert.assertFalse(player.visible);
        Assert.assertEquals(25, player.speedY);
        Assert.assertEquals(1, world.enemies.size());
    }

    @Test
    public void aMonsterKillsThePlayerAndTheCameraEndsTheGame() {
        emptyWorld();
        // Placed so that its box overlaps the player's box at (110, 300).
        world.enemies.add(new Sprite((byte) 4, 130, 290));
        player.update();
        Assert.assertTrue(player.dead);
        // After death the player keeps updating until, within 60 steps, the world ends.
        for (int i = 0; i < 60 && !world.ended; i++) {
            player.update();
        }
        Assert.assertTrue(world.ended);
    }

    @Test
    public void aBulletDestroysAMonsterButNotKindThree() {
        emptyWorld();
        GameCanvas.pressedKeys = 0x20;
        // The update uses up the fire bit and adds one bullet.
        player.update();
        Assert.assertEquals(0, GameCanvas.pressedKeys & 0x20);
        Player2 bullet = (Player2) world.bullets.get(0);
        // Placed where the bullet moves next, so the next update checks it.
        Sprite armoured = new Sprite((byte) 3, bullet.x + bullet.speedX, bullet.y - 5);
        world.enemies.add(armoured);
        bullet.update();
        Assert.assertEquals(1, world.enemies.size());
        Sprite monster = new Sprite((byte) 0, bullet.x + bullet.speedX, bullet.y - 5);
        world.enemies.add(monster);
        // Kind 0 is destroyed, and the bullet is removed with it.
        bullet.update();
        Assert.assertEquals(1, world.enemies.size());
        Assert.assertSame(armoured, world.enemies.get(0));
        Assert.assertEquals(0, world.bullets.size());
    }

    @Test
    public void theCameraFollowsTheRiseAndScoresItAndABelowScreenPlayerDies() {
        emptyWorld();
        // Above the highest board the first screen can hold, so new boards must follow.
        player.y = 700;
        player.speedY = 10;
        player.update();
        // Distance is the player's new height, 708, less half the screen: 548 on a screen 320
        // high. Score follows it.
        Assert.assertEquals(708 - GameCanvas.screenHeight / 2, world.distance);
        Assert.assertEquals(world.distance, world.score);
        Assert.assertTrue(world.platforms.size() > 0);
        // Even a spring's launch leaves it below the bottom edge from here.
        player.y = world.distance - 100;
        player.speedY = 5;
        player.update();
        Assert.assertTrue(player.dead);
    }

    @Test
    public void aNameHoldsTenCharsAndARecordMustBeatTheKeptScore() throws Exception {
        emptyWorld();
        GameMenu game = GameCanvas.gameState;
        game.world = world;
        world.score = 700;
        Rules.save("abc", 500);
        // Kept best is 500: 700 beats it and gives 1, while an equal 500 does not and gives 2.
        new GameUpdater(game).run();
        Assert.assertEquals(1, game.dialogState);
        world.score = 500;
        new GameUpdater(game).run();
        Assert.assertEquals(2, game.dialogState);
        Rules.bestScore = 0;
        // check reloads the store, so the zeroed field comes back as 500.
        Assert.assertFalse(Rules.check(500));
        Assert.assertEquals(500, Rules.bestScore);

        world.score = 700;
        game.dialogState = 1;
        // State 4 with dialogState 1 opens name entry.
        GameMenu.state = 4;
        Play.waitForState(11);
        // Alternating 2 and 3 makes each press a new key: ten of them fill the name, and the
        // eleventh is dropped.
        for (int i = 0; i < 12; i++) {
            Play.press(50 + i % 2);
        }
        // The twelfth key repeats the last one that counted, so it cycles the last char.
        Play.press(-6);
        Play.waitForState(4);
        Assert.assertEquals("adadadadae", Rules.bestName);
        Assert.assertEquals(700, Rules.bestScore);
        // Idles the loop again for the tests that follow.
        GameMenu.state = -1;
    }
}
