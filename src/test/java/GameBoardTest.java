/*
 * Tests GameBoard's step methods one by one on a fresh board. Each case writes cells into the
 * board's own grid array, which is reached through GameHarness.grid, then calls one method and
 * checks the grid, piece arrays and flags it changed. Since grid is the array the board itself
 * uses, writes need no setter. Methods that return true once their phase is done are looped, and
 * some cases count the calls.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The board's rules, case by case. A board draws its pairs through GameMidlet's random generator,
 * which the MIDlet sets up, so the MIDlet is started first and left waiting at its sound prompt.
 */
public class GameBoardTest {
    private GameBoard board;
    /**
     * Indexed grid[x][y] over 6 columns; y 14 is the bottom row, as the gravity and landing cases
     * show.
     */
    private int[][] grid;

    @BeforeClass
    public static void startMidlet() {
        GameHarness.launch();
    }

    @Before
    public void emptyBoard() {
        board = new GameBoard();
        board.resetGame();
        // Fetched after resetGame, so it is the array the board holds once it has been reset.
        grid = GameHarness.grid(board);
    }

    /** Puts a falling pair on the board: half 0 at (x0, y0), half 1 at (x1, y1). */
    private void pair(int x0, int y0, int cell0, int x1, int y1, int cell1) {
        board.pieceX[0] = x0;
        board.pieceY[0] = y0;
        board.pieceX[1] = x1;
        board.pieceY[1] = y1;
        // savedCells is set to the same colours so that rotatePair's boxed-in swap can be checked
        // on both arrays.
        board.currentCells[0] = board.savedCells[0] = cell0;
        board.currentCells[1] = board.savedCells[1] = cell1;
    }

    private int[] bottomRow() {
        int[] row = new int[6];
        for (int x = 0; x < 6; x++) {
            row[x] = grid[x][14];
        }
        return row;
    }

    @Test
    public void resolvePairFallsThenRollsBackUntilTheSettleDelayEndsThenSettles() {
        // Half 1 sits directly above half 0 in column 2; one call moves both down a row and
        // returns false while the pair still falls.
        pair(2, 12, 1, 2, 11, 2);
        assertFalse(board.resolvePair());
        assertEquals(13, board.pieceY[0]);
        assertEquals(12, board.pieceY[1]);

        // Both halves come to rest, but with settleTimer under 3 the cells are taken back.
        assertTrue(board.resolvePair());
        assertEquals(0, grid[2][14]);
        assertEquals(0, grid[2][13]);
        assertFalse(board.landed);
        assertArrayEquals(new int[] {1, 2}, board.currentCells);

        // At 3 the same resting pair is written into the grid, landed is set and both current
        // cells become 20.
        board.settleTimer = 3;
        assertTrue(board.resolvePair());
        assertEquals(1, grid[2][14]);
        assertEquals(2, grid[2][13]);
        assertTrue(board.landed);
        assertArrayEquals(new int[] {20, 20}, board.currentCells);
    }

    @Test
    public void resolvePairSplitsAPairWhenOnlyOneHalfIsHeld() {
        // The 3 under half 0 holds it at row 10, while half 1 in column 3 has room below, so only
        // half 1 drops and splitFlag is raised.
        grid[2][11] = 3;
        board.settleTimer = 3;
        pair(2, 10, 1, 3, 10, 2);
        assertFalse(board.resolvePair());
        assertEquals(10, board.pieceY[0]);
        assertEquals(11, board.pieceY[1]);
        assertTrue(board.splitFlag);
    }

    @Test
    public void rotatePairKicksOffTheWallAndSwapsWhenBoxedIn() {
        // Half 0 is in the last column 5; the turn shifts the pair left, so half 0 ends at x 4 and
        // half 1 at x 5, both on row 5.
        pair(5, 5, 1, 5, 4, 2);
        assertTrue(board.rotatePair(true));
        assertArrayEquals(new int[] {4, 5}, board.pieceX);
        assertArrayEquals(new int[] {5, 5}, board.pieceY);

        emptyBoard();
        grid[1][10] = 3;
        grid[3][10] = 4;
        pair(2, 10, 1, 2, 9, 2);
        // Cells on both sides leave no room to turn, so rotatePair returns false, keeps both
        // positions and swaps the two colours in currentCells and in savedCells.
        assertFalse(board.rotatePair(true));
        assertArrayEquals(new int[] {2, 2}, board.pieceX);
        assertArrayEquals(new int[] {10, 9}, board.pieceY);
        assertArrayEquals(new int[] {2, 1}, board.currentCells);
        assertArrayEquals(new int[] {2, 1}, board.savedCells);
    }

    @Test
    public void detectChainsLeavesGroupsUnderThreeAndScoresGroupsOfThreeOrMore() {
        grid[0][14] = 1;
        grid[1][14] = 1;
        // Two matching cells are too few to clear, so the grid and the score are left unchanged.
        assertFalse(board.detectChains());
        assertEquals(1, grid[0][14]);
        assertEquals(0, board.score);

        grid[2][14] = 1;
        grid[0][13] = 6;
        board.chain = 1;
        // A third 1 completes a row of three; with chain 1 the score becomes computeCost(1, 3),
        // which is 40.
        assertTrue(board.detectChains());
        assertEquals(0, grid[0][14]);
        assertEquals(0, grid[2][14]);
        assertEquals(CostCalculator.computeCost(1, 3), board.score);
        assertEquals(1 + 2048, board.getShadowCell(0, 14));
        // The 5..8 cell beside the group is tagged, and the clear hold turns it back to 1..4.
        assertEquals(6 + 1024, grid[0][13]);
        while (!board.advanceReleasePhase()) {
        }
        // 6 + 1024 ends as 2, that is 6 less 4.
        assertEquals(2, grid[0][13]);

        grid[3][14] = 4;
        grid[4][14] = 4;
        grid[4][13] = 4;
        grid[5][14] = 4;
        board.chain = 2;
        // Four 4s at chain 2 add computeCost(2, 4), 680, to the 40 already held, and queue 6
        // garbage cells.
        assertTrue(board.detectChains());
        assertEquals(40 + 680, board.score);
        assertEquals(6, board.outgoingGarbage);
    }

