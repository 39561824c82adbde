import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Set-up, play, pause, game over and the music through them; each case starts a match from the
 * menu and goes back to it.
 */
public class MatchTest extends GameHarness {
    @BeforeClass
    public static void start() {
        startGame(LEFT_SOFT);
    }

    /**
     * Your character 1, the opponent's stage 13, the opponent's character 0, your stage 2. While
     * a stage is picked, each frame draws as state 12 with the character's index in menuSelection
     * before it restores both, so the waits here ask for values that those passing ones never take.
     */
    private static void startMatch() {
        select(0);
        action(Canvas.FIRE);
        waitFor("your character", () -> GameMidlet.gameState == 12);
        waitFor("the selection music", () -> musicPlaying(1));
        expectCursor(Canvas.DOWN, 1);
        action(Canvas.FIRE);
        waitFor("the opponent's stage", () -> GameMidlet.gameState == 14);
        expectCursor(Canvas.LEFT, 13);
        action(Canvas.FIRE);
        waitFor("the opponent's character", () -> GameMidlet.gameState == 12 && board(1).stage != -1);
        action(Canvas.FIRE);
        waitFor("your stage", () -> GameMidlet.gameState == 14 && board(1).character != -1);
        expectCursor(Canvas.RIGHT, 1);
        expectCursor(Canvas.RIGHT, 2);
        press(LEFT_SOFT);
        waitFor("the match", () -> GameMidlet.gameState == 16);
    }

    private static void waitForPlay() {
        waitFor("the first pair", () -> (Integer) field("playerOneStep") == 8);
        waitFor("the match music", () -> musicPlaying(4));
    }

