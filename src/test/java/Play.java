import javax.microedition.lcdui.Display;

import org.junit.Assert;

/**
 * Drives the game as a player would: keys go through GameCanvas.keyPressed and keyReleased, and
 * time passes in the game's own loop, 50 ms a frame.
 */
class Play {

    private static int heldState;

    static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(Main.instance).getCurrent();
    }

    static GameWorld world() {
        return GameCanvas.gameState.world;
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(50L * n);
    }

    /**
     * Presses and releases a key, holding it for three frames.
     */
    static void press(int keyCode) throws InterruptedException {
        GameCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        frames(3);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    static void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 300 && GameMenu.state != state; i++) {
            frames(1);
        }
        Assert.assertEquals(state, GameMenu.state);
    }

    /**
     * From the start of the MIDlet: the splash, its sound prompt answered with a soft key, the
     * logos, then the menu.
     */
    static void toMenu(int softKey) throws InterruptedException {
        SplashScreen splash = Main.canvas;
        for (int i = 0; i < 100 && GameCanvas.gameState == null; i++) {
            splash.keyPressed(softKey);
            frames(5);
        }
        waitForState(0);
    }

    /**
     * Holds the game loop in a state that does nothing, so that the test can change the world
     * between two frames; go() lets it run on.
     */
    static void hold() throws InterruptedException {
        heldState = GameMenu.state;
        GameMenu.state = -1;
        frames(2);
    }

    static void go() {
        GameMenu.state = heldState;
    }

    /**
     * Boards every 100 units above the player up to top, so that it climbs by itself.
     */
    static void ladder(int top) throws InterruptedException {
        hold();
        for (int y = 100; y <= top; y += 100) {
            world().platforms.add(new Sprite((byte) 0, world().player.x - 10, y, (byte) 0));
        }
        go();
    }

    /**
     * From the menu, a game that climbs past the free share and stops at the open page.
     */
    static GameWorld toOpenPage() throws InterruptedException {
        press(-5);
        waitForState(3);
        GameWorld world = world();
        ladder(2000);
        waitForState(36);
        return world;
    }

    /**
     * Takes every board away, so that the player falls and the game ends; then waits until
     * GameUpdater has set the game-over panel's dialogState.
     */
    static void fall() throws InterruptedException {
        hold();
        world().platforms = new ObjectList();
        go();
        waitForState(4);
        for (int i = 0; i < 300 && GameCanvas.gameState.dialogState == 0; i++) {
            frames(1);
        }
    }
}
