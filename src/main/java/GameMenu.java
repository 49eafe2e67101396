/*
 * Runs the game's screens as a state machine whose state lives in static fields. update() reduces
 * the held keys to newly pressed bits, acts on them for the current state and moves between
 * states, and paint() draws whatever the same state shows. A finished game hands the record check
 * to a GameUpdater thread, and state 4 waits until that thread sets dialogState. A record leads to
 * name entry in state 11, where the static name-editing methods work on the shared buffer and
 * cursor. In the two-player mode the second game starts from the first one's game over.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's state machine. GameCanvas calls update() and paint() every frame. States: 1 logos, 0
 * main menu, 3 play, 4 game over, 11 record name entry, 21 exit screen, 36 open page, 99 paused.
 * Keys come from the GameCanvas.pressedKeys bits: 0x02 up, 0x04 down, 0x20 fire, 0x40 left soft
 * and 0x80 right soft.
 */
public final class GameMenu {

    /**
     * A value that no case handles makes update and paint do nothing.
     */
    public static int state = 1;
    /**
     * Last frame's key bits, so that a held key acts once.
     */
    public static int keyState;
    public static int lastKey;
    /**
     * Kept equal to name.length() after every edit.
     */
    public static int nameLength;
    /**
     * Brought back when state 99 resumes: the music index and the state to return to.
     */
    public static int savedMusic;
    public static int savedState;
    /**
     * 0 is silent; above 0 the music plays, louder with a higher index.
     */
    public static int musicIndex;
    public static int musicMode;
    public static boolean soundOn;
    public static Image bgImage;
    public static Image[] leftStarImages = new Image[4];
    public static Image[] rightStarImages = new Image[5];

