import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet inside this JVM in MicroEmulator's headless host, as a 240x320 device, and
 * drives it the way the host does: keys go to the game's canvas, and the game's own state is read
 * back. One MIDlet a JVM: the build forks one JVM for each test class.
 */
abstract class GameHarness {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static BattleGame game;
    /** Every game state seen while waiting, in order, without repeats. */
    static final List<Integer> statesSeen = new ArrayList<Integer>();

    /** Starts the MIDlet in the host; it opens on its splash and then waits at the sound prompt. */
    static void launch() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "BattleGame"});
        waitFor("the MIDlet's frame thread", () -> GameMidlet.gameThread != null);
        game = (BattleGame) GameMidlet.midletInstance;
    }

    /** Collects the messages the host shows, such as its report of a platformRequest address. */
    static List<String> hostMessages() {
        final List<String> messages = new Vector<String>();
        Message.addListener((level, title, text, cause) -> messages.add(text));
        return messages;
    }

    /** Starts the game and answers the sound prompt with the given soft key. */
    static void startGame(int soundKey) {
        launch();
        waitFor("the sound prompt", () -> !game.splashShowing);
        press(soundKey);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
    }

    /** Moves the main menu's cursor to a slot: up and down change the row, right the column. */
    static void select(int slot) {
        while (BattleGame.menuSelection != slot) {
            final int from = BattleGame.menuSelection;
            action(from / 2 != slot / 2 ? Canvas.UP : Canvas.RIGHT);
            waitFor("the menu cursor to move", () -> BattleGame.menuSelection != from);
        }
    }

    /** Presses a direction and waits for the cursor of a menu or a picker to land on a slot. */
    static void expectCursor(int gameAction, int slot) {
        action(gameAction);
        waitFor("the cursor on slot " + slot, () -> BattleGame.menuSelection == slot);
    }

    static boolean musicPlaying(int track) {
        return GameMidlet.currentSoundId == track && game.musicPlayer.getState() == Player.STARTED;
    }

    static void press(int keyCode) {
        GameMidlet.canvas.keyPressed(keyCode);
        GameMidlet.canvas.keyReleased(keyCode);
    }

    /** Presses a game action (Canvas.UP, Canvas.FIRE, ...) through the key the device maps to it. */
    static void action(int gameAction) {
        press(GameMidlet.canvas.getKeyCode(gameAction));
    }

    /** Holds a game action down until the condition holds, then lets it go. */
    static void hold(int gameAction, String what, BooleanSupplier condition) {
        int keyCode = GameMidlet.canvas.getKeyCode(gameAction);
        GameMidlet.canvas.keyPressed(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            GameMidlet.canvas.keyReleased(keyCode);
        }
    }

    /** Waits, generously, for the game to reach a condition; frames are 50 ms on a busy machine. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000L;
        while (!condition.getAsBoolean()) {
            int state = GameMidlet.gameState;
            if (statesSeen.isEmpty() || statesSeen.get(statesSeen.size() - 1) != state) {
                statesSeen.add(state);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in state " + state);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a number of frames to pass, so that the game has seen the last key. */
    static void frames(int count) {
        final int target = GameMidlet.frameTick + count;
        waitFor(count + " frames", () -> GameMidlet.frameTick >= target);
    }

    /** Reads a private field of the game's own classes: the boards, the help scroll, a grid. */
    static Object read(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(String name) {
        return read(BattleGame.class, null, name);
    }

    /** A board's own grid, grid[x][y], for setting up the cells a case starts from. */
    static int[][] grid(GameBoard board) {
        return (int[][]) read(GameBoard.class, board, "grid");
    }

    static GameBoard board(int player) {
        return ((GameBoard[]) field("players"))[player];
    }
}