    private static boolean hasCells(GameBoard board) {
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 15; y++) {
                if (board.getCell(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pause() {
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> GameMidlet.pauseMenuFlag);
    }

    /** Picks the second item, "main menu", of the pause menu or the retry screen. */
    private static void toMainMenu() {
        expectCursor(Canvas.DOWN, 1);
        action(Canvas.FIRE);
        waitFor("the main menu", () -> GameMidlet.gameState == 4);
    }

    @Test
    public void setUpPicksCharactersAndStagesThenOpensWithTheirBoardArt() {
        startMatch();
        assertEquals(1, board(0).character);
        assertEquals(13, board(1).stage);
        assertEquals(0, board(1).character);
        assertEquals(2, board(0).stage);
        Image[] art = (Image[]) field("characterImages");
        waitFor("each character's board art", () -> art[0] != null && art[3] != null);
        pause();
        toMainMenu();
    }

    @Test
    public void pairsFallMoveTurnAndDropWhileTheComputerPlaysAndTheDropSpeedsUp() {
        startMatch();
        assertEquals(0, (int) (Integer) field("playerOneStep"));
        waitForPlay();
        assertTrue((Long) field("elapsedMillis") >= 3000L);
        final GameBoard you = board(0);
        assertEquals(2, you.pieceX[0]);
        action(Canvas.LEFT);
        waitFor("the pair to move left", () -> you.pieceX[0] == 1 && you.pieceX[1] == 1);
        action(Canvas.RIGHT);
        waitFor("the pair to move right", () -> you.pieceX[0] == 2 && you.pieceX[1] == 2);
        action(Canvas.FIRE);
        waitFor("the pair to turn", () -> you.pieceX[1] == 3 && you.pieceY[1] == you.pieceY[0]);
        hold(Canvas.DOWN, "the pair to land", () -> hasCells(you));
        waitFor("the computer's pairs", () -> hasCells(board(1)));

        // Garbage the computer owes you lands in your stage's pattern: stage 2 fills column 0 with 8s.
        board(1).outgoingGarbage = 6;
        hold(Canvas.DOWN, "the garbage", () -> board(1).outgoingGarbage == 0 && you.getCell(0, 9) == 8);
        assertEquals(8, you.getCell(0, 14));

        GameMidlet.speedUpTime = 0L;
        waitFor("a faster drop", () -> you.dropInterval == 14);

        // A cell tagged by a bomb (1 + 256) is drawn from its colour's sprite sheet, at the foot
        // of the board as anywhere else.
        grid(you)[0][14] = 257;
        frames(2);
        assertEquals(pixel(GameMidlet.spriteSheetC[0], 0, 0), pixel((Image) field("backBuffer"), 8, 224));
        pause();
        toMainMenu();
    }

    @Test
    public void pauseFreezesTheMatchUntilResumedAndTheHostCanPauseIt() {
        startMatch();
        waitForPlay();
        pause();
        waitFor("the music to stop", () -> game.musicPlayer.getState() != Player.STARTED);
        int row = board(0).pieceY[0];
        frames(40);
        assertEquals(row, board(0).pieceY[0]);

        press(RIGHT_SOFT);
        waitFor("play to resume", () -> !GameMidlet.pauseMenuFlag && musicPlaying(4));
        waitFor("the pair to fall", () -> board(0).pieceY[0] != row);

        // The drop still speeds up after a pause, once the play time left before it has passed.
        int interval = board(0).dropInterval;
        GameMidlet.speedUpTime = (Long) field("elapsedMillis") + 3000L;
        pause();
        press(RIGHT_SOFT);
        waitFor("a faster drop after the pause", () -> board(0).dropInterval == interval - 1);

        MIDletBridge.getMIDletAccess(game).pauseApp();
        waitFor("the pause menu", () -> GameMidlet.pauseMenuFlag);
        toMainMenu();
    }

    /** Blocks are read whole from a resource stream that hands over fewer bytes a call. */
    @Test
    public void artBlocksAreReadWholeFromAStreamThatGivesAByteACall() throws Exception {
        byte[] blocks = {3, 0, 'a', 'b', 'c', 2, 0, 'd', 'e'};
        java.lang.reflect.Field stream = GameMidlet.class.getDeclaredField("resourceStream");
        stream.setAccessible(true);
        stream.set(null, new FilterInputStream(new ByteArrayInputStream(blocks)) {
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 1));
            }

            public long skip(long count) throws IOException {
                return super.skip(Math.min(count, 1));
            }
        });
        java.lang.reflect.Field open = GameMidlet.class.getDeclaredField("resourceOpen");
        open.setAccessible(true);
        open.set(null, true);
        assertTrue(GameMidlet.skipBlocks(1));
        assertEquals("de", new String(GameMidlet.readBlock(), "US-ASCII"));
    }

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    @Test
    public void aBoardThatCannotTakeAPairLosesThenRetryAndAWinLeadToTheMenu() {
        startMatch();
        waitForPlay();
        hold(Canvas.DOWN, "your board to fill up", () -> GameMidlet.gameState != 16);
        assertEquals(17, GameMidlet.gameState);
        assertTrue(board(0).gameOver);
        assertFalse(board(1).gameOver);
        waitFor("the lose music", () -> musicPlaying(3));
        waitFor("the board to break apart", () -> ((int[][]) field("cellOffsets"))[90 - 6][1] != 0);
        waitFor("the retry screen", () -> GameMidlet.gameState == 19);
        // The down press that filled the board is still latched and may move the retry cursor.
        frames(2);
        if (BattleGame.menuSelection != 0) {
            expectCursor(Canvas.UP, 0);
        }
        action(Canvas.FIRE);
        waitFor("the same match again", () -> GameMidlet.gameState == 16);
        assertFalse(hasCells(board(0)));
        waitForPlay();
        grid(board(1))[2][1] = 5;
        waitFor("the computer to lose", () -> GameMidlet.gameState == 17);
        assertTrue(board(1).gameOver);
        waitFor("the win music", () -> musicPlaying(2));
        assertTrue((Integer) field("score") > 0);
        waitFor("the retry screen", () -> GameMidlet.gameState == 19);
        toMainMenu();
    }

    @Test
    public void tracksPlayLoopAndStopThroughTheMediaPlayer() {
        waitFor("the menu music", () -> musicPlaying(0));
        waitFor("the menu music to end, as it does not loop",
                () -> game.musicPlayer.getState() == Player.CLOSED);
        startMatch();
        waitForPlay();
        waitFor("the match music to near its end", () -> game.musicPlayer.getMediaTime() > 2000000L);
        waitFor("the match music to loop", () -> musicPlaying(4) && game.musicPlayer.getMediaTime() < 1000000L);

        // A crowded board: rows 5 to 14 of cells that never group.
        int[][] cells = grid(board(0));
        for (int x = 0; x < 6; x++) {
            for (int y = 5; y < 15; y++) {
                cells[x][y] = 5 + (x + y) % 4;
            }
        }
        hold(Canvas.DOWN, "the crowded music", () -> musicPlaying(5));
        pause();
        waitFor("the music to stop", () -> game.musicPlayer.getState() != Player.STARTED);
        toMainMenu();
    }
}