    /**
     * Index 0 starts a one-player game, 1 a two-player game, 2 the exit screen.
     */
    private static final String[] MENU_TEXTS = {"开始游戏", "双人游戏", "退出"};
    /**
     * The letters of each digit key, cycled by repeated presses as on a phone.
     */
    private static final String[] KEY_LETTERS = {" 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};
    /**
     * Holds the name typed in state 11; cursor stays within 0 to name.length().
     */
    private static StringBuffer name = new StringBuffer();
    private static int cursor;
    /**
     * Position within the current digit key's letters, advanced by repeated presses.
     */
    private static int letterIndex;

    public GameWorld world;
    /**
     * Set by GameUpdater after a game: 1 for a record, 2 for a plain game over.
     */
    public int dialogState;
    public boolean singlePlayer = true;
    public int currentPlayer = 1;
    public int screenWidth = GameCanvas.screenWidth;
    private int menuIndex;
    /**
     * Player 1's score, kept for the final two-player panel after player 2's game replaces the
     * world.
     */
    private int firstScore;
    private boolean openFailed;
    private SoundPlayer music;

    public GameMenu() {
        bgImage = Tools.loadImage("/bg.png");
        for (int i = 0; i < leftStarImages.length; i++) {
            leftStarImages[i] = Tools.loadImage("/star_l" + i + ".png");
        }
        for (int i = 0; i < rightStarImages.length; i++) {
            rightStarImages[i] = Tools.loadImage("/star_r" + i + ".png");
        }
        Rules.load();
        // musicIndex starts at 0, so this first call sets volume 0.
        music = new SoundPlayer("/music", SoundPlayer.defaultType, (byte) -1, false, (byte) 0);
        playMusic();
    }

    private void playMusic() {
        // Volume grows by 30 per step: index 2 gives 60.
        music.setVolume(musicIndex * 30, true);
    }

    /**
     * key must be a char from '0' to '9'. For '2' ("abc2") a first press gives 'a' and repeats
     * give 'b', 'c', '2', then 'a' again.
     */
    public static char keyToChar(int key, boolean repeat) {
        String letters = KEY_LETTERS[key - '0'];
        letterIndex = repeat ? (letterIndex + 1) % letters.length() : 0;
        return letters.charAt(letterIndex);
    }

    /**
     * Adds ch at the cursor, or with advance false replaces the char just before it.
     */
    public static void insertChar(char ch, boolean advance) {
        // The replacing form lets a repeated tap swap the letter just typed; at cursor 0 nothing
        // is replaced.
        if (advance) {
            name.insert(cursor++, ch);
        } else if (cursor > 0) {
            name.setCharAt(cursor - 1, ch);
        }
        nameLength = name.length();
    }

    public static void deleteChar() {
        // Works like backspace: the char left of the cursor goes and the cursor steps back onto
        // its place.
        if (cursor > 0) {
            name.deleteCharAt(--cursor);
        }
        nameLength = name.length();
    }

    public static void moveCursorRight() {
        if (cursor < name.length()) {
            cursor++;
        }
    }

    public static void moveCursorLeft() {
        if (cursor > 0) {
            cursor--;
        }
    }

    private void startGame() {
        // Sprite.world must point at the new world before any sprite of it updates.
        world = new GameWorld();
        Sprite.world = world;
        state = 3;
        GameCanvas.resetInput();
    }

    private void gameOver() {
        // Cleared first so that state 4 waits for the GameUpdater thread to set 1 or 2.
        dialogState = 0;
        state = 4;
        GameCanvas.resetInput();
        new Thread(new GameUpdater(this)).start();
    }

    /**
     * After player 1's game player 2 plays; after the last game the menu shows again.
     */
    private void nextTurn() {
        // The else branch covers one-player games and the end of player 2's game.
        if (!singlePlayer && currentPlayer == 1) {
            firstScore = world.score;
            currentPlayer = 2;
            startGame();
        } else {
            state = 0;
            GameCanvas.resetInput();
        }
    }

    public void update() {
        // Keeps only bits that went down since the last frame: fire held for three frames gives
        // 0x20 once, then 0.
        int keys = GameCanvas.pressedKeys & ~keyState;
        keyState = GameCanvas.pressedKeys;

        switch (state) {
            case 1:
                // drawLogo leaves the logos at phase 60.
                if (GameCanvas.logoPhase < 60) {
                    GameCanvas.logoPhase++;
                }
                break;
            case 0:
                if ((keys & 0x02) != 0) {
                    // Adding length - 1 keeps the value non-negative: up from entry 0 gives (0 +
                    // 2) % 3 = 2, wrapping to exit.
                    menuIndex = (menuIndex + MENU_TEXTS.length - 1) % MENU_TEXTS.length;
                } else if ((keys & 0x04) != 0) {
                    menuIndex = (menuIndex + 1) % MENU_TEXTS.length;
                } else if ((keys & 0x60) != 0) {
                    if (menuIndex == 2) {
                        state = 21;
                        GameCanvas.resetInput();
                    } else {
                        singlePlayer = menuIndex == 0;
                        currentPlayer = 1;
                        startGame();
                    }
                }
                break;
            case 3:
                world.update();
                if (world.ended) {
                    gameOver();
                } else if (GameCanvas.openItem.value < 100
                        && world.score >= GameCanvas.openItem.kind * 100) {
                    // The free share is used up: play stops at the open page.
                    world.paused = true;
                    openFailed = false;
                    state = 36;
                    GameCanvas.resetInput();
                }
                break;
            case 4:
                if (dialogState == 1) {
                    // Clears the buffer and cursor so that each record starts with an empty name.
                    name.setLength(0);
                    cursor = 0;
                    nameLength = 0;
                    lastKey = 0;
                    state = 11;
                    GameCanvas.resetInput();
                } else if (dialogState == 2 && keys != 0) {
                    nextTurn();
                }
                break;
            case 11:
                // Only the left soft key confirms: digit 5 sets the fire bit while typing.
                if ((keys & 0x40) != 0) {
                    // Returns to state 4 with dialogState 2, so the next key goes through
                    // nextTurn.
                    Rules.save(name.toString(), world.score);
                    dialogState = 2;
                    state = 4;
                    GameCanvas.resetInput();
                }
                break;
            case 21:
                if ((keys & 0x40) != 0) {
                    try {
                        // If the request fails, the exception is only printed and the exit screen
                        // stays.
                        Main.instance.platformRequest(Main.instance.getAppProperty("MIDlet-Info-URL"));
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if ((keys & 0x80) != 0) {
                    Main.instance.notifyDestroyed();
                }
                break;
            case 36:
                if ((keys & 0x40) != 0) {
                    // Value 100 is written as the single byte of record 1 in the item's store, and
                    // the < 100 test above stops the page from coming back.
                    if (Billing.pay()) {
                        GameCanvas.openItem.value = 100;
                        Rules.writeRecord(GameCanvas.openItem.storeName, new byte[] {100});
                        world.paused = false;
                        state = 3;
                        GameCanvas.resetInput();
                    } else {
                        openFailed = true;
                    }
                } else if ((keys & 0x80) != 0) {
                    // Giving up ends the game through the usual game over and its record check.
                    gameOver();
                }
                break;
            case 99:
                if ((keys & 0x60) != 0) {
                    state = savedState;
                    musicIndex = savedMusic;
                    playMusic();
                    // world is still null when the pause comes before any game was started.
                    if (world != null) {
                        world.paused = false;
                    }
                    GameCanvas.resetInput();
                }
                break;
        }
    }

    /**
     * Covers the whole screen with the text panel and puts the soft key labels in the bottom
     * corners.
     */
    private void drawPanel(Graphics g, String[] lines, String left, String right) {
        int sh = GameCanvas.screenHeight;
        GameCanvas.drawTextPanel(g, 0, 0, screenWidth, sh, null, 0, 0, lines);
        if (left != null) {
            g.drawString(left, 2, sh - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, screenWidth - 2, sh - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void paint(Graphics g) {
        int sw = screenWidth;
        int sh = GameCanvas.screenHeight;
        g.setClip(0, 0, sw, sh);
        g.setFont(GameCanvas.menuFont);

        switch (state) {
            case 1:
                GameCanvas.drawLogo(g);
                break;
            case 0:
                g.drawImage(bgImage, 0, 0, 0);
                for (int i = 0; i < MENU_TEXTS.length; i++) {
                    // Entries sit 30 px apart from 40 above the centre: with a height of 320 they
                    // are at 120, 150 and 180, the selected one in yellow.
                    GameCanvas.drawOutlinedString(g, MENU_TEXTS[i], sw >> 1, (sh >> 1) - 40 + i * 30,
                            i == menuIndex ? 0xFFFF00 : 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
                }
                GameCanvas.drawOutlinedString(g, "最高纪录：" + Rules.bestName + " " + Rules.bestScore,
                        sw >> 1, sh - 40, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                world.render(g);
                break;
            case 4:
                world.render(g);
                // While dialogState is 0 or 1 only the title shows, since the score lines wait for
                // the record check.
                if (dialogState != 2) {
                    drawPanel(g, new String[] {"游戏结束"}, null, null);
                } else if (singlePlayer) {
                    drawPanel(g, new String[] {"游戏结束", "得分：" + world.score, "按任意键继续"}, null, null);
                } else if (currentPlayer == 1) {
                    drawPanel(g, new String[] {"游戏结束", "玩家1：" + world.score, "按任意键继续"}, null, null);
                } else {
                    drawPanel(g, new String[] {"游戏结束", "玩家1：" + firstScore, "玩家2：" + world.score,
                            "按任意键继续"}, null, null);
                }
                break;
            case 11:
                world.render(g);
                drawPanel(g, new String[] {"新纪录！得分：" + world.score, "请输入名字：",
                        new StringBuffer(name.toString()).insert(cursor, '|').toString()}, "确定", "删除");
                break;
            case 21:
                g.setColor(0);
                g.fillRect(0, 0, sw, sh);
                GameCanvas.drawMenuScreen(g, sw, sh, new String[] {GameCanvas.nameText, GameCanvas.versionText});
                break;
            case 36:
                world.render(g);
                drawPanel(g, GameCanvas.openItem.lines, "开通", "返回");
                if (openFailed) {
                    g.drawString("开通失败", sw >> 1, sh - 32, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 99:
                g.setColor(0);
                g.fillRect(0, 0, sw, sh);
                drawPanel(g, new String[] {"暂停"}, "继续", null);
                break;
        }
    }
}