    @Test
    public void advanceClearPhaseRecoloursEachBombsNeighbours() {
        // Bomb 9 at (2,13): on the first call the 1 on its left and the 3 below it get 256 added,
        // while the 6 on its right does not.
        grid[2][13] = 9;
        grid[1][13] = 1;
        grid[2][14] = 3;
        grid[3][13] = 6;
        assertFalse(board.advanceClearPhase());
        assertEquals(1 + 256, grid[1][13]);
        assertEquals(3 + 256, grid[2][14]);
        int calls = 1;
        while (!board.advanceClearPhase()) {
            calls++;
        }
        // Six calls in all, the first one included, end the phase: the bomb is gone, 1 becomes 5,
        // 3 becomes 7 and the 6 stays.
        assertEquals(6, calls);
        assertEquals(0, grid[2][13]);
        assertEquals(5, grid[1][13]);
        assertEquals(7, grid[2][14]);
        assertEquals(6, grid[3][13]);

        emptyBoard();
        // Bomb 10 tags the 6 on its left with 512, which turns it into 2, and leaves the 1 on its
        // right as it is.
        grid[2][13] = 10;
        grid[1][13] = 6;
        grid[3][13] = 1;
        assertFalse(board.advanceClearPhase());
        assertEquals(6 + 512, grid[1][13]);
        while (!board.advanceClearPhase()) {
        }
        assertEquals(0, grid[2][13]);
        assertEquals(2, grid[1][13]);
        assertEquals(1, grid[3][13]);
        // With no bomb on the board the phase is over at once.
        assertTrue(board.advanceClearPhase());
    }

    @Test
    public void applyGravityClosesOneGapAColumnACallUntilStable() {
        grid[0][10] = 1;
        grid[0][12] = 2;
        // Column 0 has gaps under both cells; the first two calls still move cells and the third
        // finds the column stable.
        assertFalse(board.applyGravity());
        assertFalse(board.applyGravity());
        assertTrue(board.applyGravity());
        assertEquals(1, grid[0][13]);
        assertEquals(2, grid[0][14]);
        assertEquals(0, grid[0][12]);
    }

    @Test
    public void fallingGarbageDropsFromAboveTheBoard() {
        // Stage 0 lays out 6 cells, and adjustPlacements starts them on row -1, above row 0.
        assertEquals(6, board.buildLayout(0, 6));
        board.adjustPlacements(0);
        assertEquals(-1, board.placements[0][1]);
        assertEquals(1, board.layoutRound);
        int calls = 1;
        while (!board.settlePlacements(0)) {
            calls++;
        }
        // Sixteen calls bring the cells down to row 14 in stage 0's pattern, 5,5,5 then 7,7,7.
        assertEquals(16, calls);
        assertArrayEquals(new int[] {5, 5, 5, 7, 7, 7}, bottomRow());
    }

    @Test
    public void risingGarbagePushesTheBoardUpFromBelow() {
        grid[0][14] = 1;
        board.stage = 4;
        // Stage 4 garbage comes in from below: in a single call the 1 is lifted to row 13 and a
        // new bottom row is pushed in under it.
        assertEquals(6, board.buildLayout(4, 6));
        board.adjustPlacements(4);
        assertTrue(board.settlePlacements(4));
        assertEquals(1, grid[0][13]);
        assertArrayEquals(new int[] {6, 7, 8, 5, 6, 7}, bottomRow());
    }

    @Test
    public void chooseTargetFollowsColourThenHeightWhenTheSpawnAreaFills() {
        grid[4][14] = 6;
        board.currentCells[0] = 2;
        board.currentCells[1] = 2;
        // A lone 6 at the foot of column 4 draws a pair of 2s to column 4 with rotation 0.
        board.chooseTarget();
        assertEquals(4, board.targetColumn);
        assertEquals(0, board.targetRotation);

        board.currentCells[0] = 1;
        grid[0][14] = 1;
        grid[1][14] = 2;
        // With half 0 changed to 1, a 1 in column 0 and a 2 in column 1 make column 0 with
        // rotation 1 the pick.
        board.chooseTarget();
        assertEquals(0, board.targetColumn);
        assertEquals(1, board.targetRotation);

        // Filling columns 1 to 3 from row 4 down crowds the spawn area, so the pick moves to
        // column 5 with rotation 0.
        for (int y = 4; y < 15; y++) {
            grid[2][y] = 7;
            grid[1][y] = 7;
            grid[3][y] = 7;
        }
        board.chooseTarget();
        assertEquals(5, board.targetColumn);
        assertEquals(0, board.targetRotation);
    }

    @Test
    public void spawnNextPieceEndsTheGameWhenTheSpawnCellsAreTaken() {
        // The next colours are copied first because the spawn moves them into currentCells; the
        // pair appears in column 2 with half 0 on row 1 and half 1 on row 0.
        int[] next = board.nextCells.clone();
        board.spawnNextPiece();
        assertFalse(board.gameOver);
        assertArrayEquals(next, board.currentCells);
        assertArrayEquals(new int[] {2, 2}, board.pieceX);
        assertArrayEquals(new int[] {1, 0}, board.pieceY);

        // A cell at (2,1), where half 0 spawns, makes the next spawn set gameOver.
        grid[2][1] = 3;
        board.spawnNextPiece();
        assertTrue(board.gameOver);
    }
}
