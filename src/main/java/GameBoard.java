class GameBoard {
  /**
   * Static, so every GameBoard reads the same 32 pairs; each constructor allocates a new array and
   * refills it, which replaces the sequence for all boards. Each entry is [first half, second
   * half].
   */
  private static int[][] pieceSequence;
  /**
   * Index of the pair spawnNextPiece copies into nextCells; it wraps from 31 to 0, and resetGame
   * sets it back to 0.
   */
  private int sequenceIndex;
  /**
   * Write position of generatePieceEntry, also static; it starts at 10 and wraps at 32, so a full
   * fillSequence pass of 32 writes ends on the slot it started from.
   */
  private static int sequenceSlot = 10;
  /**
   * Board cells indexed [column 0..5][row 0..14] with row 0 at the top: pairs spawn at rows 0 and
   * 1 and gravity moves blocks toward row 14; 0 is an empty cell.
   */
  private int[][] grid;
  /**
   * Copy of grid taken by detectChains in which matched cells carry +2048 until tickFlash resets
   * them to -128; clearGrid also fills it with -128.
   */
  private int[][] shadowGrid;
  /**
   * Advanced by 2 on each tickFlash call and reset to 0 when it reaches 12.
   */
  public int flashTimer;
  public boolean releaseDone;
  public boolean flashDone;
  /**
   * Flood-fill bookkeeping for detectChains, rebuilt on every call.
   */
  private boolean[][] visited;
  public boolean gameOver;
  /**
   * pieceX[0], pieceY[0] is the pivot half that rotatePair turns around; index 1 is the second
   * half. resetGame sets both coordinates to -128.
   */
  public int[] pieceX;
  public int[] pieceY;
  /**
   * Values of the falling halves; a half becomes 20 once resolvePair has written it into grid.
   * movePiece stops shifting a 20 half, and rotatePair refuses to turn once the second half is 20.
   */
  public int[] currentCells;
  /**
   * The halves' values as spawned, or as swapped by rotatePair; resolvePair restores currentCells
   * from them while the settle delay is running.
   */
  public int[] savedCells;
  /**
   * Pair shown as coming next; spawnNextPiece promotes it to currentCells and refills it from
   * pieceSequence.
   */
  public int[] nextCells;
  /**
   * Where half 1 sits around the pivot: 0 above, 1 right, 2 below, 3 left. spawnNextPiece resets
   * it to 0.
   */
  private int rotation;
  public int chain;
  public int score;
  public int outgoingGarbage;
  /**
   * Reset and recounted by each detectChains call: the number of cells holding a value from 1 to
   * 8.
   */
  public int cellCount;
  public int combo;
  public int character;
  public int stage;
  public int layoutPattern;
  /**
   * Running size of the group detectChains is labelling; floodFill adds one per cell it claims,
   * and detectChains sets it back to 0 after each group.
   */
  public int groupSize;
  /**
   * Queued [column, row] targets from the layout builders; clearPlacements fills every slot with
   * 143, a row value far outside the board.
   */
  public int[][] placements;
  /**
   * Value to write for the placements entry with the same index; -1 means nothing is pending in
   * that slot.
   */
  public int[] slotValues;
  /**
   * Selects which columns and rows a layout builder covers; adjustPlacements advances it up to 3,
   * and some builders force it to 0 or 3.
   */
  public int layoutRound;
  /**
   * Per column, the lowest empty row found scanning up from row 14, or -1 when the column has no
   * empty cell.
   */
  public int[] columnTops;
  public int dropInterval;
  public int restTicks;
  /**
   * Step counter shared by advanceClearPhase and advanceReleasePhase; detectChains sets it to 0
   * whenever it tags cells.
   */
  public int clearPhase;
  public boolean bombFound;
  public boolean redrawPortrait;
  /**
   * Position of the last cell with a value from 12 to 1023 that detectChains' tagging scan
   * visited; resetGame sets both to -128.
   */
  public int markX;
  public int markY;
  /**
   * resolvePair resets it to 0 whenever a half moves down, and it keeps a landing only on a call
   * made once this has reached 3.
   */
  public int settleTimer;
  public boolean landed;
  /**
   * Set by resolvePair once the halves are more than one cell apart, that is, after one half kept
   * falling when the other had landed; spawnNextPiece clears it.
   */
  public boolean splitFlag;
  /**
   * Goal column for half 0 and goal rotation, set by chooseTarget and pursued by moveTowardTarget
   * and turnTowardTarget.
   */
  public int targetColumn;
  public int targetRotation;
  /**
   * Per column, the value of its topmost block, or 0 for an empty column; refilled by
   * chooseTarget.
   */
  int[] columnTopCells;
  /**
   * Whether half 0 or half 1 is congruent modulo 4 with some column's top block; used only inside
   * chooseTarget.
   */
  boolean[] halfMatched;

  /**
   * Allocates every array and fills the shared piece sequence; grid and shadowGrid start all 0
   * from Java's array defaults, so shadowGrid only holds -128 after clearGrid or resetGame.
   */
  public GameBoard() {
    sequenceIndex = 0;
    flashTimer = 0;
    releaseDone = false;
    flashDone = false;
    gameOver = false;
    groupSize = 0;
    clearPhase = 0;
    bombFound = false;
    redrawPortrait = false;
    settleTimer = 0;
    landed = false;
    splitFlag = false;
    columnTopCells = new int[6];
    halfMatched = new boolean[2];
    rotation = 0;
    // A request to the VM to collect garbage before the arrays below are allocated; the VM may
    // ignore it.
    System.gc();
    pieceX = new int[2];
    pieceY = new int[2];
    currentCells = new int[2];
    savedCells = new int[2];
    nextCells = new int[2];
    columnTops = new int[6];
    placements = new int[160][2];
    slotValues = new int[160];
    layoutRound = 0;
    // The array must exist before fillSequence runs, because generatePieceEntry writes straight
    // into it.
    pieceSequence = new int[32][2];
    fillSequence();
    grid = new int[6][15];
    shadowGrid = new int[6][15];
    visited = new boolean[6][15];
    score = 0;
    outgoingGarbage = 0;
    chain = 0;
    combo = 0;
    dropInterval = 15;
    restTicks = 0;
  }

  /**
   * No bounds check: x must be 0..5 and y 0..14, or the array access throws.
   */
  public int getCell(int x, int y) {
    return grid[x][y];
  }

  public int getShadowCell(int x, int y) {
    return shadowGrid[x][y];
  }

  /**
   * Starts the next pair only if both spawn cells, column 2 at rows 0 and 1, are empty; otherwise
   * it only sets gameOver. The pivot starts at row 1 with half 1 above it, which is rotation 0.
   */
  public void spawnNextPiece() {
    if (grid[2][0] == 0 && grid[2][1] == 0) {
      pieceX[0] = 2;
      pieceY[0] = 1;
      pieceX[1] = 2;
      pieceY[1] = 0;
      // The old nextCells become the falling pair, and savedCells keeps a copy for resolvePair's
      // settle delay.
      currentCells[0] = nextCells[0];
      currentCells[1] = nextCells[1];
      savedCells[0] = currentCells[0];
      savedCells[1] = currentCells[1];
      splitFlag = false;
      // Example: with sequenceIndex 31 this reads entry 31 and wraps the index to 0, so the 32
      // entries repeat in a fixed cycle.
      nextCells[0] = pieceSequence[sequenceIndex][0];
      nextCells[1] = pieceSequence[sequenceIndex][1];
      ++sequenceIndex;
      if (sequenceIndex > 31) {
        sequenceIndex = 0;
      }

      this.rotation = 0;
    } else {
      this.gameOver = true;
    }
  }

  /**
   * Shifts the pair one column left for a negative direction and right for anything else,
   * including 0. The move needs both halves' target cells inside columns 0..5 and empty; a half
   * already written to grid (value 20) is not shifted, but the cell beside it still has to be
   * free.
   */
  public void movePiece(int direction) {
    if (direction < 0) {
      if (pieceX[0] - 1 >= 0 && pieceX[1] - 1 >= 0 && grid[pieceX[0] - 1][pieceY[0]] == 0 && grid[pieceX[1] - 1][pieceY[1]] == 0) {
        if (currentCells[0] != 20) {
          --pieceX[0];
        }

        if (currentCells[1] != 20) {
          --pieceX[1];
        }
      }
    } else if (pieceX[0] + 1 < 6 && pieceX[1] + 1 < 6 && grid[pieceX[0] + 1][pieceY[0]] == 0 && grid[pieceX[1] + 1][pieceY[1]] == 0) {
      if (currentCells[0] != 20) {
        ++pieceX[0];
      }

      if (currentCells[1] != 20) {
        ++pieceX[1];
      }
    }

  }

  /**
   * Moves the falling pair down one row and lands halves that cannot fall, returning true when
   * both halves counted as settled in this call. A half counts as settled when it is written to
   * grid now or was written earlier (value 20). The result is taken before the settle-delay check,
   * so it can be true even when that check takes the writes back.
   */
  public boolean resolvePair() {
    int settled = 0;
    // Grid positions written in this call, one row per half; -128 marks a half with nothing
    // written, which the undo loop skips.
    int[][] placed = new int[2][2];

    for (int half = 0; half < 2; ++half) {
      for (int coord = 0; coord < 2; ++coord) {
        placed[half][coord] = -128;
      }
    }

    // the half further down the column is handled first
    int first;
    int second;
    // Handling the lower half first frees the cell the upper half is about to enter; side by side,
    // half 0 goes first. Example: at spawn the pivot at row 1 is below half 1 at row 0, so first
    // is 0.
    if (pieceY[0] == pieceY[1]) {
      first = 0;
      second = 1;
    } else if (pieceY[0] > pieceY[1]) {
      first = 0;
      second = 1;
    } else {
      first = 1;
      second = 0;
    }

    // Falls one row when the cell below exists and is empty, restarting the settle delay;
    // otherwise the half is written to grid and its value replaced with 20, which happens only
    // once per half.
    if (pieceY[first] + 1 < 15 && grid[pieceX[first]][pieceY[first] + 1] == 0) {
      ++pieceY[first];
      settleTimer = 0;
      landed = false;
    } else if (currentCells[first] != 20) {
      landed = true;
      grid[pieceX[first]][pieceY[first]] = currentCells[first];
      currentCells[first] = 20;
      placed[0][0] = pieceX[first];
      placed[0][1] = pieceY[first];
      ++settled;
    } else {
      ++settled;
    }

    // Lands a half in the same call in which it moved onto row 14 or onto a block, so it is
    // written at once. Example: a half moving from row 13 to 14 is written here in that call.
    if ((pieceY[first] == 14 || pieceY[first] + 1 < 15 && grid[pieceX[first]][pieceY[first] + 1] != 0) && currentCells[first] != 20) {
      landed = true;
      grid[pieceX[first]][pieceY[first]] = currentCells[first];
      currentCells[first] = 20;
      placed[0][0] = pieceX[first];
      placed[0][1] = pieceY[first];
      ++settled;
    }

    // Same two steps for the other half, which now sees any cell the first half just wrote.
    if (pieceY[second] + 1 < 15 && grid[pieceX[second]][pieceY[second] + 1] == 0) {
      ++pieceY[second];
      settleTimer = 0;
      landed = false;
    } else if (currentCells[second] != 20) {
      landed = true;
      grid[pieceX[second]][pieceY[second]] = currentCells[second];
      currentCells[second] = 20;
      placed[1][0] = pieceX[second];
      placed[1][1] = pieceY[second];
      ++settled;
    } else {
      ++settled;
    }

    if ((pieceY[second] == 14 || pieceY[second] + 1 < 15 && grid[pieceX[second]][pieceY[second] + 1] != 0) && currentCells[second] != 20) {
      landed = true;
      grid[pieceX[second]][pieceY[second]] = currentCells[second];
      currentCells[second] = 20;
      placed[1][0] = pieceX[second];
      placed[1][1] = pieceY[second];
      ++settled;
    }

    // Squared distance: neighbours in a row or column give exactly 1, so only a diagonal offset or
    // a gap of two or more sets the flag. Example: halves at (2,14) and (3,12) give 4 + 1 = 5.
    if ((pieceY[second] - pieceY[first]) * (pieceY[second] - pieceY[first]) + (pieceX[second] - pieceX[first]) * (pieceX[second] - pieceX[first]) > 1) {
      splitFlag = true;
    }

    // until the settle delay has run out, landed cells are taken back
    if (settleTimer < 3) {
      for (int half = 0; half < 2; ++half) {
        if (placed[half][0] != -128) {
          grid[placed[half][0]][placed[half][1]] = 0;
          landed = false;
        }

        // Both halves get their saved values back, including one that just became 20, so a blocked
        // half is written again on a later call.
        currentCells[half] = savedCells[half];
      }
    }

    if (settled == 2) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * -1 is also the value refreshColumnTops keeps for a column with no empty cell.
   */
  public void resetColumnTops() {
    for (int x = 0; x < 6; ++x) {
      columnTops[x] = -1;
    }

  }

  /**
   * Records for each column the first empty cell found scanning upward from row 14; once gravity
   * has compacted a column this is the row just above its stack. Example: blocks in rows 10..14
   * give 9, and an empty column gives 14.
   */
  public void refreshColumnTops() {
    resetColumnTops();

    for (int x = 0; x < 6; ++x) {
      for (int y = 14; y >= 0; --y) {
        if (grid[x][y] == 0) {
          columnTops[x] = y;
          // Setting y to -1 ends the scan after the first hit.
          y = -1;
        }
      }
    }

  }

  /**
   * Performs one gravity step per column and reports whether the board is fully compacted, so it
   * is called again until it returns true. Each column closes at most one gap per call: its lowest
   * empty cell is filled by shifting everything above it down one row.
   */
  public boolean applyGravity() {
    for (int x = 0; x < 6; ++x) {
      // Example: a column with A at row 14, row 13 empty, B at row 12 and empty rows above moves B
      // to 13 and pulls empty row 11 into 12, leaving no gap. In a column without a gap the lowest
      // empty cell is above the stack, and the shift only moves empty cells.
      for (int y = 14; y >= 0; --y) {
        if (grid[x][y] == 0) {
          for (int shift = y; shift > 0; --shift) {
            grid[x][shift] = grid[x][shift - 1];
          }

          // After the shift row 0 has nothing above to take from, so it becomes empty.
          grid[x][0] = 0;
          y = -1;
        }
      }
    }

    // Any empty cell with a block directly above it means another call is needed.
    for (int x = 0; x < 6; ++x) {
      for (int y = 14; y >= 1; --y) {
        if (grid[x][y] == 0 && grid[x][y - 1] != 0) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Runs one step of the bomb sequence and returns false while it is unfinished. Around a value 9
   * cell, values 1..4 in its 3x3 area are tagged at phase 0 and converted at phase 6; around a
   * value 10 cell, values 5..8 are tagged at phase 0 and converted at phase 5. With no 9 or 10 on
   * the board it resets and returns true at once.
   */
  public boolean advanceClearPhase() {
    int bombCount = 0;
    boolean colorBomb = false;

    for (int x = 0; x < 6; ++x) {
      for (int y = 0; y < 15; ++y) {
        if (grid[x][y] == 9) {
          bombFound = true;
          ++bombCount;

          // The window is x-1..x+1 by y-1..y+1, clipped to the board.
          for (int nx = x - 1; nx < x - 1 + 3; ++nx) {
            for (int ny = y - 1; ny < y - 1 + 3; ++ny) {
              if (nx >= 0 && nx < 6 && ny >= 0 && ny < 15) {
                if (clearPhase == 0) {
                  // Tagging adds 256 and skips cells already at 256 or more, so a cell inside two
                  // bombs' areas is tagged only once.
                  if (grid[nx][ny] != 9 && grid[nx][ny] < 256) {
                    switch (grid[nx][ny]) {
                      case 1:
                      case 2:
                      case 3:
                      case 4:
                        grid[nx][ny] += 256;
                        break;
                      default:
                        break;
                    }
                  }
                } else if (clearPhase == 6) {
                  // At phase 6 the bomb cell empties. Example: a tagged 2 holds 258, and 258 - 252
                  // = 6, so 1..4 become 5..8.
                  grid[x][y] = 0;
                  if (grid[nx][ny] >= 256) {
                    grid[nx][ny] -= 252;
                  }
                }
              }
            }
          }
        } else if (grid[x][y] == 10) {
          colorBomb = true;
          bombFound = true;
          ++bombCount;

          for (int nx = x - 1; nx < x - 1 + 3; ++nx) {
            for (int ny = y - 1; ny < y - 1 + 3; ++ny) {
              if (nx >= 0 && nx < 6 && ny >= 0 && ny < 15) {
                if (clearPhase == 0) {
                  // Tagged values are 517..520, and cells at 512 or more are skipped, so
                  // overlapping areas tag once.
                  if (grid[nx][ny] != 10 && grid[nx][ny] < 512) {
                    switch (grid[nx][ny]) {
                      case 5:
                      case 6:
                      case 7:
                      case 8:
                        grid[nx][ny] += 512;
                        break;
                      default:
                        break;
                    }
                  }
                } else if (clearPhase == 5) {
                  // Example: a tagged 7 holds 519, and 519 - 516 = 3, so 5..8 become 1..4.
                  grid[x][y] = 0;
                  if (grid[nx][ny] > 512) {
                    grid[nx][ny] -= 516;
                  }
                }
              }
            }
          }
        }
      }
    }

    // With a value 10 bomb present, finishing phase 5 lifts clearPhase past 6 so the check below
    // ends the sequence. Trace: a lone 9 bomb returns false six times (phases 0..5) and true on
    // the seventh call; a lone 10 bomb returns true on the sixth.
    if (colorBomb && clearPhase == 5) {
      ++clearPhase;
    }

    ++clearPhase;
    // bombFound is set again on each call that still sees a bomb; both completion branches reset
    // clearPhase and bombFound for the next sequence.
    if (bombFound && clearPhase <= 6) {
      return false;
    } else if (bombFound && clearPhase > 6) {
      clearPhase = 0;
      bombFound = false;
      return true;
    } else {
      clearPhase = 0;
      bombFound = false;
      return true;
    }
  }

  /**
   * Turns half 1 a quarter turn around the pivot (half 0) and returns whether the turn happened.
   * On the board a sideways turn may kick the pivot one column the other way, and a turn that
   * cannot be made leaves rotation and positions as they were. Once half 1 has been written to
   * grid it returns false at once.
   */
  public boolean rotatePair(boolean clockwise) {
    boolean rotated = true;
    boolean boxedIn = false;
    if (currentCells[1] == 20) {
      rotated = false;
    } else {
      if (clockwise) {
        ++rotation;
      } else {
        --rotation;
      }

      // Keeps rotation in 0..3: 3 turned clockwise wraps to 0 and 0 turned counter-clockwise wraps
      // to 3.
      if (rotation == 4) {
        rotation = 0;
      }

      if (rotation < 0) {
        rotation = 3;
      }

      // still above the board: rotate freely
      if (pieceY[0] < 0) {
        switch (rotation) {
          case 0:
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0] - 1;
            break;
          case 1:
            pieceX[1] = pieceX[0] + 1;
            pieceY[1] = pieceY[0];
            break;
          case 2:
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0] + 1;
            break;
          case 3:
            pieceX[1] = pieceX[0] - 1;
            pieceY[1] = pieceY[0];
            break;
          default:
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0];
        }

        // These pull a pair that stepped outside columns 0..5 or past row 14 back by one cell,
        // keeping its shape.
        if (pieceX[0] == 6 || pieceX[1] == 6) {
          --pieceX[0];
          --pieceX[1];
        }

        if (pieceX[0] == -1 || pieceX[1] == -1) {
          ++pieceX[0];
          ++pieceX[1];
        }

        if (pieceY[0] == 15 || pieceY[1] == 15) {
          --pieceY[0];
          --pieceY[1];
        }

        return rotated;
      }

      // Taken before the turn: true when the pivot has a wall or a block on both its left and
      // right.
      if ((pieceX[0] - 1 < 0 || grid[pieceX[0] - 1][pieceY[0]] != 0) && (pieceX[0] + 1 >= 6 || grid[pieceX[0] + 1][pieceY[0]] != 0)) {
        boxedIn = true;
      }

      switch (rotation) {
        case 0:
          // Rotation 0 always succeeds, with half 1 directly above the pivot.
          pieceX[1] = pieceX[0];
          pieceY[1] = pieceY[0] - 1;
          break;
        case 1:
          // Kick: if the right cell is blocked but the left one is free, the pivot moves left and
          // half 1 takes the pivot's old cell. Example: a pivot in column 5 turning to 1 ends at
          // column 4 with half 1 in column 5.
          if (pieceX[0] + 1 < 6 && grid[pieceX[0] + 1][pieceY[0]] == 0) {
            pieceX[1] = pieceX[0] + 1;
            pieceY[1] = pieceY[0];
          } else if (pieceX[0] - 1 >= 0 && grid[pieceX[0] - 1][pieceY[0]] == 0) {
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0];
            --pieceX[0];
          } else {
            rotated = false;
          }
          break;
        case 2:
          // Rotation 2 has no kick, so it needs the cell below the pivot to be empty.
          if (pieceY[0] + 1 < 15 && grid[pieceX[0]][pieceY[0] + 1] == 0) {
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0] + 1;
          } else {
            rotated = false;
          }
          break;
        case 3:
          // Mirror of rotation 1: a blocked left side moves the pivot right instead.
          if (pieceX[0] - 1 >= 0 && grid[pieceX[0] - 1][pieceY[0]] == 0) {
            pieceX[1] = pieceX[0] - 1;
            pieceY[1] = pieceY[0];
          } else if (pieceX[0] + 1 < 6 && grid[pieceX[0] + 1][pieceY[0]] == 0) {
            pieceX[1] = pieceX[0];
            pieceY[1] = pieceY[0];
            ++pieceX[0];
          } else {
            rotated = false;
          }
          break;
        default:
          pieceX[1] = pieceX[0];
          pieceY[1] = pieceY[0];
      }

      if (pieceX[0] == 6 || pieceX[1] == 6) {
        --pieceX[0];
        --pieceX[1];
      }

      if (pieceX[0] == -1 || pieceX[1] == -1) {
        ++pieceX[0];
        ++pieceX[1];
      }

      if (pieceY[0] == 15 || pieceY[1] == 15) {
        --pieceY[0];
        --pieceY[1];
      }

      // A failed turn restores the previous rotation value; the failing case did not change any
      // position.
      if (!rotated) {
        if (clockwise) {
          --rotation;
        } else {
          ++rotation;
        }

        if (rotation == 4) {
          rotation = 0;
        }

        if (rotation < 0) {
          rotation = 3;
        }

        // no room on either side: swap the two halves instead
        if (boxedIn) {
          // The swap covers savedCells too, so resolvePair's restore keeps the new order;
          // positions and rotation stay put and false is returned.
          int swap = currentCells[0];
          currentCells[0] = currentCells[1];
          currentCells[1] = swap;
          swap = savedCells[0];
          savedCells[0] = savedCells[1];
          savedCells[1] = swap;
        }
      }

      return rotated;
    }

    return rotated;
  }

  /**
   * Empties the board and sets every shadow cell to -128, the value tickFlash also leaves on
   * finished flashes.
   */
  public void clearGrid() {
    for (int x = 0; x < 6; ++x) {
      for (int y = 0; y < 15; ++y) {
        grid[x][y] = 0;
        shadowGrid[x][y] = -128;
      }
    }
  }

  /**
   * Advances the flash of cells detectChains matched and returns true when no flagged cell is
   * left. Flagged shadow cells are those above 2048, which only detectChains and floodFill produce
   * by adding 2048.
   */
  public boolean tickFlash() {
    // Two increments per call, so from 0 the reset below fires on the sixth call.
    ++flashTimer;
    ++flashTimer;
    int col;
    // When the timer runs out every flagged cell becomes -128 at once and true is returned.
    if (flashTimer >= 12) {
      flashTimer = 0;

      for (col = 0; col < 6; ++col) {
        for (int row = 0; row < 15; ++row) {
          if (shadowGrid[col][row] > 2048) {
            shadowGrid[col][row] = -128;
          }
        }
      }

      return true;
    } else {
      // Before that, true only if nothing is flagged, which also covers calls after detectChains
      // found no group.
      for (col = 0; col < 6; ++col) {
        for (int row = 0; row < 15; ++row) {
          if (shadowGrid[col][row] > 2048) {
            return false;
          }
        }
      }

      return true;
    }
  }

  /**
   * Steps the release of cells that detectChains tagged with +1024 and returns false until the
   * step at phase 5 has run. Started from clearPhase 0, it returns false five times, and the sixth
   * call converts the tagged cells and returns true.
   */
  public boolean advanceReleasePhase() {
    if (clearPhase == 5) {
      for(int x = 0; x < 6; ++x) {
        for(int y = 0; y < 15; ++y) {
          switch(grid[x][y]) {
            // Tagged values are 1029..1032, that is 5..8 plus 1024; subtracting 1028 turns them
            // into 1..4, so 1030 becomes 2.
            case 1029:
            case 1030:
            case 1031:
            case 1032:
              if (grid[x][y] > 1024) {
                grid[x][y] -= 1024 + 4;
              }
              break;
            default:
              break;
          }
        }
      }
    }

    // Jumping from 5 to 7 makes this the call that finishes and resets clearPhase and bombFound.
    if (clearPhase == 5) {
      ++clearPhase;
    }

    ++clearPhase;
    if (clearPhase <= 6) {
      return false;
    } else if (clearPhase > 6) {
      clearPhase = 0;
      bombFound = false;
      return true;
    } else {
      clearPhase = 0;
      bombFound = false;
      return true;
    }
  }

  /**
   * Finds groups of three or more orthogonally connected equal non-empty cells other than 5..8,
   * removes them, adds their score and returns true if any were removed. Empty cells and values
   * 5..8 are marked visited up front, so they never start or join a group; 5..8 are only changed
   * by the +1024 tagging that follows. It applies no gravity, and before returning true it resets
   * clearPhase and refreshes columnTops.
   */
  public boolean detectChains() {
    int groupCount = 0;
    cellCount = 0;

    for(int x = 0; x < 6; ++x) {
      for(int y = 0; y < 15; ++y) {
        // The shadow copy is rebuilt here, so flags left from a previous call are replaced.
        shadowGrid[x][y] = grid[x][y];
        visited[x][y] = false;
        switch(grid[x][y]) {
          case 0:
            visited[x][y] = true;
            break;
          case 1:
          case 2:
          case 3:
          case 4:
            ++cellCount;
            break;
          case 5:
          case 6:
          case 7:
          case 8:
            visited[x][y] = true;
            ++cellCount;
            break;
          default:
            break;
        }
      }
    }

    // groups of three or more are relabelled with 12 + group index
    for(int x = 0; x < 6; ++x) {
      for(int y = 0; y < 15; ++y) {
        if (!visited[x][y]) {
          // The marker is written before the fill so the starting cell is not claimed twice; it
          // and each cell floodFill claims also get +2048 in shadowGrid.
          visited[x][y] = true;
          int original = grid[x][y];
          int marker = 12 + groupCount;
          grid[x][y] = marker;
          shadowGrid[x][y] += 2048;
          ++groupSize;
          floodFill(x, y, original, marker);
          // Example: three connected 2s become marker 12 and groupCount becomes 1; a lone pair of
          // 3s becomes 13, the loop below restores them to 3 in both grids, and 13 is free for the
          // next group.
          if (groupSize >= 3) {
            ++groupCount;
          } else {
            // Scanning for the marker works because a marker value belongs to only one group at a
            // time.
            for(int rx = 0; rx < 6; ++rx) {
              for(int ry = 0; ry < 15; ++ry) {
                if (grid[rx][ry] == 12 + groupCount) {
                  grid[rx][ry] = original;
                  shadowGrid[rx][ry] = original;
                }
              }
            }
          }

          groupSize = 0;
        }
      }
    }

    if (groupCount == 0) {
      return false;
    } else {
      for(int x = 0; x < 6; ++x) {
        for(int y = 0; y < 15; ++y) {
          // Matches group markers from 12 upward, but also tagged cells below 1024. Along x and y,
          // 5..8 cells up to one step away get +1024, ready for advanceReleasePhase to convert.
          if (grid[x][y] >= 4 + 8 && grid[x][y] < 512 + 512) {
            markX = x;
            markY = y;
            clearPhase = 0;

            for(int nx = x - 1; nx < x - 1 + 3; ++nx) {
              if (nx >= 0 && nx < 6) {
                switch(grid[nx][y]) {
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                    if (grid[nx][y] < 512 + 512) {
                      grid[nx][y] += 1024;
                    }
                    break;
                  default:
                    break;
                }
              }
            }

            for(int ny = y - 1; ny < y - 1 + 3; ++ny) {
              if (ny >= 0 && ny < 15) {
                switch(grid[x][ny]) {
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                    if (grid[x][ny] < 512 + 512) {
                      grid[x][ny] += 1024;
                    }
                    break;
                  default:
                    break;
                }
              }
            }
          }
        }
      }

      if (groupCount > 0) {
        for(int group = 0; group < groupCount; ++group) {
          int removed = 0;

          // Each group is cleared by a full board scan for its marker; removed counts its cells,
          // at least three.
          for(int x = 0; x < 6; ++x) {
            for(int y = 0; y < 15; ++y) {
              if (grid[x][y] == 12 + group) {
                grid[x][y] = 0;
                ++removed;
              }
            }
          }

          // Score per group comes from the chain and its cell count. outgoingGarbage grows by one
          // per 100 points of each group's score.
          int cost = CostCalculator.computeCost(chain, removed);
          score += cost;
          outgoingGarbage += cost / 100;
        }

        // The removed cells leave gaps, so columnTops may point at a hole low in a column until
        // applyGravity has compacted it.
        refreshColumnTops();
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Depth-first claim of neighbours equal to from, in the order up, down, left, right: each is
   * marked visited, relabelled to to, flagged with +2048 in shadowGrid and counted in groupSize.
   * The recursion can go as deep as the group is large, at most the 90 board cells.
   */
  public void floodFill(int col, int row, int from, int to) {
    if (row - 1 >= 0 && !visited[col][row - 1] && grid[col][row - 1] == from) {
      visited[col][row - 1] = true;
      grid[col][row - 1] = to;
      shadowGrid[col][row - 1] += 2048;
      ++groupSize;
      floodFill(col, row - 1, from, to);
    }

    if (row + 1 < 15 && !visited[col][row + 1] && grid[col][row + 1] == from) {
      visited[col][row + 1] = true;
      grid[col][row + 1] = to;
      shadowGrid[col][row + 1] += 2048;
      ++groupSize;
      floodFill(col, row + 1, from, to);
    }

    if (col - 1 >= 0 && !visited[col - 1][row] && grid[col - 1][row] == from) {
      visited[col - 1][row] = true;
      grid[col - 1][row] = to;
      shadowGrid[col - 1][row] += 2048;
      ++groupSize;
      floodFill(col - 1, row, from, to);
    }

    if (col + 1 < 6 && !visited[col + 1][row] && grid[col + 1][row] == from) {
      visited[col + 1][row] = true;
      grid[col + 1][row] = to;
      shadowGrid[col + 1][row] += 2048;
      ++groupSize;
      floodFill(col + 1, row, from, to);
    }

  }

  /**
   * Moves the pair one column toward targetColumn and returns false only when half 0 actually
   * moved; true means it is already there or the move was blocked, which includes half 0 having
   * been written to grid.
   */
  public boolean moveTowardTarget() {
    int startRow = pieceX[0];
    if (pieceX[0] == targetColumn) {
      return true;
    } else {
      if (pieceX[0] > targetColumn) {
        movePiece(-1);
      } else {
        movePiece(1);
      }

      if (startRow - pieceX[0] != 0) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Turns clockwise until the rotation equals targetRotation. Edge targets are adjusted so that the
   * second half stays inside x 0..5. Returns true when it is done or blocked.
   */
  public boolean turnTowardTarget() {
    // Example: column 0 with rotation 3 would put half 1 in column -1, so it becomes rotation 1
    // with half 1 in column 1; column 5 with rotation 1 becomes column 4 with rotation 3, putting
    // half 1 in column 3. The rewrite is stored, so moveTowardTarget also sees the new column.
    if (targetColumn == 0 && targetRotation == 3) {
      targetColumn = 0;
      targetRotation = 1;
    } else if (targetColumn == 5 && targetRotation == 1) {
      targetColumn = 4;
      targetRotation = 3;
    }

    // Only clockwise turns are made, one per call, so reaching a rotation takes up to three calls;
    // a failed turn ends the attempt with true.
    if (rotation == targetRotation) {
      return true;
    } else if (!rotatePair(true)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Computer player: chooses targetColumn and targetRotation for the current pair.
   */
  public void chooseTarget() {
    // Ends up holding the last column the first matching scan below tried.
    int lastChecked = 0;
    // Defaults kept when no rule below picks a target: column 1, half 1 to its left.
    targetColumn = 1;
    targetRotation = 3;

    // topmost block of every column
    for(int x = 0; x < 6; ++x) {
      // Each non-empty cell overwrites the entry while the scan moves up, so the last write is the
      // highest block.
      columnTopCells[x] = 0;
      for(int y = 14; y >= 0; --y) {
        if (grid[x][y] != 0) {
          columnTopCells[x] = grid[x][y];
        }
      }
    }

    int lowestColumn = 0;
    int lowestHeight = 15;
    if (grid[2][4] != 0) {
      // spawn area is filling up: pick the lowest column
      if (grid[1][3] != 0) {
        int from = 3;
        int to = 6;
        int best = 5;

        for(int x = from; x < to; ++x) {
          int height = 0;

          // Height counts every non-empty cell in the column, not the row of its top block.
          for(int y = 14; y >= 0; --y) {
            if (grid[x][y] != 0) {
              ++height;
            }
          }

          if (lowestHeight >= height) {
            lowestHeight = height;
            best = x;
          }
        }

        targetColumn = best;
        targetRotation = 0;
        return;
      }

      // With the cell right of the spawn column at row 3 filled, only columns 0 and 1 are tried,
      // and > keeps the leftmost on ties.
      if (grid[3][3] != 0) {
        int from = 0;
        int to = 2;
        int best = 0;

        for(int x = from; x < to; ++x) {
          int height = 0;

          for(int y = 14; y >= 0; --y) {
            if (grid[x][y] != 0) {
              ++height;
            }
          }

          if (lowestHeight > height) {
            lowestHeight = height;
            best = x;
          }
        }

        targetColumn = best;
        targetRotation = 0;
        return;
      }

      // Otherwise the lowest of all six columns wins, leftmost on ties, and the pair goes in
      // vertically (rotation 0).
      int from = 0;
      int to = 6;

      for(int x = from; x < to; ++x) {
        int height = 0;

        for(int y = 14; y >= 0; --y) {
          if (grid[x][y] != 0) {
            ++height;
          }
        }

        if (lowestHeight > height) {
          lowestHeight = height;
          lowestColumn = x;
        }
      }

      targetColumn = lowestColumn;
      targetRotation = 0;
      return;
    }

    // Halves whose values differ by a multiple of 4 count as matching; Java's % keeps the sign,
    // but a remainder of 0 is 0 either way. Example: 2 and 6 give -4 % 4 = 0, while 2 and 3 give
    // -1 and take the default case.
    switch((currentCells[0] - currentCells[1]) % 4) {
      case 0:
        switch(currentCells[0]) {
          case 9:
            // A value 9 pair goes to column 5 when columns 4 and 5 are both empty, otherwise to
            // the rightmost column whose top is 6 or 7.
            if (columnTopCells[5] == 0 && columnTopCells[4] == 0) {
              targetColumn = 5;
              targetRotation = 0;
              return;
            }

            for(int x = 5; x >= 0; --x) {
              if (columnTopCells[x] >= 6 && columnTopCells[x] <= 7) {
                targetColumn = x;
                targetRotation = 0;
                return;
              }

              // Rewritten on every non-matching column, so column 0 is the result when no column
              // qualifies.
              targetColumn = 0;
              targetRotation = 0;
            }
            return;
          case 10:
            // A value 10 pair takes the leftmost column topped by 6 or 7, else column 0.
            for(int x = 0; x < 6; ++x) {
              if (columnTopCells[x] >= 6 && columnTopCells[x] <= 7) {
                targetColumn = x;
                targetRotation = 0;
                return;
              }

              targetColumn = 0;
              targetRotation = 0;
            }
            return;
          default:
            // Other matching pairs go on the leftmost column whose top is congruent to them modulo
            // 4, then on the leftmost empty column.
            for(int x = 0; x < 6; ++x) {
              lastChecked = x;
              if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[0]) % 4 == 0) {
                targetColumn = x;
                targetRotation = 0;
                return;
              }
            }

            for(int x = 0; x < 6; ++x) {
              if (columnTopCells[x] == 0) {
                targetColumn = x;
                targetRotation = 0;
                return;
              }
            }

            // Reaching here, the first loop has finished with lastChecked 5 and targetColumn is
            // still the default 1, so this always sets column 0, rotation 0.
            if (lastChecked == 5 && targetColumn != 5) {
              targetColumn = 0;
              targetRotation = 0;
            }
            return;
        }
      // Mismatched halves: first note which halves have some congruent column top, then prefer two
      // neighbouring columns that suit both halves side by side.
      default:
        halfMatched[0] = false;
        halfMatched[1] = false;

        for(int x = 0; x < 6; ++x) {
          for(int half = 0; half < 2; ++half) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[half]) % 4 == 0) {
              halfMatched[half] = true;
            }
          }
        }

        if (halfMatched[0] && halfMatched[1]) {
          for(int x = 0; x < 5; ++x) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[0]) % 4 == 0 && columnTopCells[x + 1] != 0 && (columnTopCells[x + 1] - currentCells[1]) % 4 == 0) {
              // Rotation 1 puts half 1 in column x + 1; rotation 3 with target x + 1 puts half 1
              // in column x.
              targetColumn = x;
              targetRotation = 1;
              return;
            }

            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[1]) % 4 == 0 && columnTopCells[x + 1] != 0 && (columnTopCells[x + 1] - currentCells[0]) % 4 == 0) {
              targetColumn = x + 1;
              targetRotation = 3;
              return;
            }
          }
        }

        // If half 0 matched anywhere, which includes the case where both matched but no
        // neighbouring pair fitted, it is put beside an empty column, then on any matching column
        // among 0..4; when neither applies, break keeps the defaults and the half 1 rules are
        // never tried.
        if (halfMatched[0]) {
          for(int x = 0; x < 5; ++x) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[0]) % 4 == 0 && columnTopCells[x + 1] == 0) {
              targetColumn = x;
              targetRotation = 1;
              return;
            }

            if (columnTopCells[x] == 0 && columnTopCells[x + 1] != 0 && (columnTopCells[x + 1] - currentCells[0]) % 4 == 0) {
              targetColumn = x + 1;
              targetRotation = 3;
              return;
            }
          }

          for(int x = 0; x < 5; ++x) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[0]) % 4 == 0) {
              targetColumn = x;
              targetRotation = 1;
              return;
            }
          }
          break;
        }

        // Mirror for half 1: it goes on its matching column, with half 0 on the empty side.
        if (halfMatched[1]) {
          for(int x = 0; x < 5; ++x) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[1]) % 4 == 0 && columnTopCells[x + 1] == 0) {
              targetColumn = x + 1;
              targetRotation = 3;
              return;
            }

            if (columnTopCells[x] == 0 && columnTopCells[x + 1] != 0 && (columnTopCells[x + 1] - currentCells[1]) % 4 == 0) {
              targetColumn = x;
              targetRotation = 1;
              return;
            }
          }

          for(int x = 0; x < 5; ++x) {
            if (columnTopCells[x] != 0 && (columnTopCells[x] - currentCells[1]) % 4 == 0) {
              targetColumn = x + 1;
              targetRotation = 3;
              return;
            }
          }
          break;
        }

        // Nothing matches: take the first two neighbouring empty columns with half 0 on the right;
        // otherwise the defaults, which this loop stores again on every pass.
        for(int x = 0; x < 5; ++x) {
          if (columnTopCells[x] == 0 && columnTopCells[x + 1] == 0) {
            targetColumn = x + 1;
            targetRotation = 3;
            return;
          }

          targetColumn = 1;
          targetRotation = 3;
        }
        break;
    }
  }

  /**
   * Dispatches by stage to a layout builder that fills placements and slotValues with up to count
   * blocks. Returns how many were queued, or 0 if count is not positive.
   */
  public int buildLayout(int stage, int count) {
    int result = 0;
    if (count <= 0) {
      return result;
    } else {
      // Stages 7 and 10 share one builder, with the stage number as its pattern; stages outside
      // 0..13 queue nothing. The stage argument hides the field of the same name, and
      // buildStage4Layout and buildStage13Layout read the field.
      switch(stage) {
        case 0:
          result = buildStage0Layout(count);
          break;
        case 1:
          result = buildStage1Layout(count);
          break;
        case 2:
          result = buildStage2Layout(count, 2);
          break;
        case 3:
          result = buildStage3Layout(count);
          break;
        case 4:
          result = buildStage4Layout(count);
          break;
        case 5:
          result = buildStage5Layout(count, 5);
          break;
        case 6:
          result = buildStage6Layout(count);
          break;
        case 7:
          result = buildStage7Layout(count, 7);
          break;
        case 8:
          result = buildStage8Layout(count);
          break;
        case 9:
          result = buildStage9Layout(count);
          break;
        case 10:
          result = buildStage7Layout(count, 10);
          break;
        case 11:
          result = buildStage11Layout(count);
          break;
        case 12:
          result = buildStage12Layout(count);
          break;
        case 13:
          result = buildStage13Layout(count);
          break;
        default:
          break;
      }

      return result;
    }
  }

  /**
   * Marks all 160 slots unused: value -1 and coordinates 143, so adjustPlacements' maxRow scan and
   * settlePlacements' column test pass them over.
   */
  public void clearPlacements() {
    for(int index = 0; index < placements.length; ++index) {
      slotValues[index] = -1;

      for(int coord = 0; coord < placements[0].length; ++coord) {
        placements[index][coord] = 143;
      }
    }

  }

  /**
   * Queues empty cells bottom row first, left to right, with values cycling through 5..8 by
   * position; the round picks which columns take part. Returns count, or the number of free cells
   * when fewer, or 0 when there is no free cell.
   */
  public int buildStage11Layout(int count) {
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int tile = 6;
    int free = 0;
    clearPlacements();
    // Round 0 covers columns 1..4 and round 1 the edge columns, both on rows 14..5; rounds 2 and 3
    // the whole board.
    if (layoutRound == 0) {
      xStart = 1;
      xEnd = 5;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2 || layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    // This first pass counts the free cells the round covers, so the second pass knows when it has
    // queued all it can.
    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }

      if (layoutRound == 1) {
        // At round 1 this adds 4 to the loop's own ++, so only x 0 and 5 are counted.
        x += 4;
      }
    }

    int fillXStart;
    int fillXEnd;
    int fillYStart;
    int fillYEnd;
    if (layoutRound != 0 && layoutRound != 1) {
      fillXStart = 0;
      fillXEnd = 6;
      fillYStart = 14;
      fillYEnd = 0;
    } else {
      fillXStart = 0;
      fillXEnd = 6;
      fillYStart = 14;
      fillYEnd = 5;
    }

    for(int y = fillYStart; y >= fillYEnd; --y) {
      for(int x = fillXStart; x < fillXEnd; ++x) {
        // Coordinates are written for every empty cell, but placed only advances when the column
        // is in the round's set, so a skipped cell's position is overwritten by the next queued
        // one.
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
        }

        if (layoutRound == 0) {
          switch(x) {
            case 1:
            case 2:
            case 3:
            case 4:
              if (grid[x][y] == 0) {
                slotValues[placed] = tile;
                ++placed;
              }
              break;
            default:
              break;
          }
        } else if (layoutRound == 1) {
          switch(x) {
            case 0:
            case 5:
              if (grid[x][y] == 0) {
                slotValues[placed] = tile;
                ++placed;
              }
              break;
            default:
              break;
          }
        } else if (grid[x][y] == 0) {
          slotValues[placed] = tile;
          ++placed;
        }

        // tile advances for every cell, queued or not, so a value depends only on position.
        // Example: row 14 reads 6, 7, 8, 5, 6, 7 from column 0; six steps plus the row step below
        // make seven, so row 13 starts at 5 and each row starts one value lower.
        ++tile;
        if (tile > 8) {
          tile = 5;
        }

        // Stops after the count-th queued cell, or after the last free one when count exceeds
        // them. Example: count 10 with 7 free cells returns 7.
        if (grid[x][y] == 0) {
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      ++tile;
      if (tile > 8) {
        tile -= 4;
      }
    }

    return 0;
  }

  /**
   * Queues empty cells column by column from the right, bottom to top, with values set by column
   * and row; in rounds 0..2 only every third column takes part, on rows 14..5.
   */
  public int buildStage12Layout(int count) {
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    if (layoutRound == 0) {
      xStart = 5;
      xEnd = 0;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 4;
      xEnd = 0;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2) {
      xStart = 3;
      xEnd = 0;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 3) {
      xStart = 5;
      xEnd = 0;
      yStart = 14;
      yEnd = 0;
    }

    for(int x = xStart; x >= xEnd; --x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }

      // The extra step of 2 plus the loop's own step visits every third column: 5 and 2 in round
      // 0, 4 and 1 in round 1, 3 and 0 in round 2.
      if (layoutRound == 0 || layoutRound == 1 || layoutRound == 2) {
        x -= 2;
      }
    }

    for(int x = xStart; x >= xEnd; --x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          if (layoutRound == 0) {
            if (x == 5) {
              // (y - 1) % 3 is 0 on rows 1, 4, 7, 10 and 13; Java gives -1 for row 0, which takes
              // the default. Example: in round 0, column 5 gets 5 on row 13 and 6 on row 14.
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 5;
                  break;
                default:
                  slotValues[placed] = 6;
                  break;
              }
            } else {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 8;
                  break;
                default:
                  slotValues[placed] = 5;
                  break;
              }
            }
          } else if (layoutRound == 1) {
            if (x == 4) {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 6;
                  break;
                default:
                  slotValues[placed] = 7;
                  break;
              }
            } else {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 5;
                  break;
                default:
                  slotValues[placed] = 6;
                  break;
              }
            }
          } else if (layoutRound == 2) {
            if (x == 3) {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 7;
                  break;
                default:
                  slotValues[placed] = 8;
                  break;
              }
            } else {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 6;
                  break;
                default:
                  slotValues[placed] = 7;
                  break;
              }
            }
          } else if (x != 5 && x != 1) {
            if (x == 2) {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 8;
                  break;
                default:
                  slotValues[placed] = 5;
                  break;
              }
            } else if (x != 4 && x != 0) {
              if (x == 3) {
                switch((y - 1) % 3) {
                  case 0:
                    slotValues[placed] = 7;
                    break;
                  default:
                    slotValues[placed] = 8;
                    break;
                }
              }
            } else {
              switch((y - 1) % 3) {
                case 0:
                  slotValues[placed] = 6;
                  break;
                default:
                  slotValues[placed] = 7;
                  break;
              }
            }
          } else {
            switch((y - 1) % 3) {
              case 0:
                slotValues[placed] = 5;
                break;
              default:
                slotValues[placed] = 6;
                break;
            }
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      if (layoutRound == 0 || layoutRound == 1 || layoutRound == 2) {
        x -= 2;
      }
    }

    return 0;
  }

  /**
   * Queues empty cells bottom row first, left to right, with a fixed value per column: 8 in 0 and
   * 4, 5 in 1 and 5, 6 in 2, 7 in 3.
   */
  public int buildStage8Layout(int count) {
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    // Round 0 covers columns 1..4 and round 1 the edge columns, both on rows 14..5; rounds 2 and 3
    // the whole board.
    if (layoutRound == 0) {
      xStart = 1;
      xEnd = 5;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2 || layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }

      // At round 1 the step of 4 visits only columns 0 and 5, in this pass and in the filling
      // pass.
      if (layoutRound == 1) {
        x += 4;
      }
    }

    for(int y = yStart; y >= yEnd; --y) {
      for(int x = xStart; x < xEnd; ++x) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          switch(x) {
            case 0:
            case 4:
              slotValues[placed] = 8;
              break;
            case 1:
            case 5:
              slotValues[placed] = 5;
              break;
            case 2:
              slotValues[placed] = 6;
              break;
            case 3:
              slotValues[placed] = 7;
              break;
            default:
              break;
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }

        if (layoutRound == 1) {
          x += 4;
        }
      }
    }

    return 0;
  }

  /**
   * Queues empty cells using only the values 5 and 6. Rounds 0 and 1 walk the right or the left
   * three columns from right to left on rows 14..5; later rounds walk the whole board column by
   * column from the left.
   */
  public int buildStage6Layout(int count) {
    int phase = 0;
    int placed = 0;
    int offset = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    if (layoutRound == 0) {
      xStart = 5;
      xEnd = 2;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 2;
      xEnd = -1;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2 || layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    if (layoutRound != 0 && layoutRound != 1) {
      for(int x = xStart; x < xEnd; ++x) {
        for(int y = yStart; y >= yEnd; --y) {
          if (grid[x][y] == 0) {
            ++free;
          }
        }
      }

      for(int x = xStart; x < xEnd; ++x) {
        for(int y = yStart; y >= yEnd; --y) {
          if (grid[x][y] == 0) {
            placements[placed][0] = x;
            placements[placed][1] = y;
            switch(phase) {
              case 0:
                slotValues[placed] = 6;
                break;
              case 1:
                slotValues[placed] = 5;
                break;
              default:
                break;
            }

            ++placed;
            if (count <= free) {
              if (placed == count) {
                return count;
              }
            } else if (placed == free) {
              return free;
            }

            // offset stays 0 in this branch, so the value flips after every third queued cell:
            // three 6s, then three 5s, and so on.
            if ((placed + offset) % 3 == 0) {
              ++phase;
            }

            if (phase == 2) {
              phase = 0;
            }
          }
        }
      }
    } else {
      for(int x = xStart; x > xEnd; --x) {
        for(int y = yStart; y >= yEnd; --y) {
          if (grid[x][y] == 0) {
            ++free;
          }
        }
      }

      for(int x = xStart; x > xEnd; --x) {
        for(int y = yStart; y >= yEnd; --y) {
          if (grid[x][y] == 0) {
            placements[placed][0] = x;
            placements[placed][1] = y;
            // Bands of three rows: even columns get 6 on rows 14..12, 5 on 11..9, 6 on 8..6 and 5
            // on row 5; odd columns swap 5 and 6.
            if (x % 2 == 0) {
              switch(y) {
                case 2:
                case 6:
                case 7:
                case 8:
                case 12:
                case 13:
                case 14:
                  slotValues[placed] = 6;
                  break;
                case 3:
                case 4:
                case 5:
                case 9:
                case 10:
                case 11:
                  slotValues[placed] = 5;
                  break;
                default:
                  break;
              }
            } else {
              switch(y) {
                case 2:
                case 6:
                case 7:
                case 8:
                case 12:
                case 13:
                case 14:
                  slotValues[placed] = 5;
                  break;
                case 3:
                case 4:
                case 5:
                case 9:
                case 10:
                case 11:
                  slotValues[placed] = 6;
                  break;
                default:
                  break;
              }
            }

            ++placed;
            if (count <= free) {
              if (placed == count) {
                return count;
              }
            } else if (placed == free) {
              return free;
            }
          }
        }

        --offset;
      }
    }

    return 0;
  }

  /**
   * For fewer than 6 cells it hands over to buildStage5Layout with pattern 13, after forcing round
   * 0 and layoutPattern 5. Otherwise it queues whole rows from row 0 down, whatever the grid
   * holds, with one value per row cycling 5, 6, 8, 7 and at most 24 cells.
   */
  public int buildStage13Layout(int count) {
    int phase = 0;
    int placed = 0;
    clearPlacements();
    if (count < 6) {
      layoutRound = 0;
      // Pattern 5 is in adjustPlacements' drop-from-above group, while 13 is in its
      // push-from-below group.
      layoutPattern = 5;
      return buildStage5Layout(count, 13);
    } else {
      // Reads the stage field, not an argument.
      layoutPattern = stage;
      if (count > 24) {
        count = 24;
      }

      for(int y = 0; y < 15; ++y) {
        // Only whole rows are queued. Example: count 15 queues rows 0 and 1 and returns 12; count
        // 24 queues four rows and returns 24.
        if (count - placed < 6) {
          return placed;
        }

        for(int x = 0; x < 6; ++x) {
          placements[placed][0] = x;
          placements[placed][1] = y;

          switch(phase) {
            case 0:
              slotValues[placed] = 5;
              break;
            case 1:
              slotValues[placed] = 6;
              break;
            case 2:
              slotValues[placed] = 8;
              break;
            case 3:
              slotValues[placed] = 7;
              break;
            default:
              break;
          }

          ++placed;
          if (placed == count) {
            return count;
          }
        }

        ++phase;
        if (phase == 4) {
          phase = 0;
        }
      }

      return 0;
    }
  }

  /**
   * Queues empty cells column by column from the left, bottom to top; values are written only for
   * pattern 2, by column: 8 in 0 and 4, 5 in 1 and 5, 6 in 2, 7 in 3.
   */
  public int buildStage2Layout(int count, int pattern) {
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    if (layoutRound == 0) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 1;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2) {
      xStart = 2;
      xEnd = 4;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }

      // The extra steps pick columns 0 and 5 in round 0 and columns 1 and 4 in round 1; round 2
      // covers 2..3 and round 3 the whole board.
      if (layoutRound == 0) {
        x += 4;
      } else if (layoutRound == 1) {
        x += 2;
      }
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          if (pattern == 2) {
            switch(x) {
              case 0:
              case 4:
                slotValues[placed] = 8;
                break;
              case 1:
              case 5:
                slotValues[placed] = 5;
                break;
              case 2:
                slotValues[placed] = 6;
                break;
              case 3:
                slotValues[placed] = 7;
                break;
              default:
                break;
            }
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      if (layoutRound == 0) {
        x += 4;
      } else if (layoutRound == 1) {
        x += 2;
      }
    }

    return 0;
  }

  public int buildStage7Layout(int count, int pattern) {
    int placed = 0;
    clearPlacements();
    // Leaves for buildStage5Layout in every case except round 0 with count 12 or more. The direct
    // path then always queues exactly 6 cells.
    if (layoutRound == 0 && count < 12 || layoutRound != 0) {
      // buildStage5Layout does not read layoutRound, so these writes only shape later calls:
      // pattern 10 moves on to round 3, while pattern 7 returns to round 0.
      if (pattern == 10) {
        layoutRound = 3;
        layoutPattern = 5;
        return buildStage5Layout(count, 10);
      }

      layoutRound = 0;
      layoutPattern = 5;
      return buildStage5Layout(count, 7);
    } else {
      // The direct path writes row 0 without looking at the grid, using the same column values as
      // buildStage5Layout's pattern 7 or its checkerboard for 10.
      layoutPattern = stage;
      int rowSize = 6;

      for(int y = 0; y < 15; ++y) {
        for(int x = 0; x < 6; ++x) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          if (pattern == 7) {
            switch(x) {
              case 0:
              case 4:
                slotValues[placed] = 7;
                break;
              case 1:
              case 5:
                slotValues[placed] = 8;
                break;
              case 2:
                slotValues[placed] = 5;
                break;
              case 3:
                slotValues[placed] = 6;
                break;
              default:
                break;
            }
          } else if (pattern == 10) {
            if (y % 2 == 0) {
              if (x % 2 == 0) {
                slotValues[placed] = 5;
              } else {
                slotValues[placed] = 7;
              }
            } else if (x % 2 == 0) {
              slotValues[placed] = 6;
            } else {
              slotValues[placed] = 8;
            }
          }

          ++placed;
          if (placed == rowSize) {
            return rowSize;
          }
        }
      }
      return 0;
    }
  }

  /**
   * Queues full rows from row 14 upward, ignoring the grid, with one value per row cycling 5, 6,
   * 8, 7, and caps count at 24. Example: count 8 fills row 14 with 5 and columns 0 and 1 of row 13
   * with 6.
   */
  public int buildStage3Layout(int count) {
    int placed = 0;
    clearPlacements();
    if (count >= 24) {
      count = 24;
    }

    int phase = 0;

    for(int y = 14; y >= 0; --y) {
      for(int x = 0; x < 6; ++x) {
        placements[placed][0] = x;
        placements[placed][1] = y;

        switch(phase) {
          case 0:
            slotValues[placed] = 5;
            break;
          case 1:
            slotValues[placed] = 6;
            break;
          case 2:
            slotValues[placed] = 8;
            break;
          case 3:
            slotValues[placed] = 7;
            break;
          default:
            break;
        }

        ++placed;
        if (placed == count) {
          return count;
        }
      }

      ++phase;
      if (phase == 4) {
        phase = 0;
      }
    }

    return 0;
  }

  /**
   * Queues up to 24 empty cells of the whole board, bottom row first, left to right. The pattern
   * picks the values: 5 and 7 use fixed per-column values, 13 cycles 7, 8, 6, 5 by row, and 10 is
   * a checkerboard.
   */
  public int buildStage5Layout(int count, int pattern) {
    int phase = 0;
    int placed = 0;
    int free = 0;
    clearPlacements();
    if (count > 24) {
      count = 24;
    }

    int xStart = 0;
    int xEnd = 6;
    int yStart = 14;
    int yEnd = 0;

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }
    }

    for(int y = yStart; y >= yEnd; --y) {
      for(int x = xStart; x < xEnd; ++x) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          if (pattern == 5) {
            switch(x) {
              case 0:
              case 4:
                slotValues[placed] = 5;
                break;
              case 1:
              case 5:
                slotValues[placed] = 6;
                break;
              case 2:
                slotValues[placed] = 7;
                break;
              case 3:
                slotValues[placed] = 8;
                break;
              default:
                break;
            }
          } else if (pattern == 13) {
            switch(phase) {
              case 0:
                slotValues[placed] = 7;
                break;
              case 1:
                slotValues[placed] = 8;
                break;
              case 2:
                slotValues[placed] = 6;
                break;
              case 3:
                slotValues[placed] = 5;
                break;
              default:
                break;
            }
          } else if (pattern == 10) {
            // Example: row 14, being even, reads 5, 7, 5, 7, 5, 7 and row 13 reads 6, 8, 6, 8, 6,
            // 8.
            if (y % 2 == 0) {
              if (x % 2 == 0) {
                slotValues[placed] = 5;
              } else {
                slotValues[placed] = 7;
              }
            } else if (x % 2 == 0) {
              slotValues[placed] = 6;
            } else {
              slotValues[placed] = 8;
            }
          } else if (pattern == 7) {
            switch(x) {
              case 0:
              case 4:
                slotValues[placed] = 7;
                break;
              case 1:
              case 5:
                slotValues[placed] = 8;
                break;
              case 2:
                slotValues[placed] = 5;
                break;
              case 3:
                slotValues[placed] = 6;
                break;
              default:
                break;
            }
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      // phase advances once per row, whether or not the row had free cells.
      ++phase;
      if (phase == 4) {
        phase = 0;
      }
    }

    return 0;
  }

  /**
   * Queues full rows from row 14 upward, ignoring the grid, with 5 in columns 0..2 and 7 in 3..5,
   * at most 24 cells.
   */
  public int buildStage0Layout(int count) {
    int placed = 0;
    clearPlacements();
    if (count >= 24) {
      count = 24;
    }

    for(int y = 14; y >= 0; --y) {
      for(int x = 0; x < 6; ++x) {
        placements[placed][0] = x;
        placements[placed][1] = y;
        switch(x) {
          case 0:
          case 1:
          case 2:
            slotValues[placed] = 5;
            break;
          case 3:
          case 4:
          case 5:
            slotValues[placed] = 7;
            break;
          default:
            break;
        }

        ++placed;
        if (placed == count) {
          return count;
        }
      }
    }

    return 0;
  }

  /**
   * Queues empty cells column by column from the left, bottom to top, with column values 7, 8, 5,
   * 6, 7, 8. Rounds 0 and 1 take every other column on rows 14..5, starting at column 0 and 1;
   * later rounds take the whole board.
   */
  public int buildStage1Layout(int count) {
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    if (layoutRound == 0) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 1;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2 || layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }

      if (layoutRound == 0 || layoutRound == 1) {
        ++x;
      }
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          switch(x) {
            case 0:
            case 4:
              slotValues[placed] = 7;
              break;
            case 1:
            case 5:
              slotValues[placed] = 8;
              break;
            case 2:
              slotValues[placed] = 5;
              break;
            case 3:
              slotValues[placed] = 6;
              break;
            default:
              break;
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      if (layoutRound == 0 || layoutRound == 1) {
        ++x;
      }
    }

    return 0;
  }

  /**
   * Queues empty cells bottom row first, in columns 3..5 for round 0 and 0..2 for round 1, both on
   * rows 14..5, and over the whole board later, with one value per row cycling 6, 5, 8, 7.
   */
  public int buildStage9Layout(int count) {
    int phase = 0;
    int placed = 0;
    int xStart = 0;
    int xEnd = 0;
    int yStart = 0;
    int yEnd = 0;
    int free = 0;
    clearPlacements();
    if (layoutRound == 0) {
      xStart = 3;
      xEnd = 6;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 1) {
      xStart = 0;
      xEnd = 3;
      yStart = 14;
      yEnd = 5;
    } else if (layoutRound == 2 || layoutRound == 3) {
      xStart = 0;
      xEnd = 6;
      yStart = 14;
      yEnd = 0;
    }

    for(int x = xStart; x < xEnd; ++x) {
      for(int y = yStart; y >= yEnd; --y) {
        if (grid[x][y] == 0) {
          ++free;
        }
      }
    }

    for(int y = yStart; y >= yEnd; --y) {
      for(int x = xStart; x < xEnd; ++x) {
        if (grid[x][y] == 0) {
          placements[placed][0] = x;
          placements[placed][1] = y;
          switch(phase) {
            case 0:
              slotValues[placed] = 6;
              break;
            case 1:
              slotValues[placed] = 5;
              break;
            case 2:
              slotValues[placed] = 8;
              break;
            case 3:
              slotValues[placed] = 7;
              break;
            default:
              break;
          }

          ++placed;
          if (count <= free) {
            if (placed == count) {
              return count;
            }
          } else if (placed == free) {
            return free;
          }
        }
      }

      ++phase;
      if (phase == 4) {
        phase = 0;
      }
    }

    return 0;
  }

  /**
   * Below 6 cells it hands over to buildStage2Layout for the whole board (round 3, pattern 2).
   * Otherwise it queues whole rows from row 0 down, ignoring the grid, with column values 6, 7, 8,
   * 5, 6, 7, at most 24 cells, so the result is a multiple of 6.
   */
  public int buildStage4Layout(int count) {
    int placed = 0;
    clearPlacements();
    if (count < 6) {
      layoutRound = 3;
      layoutPattern = 2;
      return buildStage2Layout(count, 2);
    }

    // Reads the stage field, not an argument.
    layoutPattern = stage;
    if (count >= 24) {
      count = 24;
    }

    for(int y = 0; y < 15; ++y) {
      if (count - placed < 6) {
        return placed;
      }

      for(int x = 0; x < 6; ++x) {
        placements[placed][0] = x;
        placements[placed][1] = y;
        switch(x) {
          case 0:
          case 4:
            slotValues[placed] = 6;
            break;
          case 1:
          case 5:
            slotValues[placed] = 7;
            break;
          case 2:
            slotValues[placed] = 8;
            break;
          case 3:
            slotValues[placed] = 5;
            break;
          default:
            break;
        }

        ++placed;
        if (placed == count) {
          return count;
        }
      }
    }

    return 0;
  }

  /**
   * Moves the queued placements off the board in the direction the pattern calls for, then
   * advances layoutRound for the next build.
   */
  public void adjustPlacements(int pattern) {
    switch(pattern) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
      case 11:
      case 12: {
        // Example: queued rows 14 and 13 give maxRow 14, and subtracting 15 moves them to rows -1
        // and -2, so the layout keeps its shape just above row 0.
        int maxRow = -1;

        for(int index = 0; index < placements.length; ++index) {
          if (placements[index][1] < 15 && placements[index][1] > maxRow) {
            maxRow = placements[index][1];
          }
        }

        // lift the layout above the visible board
        for(int index = 0; index < placements.length; ++index) {
          if (placements[index][1] != 15) {
            placements[index][1] -= maxRow + 1;
          }
        }
        break;
      }
      case 4:
      case 7:
      case 10:
      case 13:
        // push the layout below the visible board
        for(int index = 0; index < placements.length; ++index) {
          if (placements[index][1] < 15) {
            // Example: stage 4 rows 0 and 1 become 15 and 16; settlePlacements takes one row off
            // per call, so they enter row 14 on the first and second calls.
            placements[index][1] += 15;
          }
        }
        break;
      default:
        break;
    }

    // The round moves 0→1→2→3 and then stays at 3.
    ++layoutRound;
    if (layoutRound == 4) {
      layoutRound = 3;
    }

  }

  /**
   * Runs one step of bringing queued blocks onto the board and returns true once no slot is
   * pending. pattern has to match the one given to adjustPlacements, so the entries are on the
   * side this path expects.
   */
  public boolean settlePlacements(int pattern) {
    switch(pattern) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
      case 11:
      case 12: {
        // blocks fall in from the top
        for(int index = 0; index < placements.length; ++index) {
          // Entries run in index order and the builders queue lower rows first, so in one column
          // the lower block lands first and the one above it sees that block in the same call.
          if (slotValues[index] != -1) {
            // Above the board a block advances only while its column's top cell is free, so it
            // waits there instead of entering a blocked column.
            if (placements[index][1] < 0) {
              if (grid[placements[index][0]][0] == 0) {
                ++placements[index][1];
              }
            } else if (placements[index][1] + 1 < 15 && grid[placements[index][0]][placements[index][1] + 1] == 0) {
              ++placements[index][1];
            } else {
              // Resting on row 14 or on a block: writing the value and setting -1 finishes the
              // slot.
              grid[placements[index][0]][placements[index][1]] = slotValues[index];
              slotValues[index] = -1;
            }
          }
        }

        // drop pending blocks of full columns
        for(int x = 0; x < 6; ++x) {
          int filled = 0;

          for(int y = 0; y < 15; ++y) {
            if (grid[x][y] != 0) {
              ++filled;
            }
          }

          // A column with all 15 cells filled can never take its waiting blocks, so they are
          // dropped to let the step finish.
          if (filled == 15) {
            for(int index = 0; index < placements.length; ++index) {
              if (placements[index][0] == x) {
                slotValues[index] = -1;
              }
            }
          }
        }

        for(int index = 0; index < slotValues.length; ++index) {
          if (slotValues[index] != -1) {
            return false;
          }
        }
        break;
      }
      case 4:
      case 7:
      case 10:
      case 13:
        // the whole board rises by one row from below
        for(int x = 0; x < 6; ++x) {
          // Row 0's contents are overwritten by row 1 and lost.
          for(int y = 0; y < 14; ++y) {
            grid[x][y] = grid[x][y + 1];
          }
        }

        for(int x = 0; x < 6; ++x) {
          grid[x][14] = 0;
        }

        for(int index = 0; index < placements.length; ++index) {
          // Each entry moves up one row per call, and one that reaches row 14 is written into the
          // freshly cleared bottom row.
          --placements[index][1];
          if (placements[index][1] == 14) {
            grid[placements[index][0]][placements[index][1]] = slotValues[index];
            slotValues[index] = -1;
          }
        }

        for(int index = 0; index < slotValues.length; ++index) {
          if (slotValues[index] != -1) {
            return false;
          }
        }
        break;
      default:
        break;
    }

    return true;
  }

  public void resetLayoutRound() {
    layoutRound = 0;
  }

  /**
   * Writes one random pair at sequenceSlot and advances the slot. A roll of 10 gives the first
   * half nextRandom(2) + 9, rolls of 8 and 9 give nextRandom(4) + 5, and any other roll
   * nextRandom(4) + 1; the second half follows the same rules without the +9 case.
   */
  public static void generatePieceEntry() {
    int roll = GameMidlet.nextRandom(11);
    if (roll == 10) {
      pieceSequence[sequenceSlot][0] = GameMidlet.nextRandom(2) + 8 + 1;
    } else if (roll != 8 && roll != 9) {
      pieceSequence[sequenceSlot][0] = GameMidlet.nextRandom(4) + 1;
    } else {
      pieceSequence[sequenceSlot][0] = GameMidlet.nextRandom(4) + 4 + 1;
    }

    int secondRoll = GameMidlet.nextRandom(11);
    if (secondRoll != 8 && secondRoll != 9) {
      pieceSequence[sequenceSlot][1] = GameMidlet.nextRandom(4) + 1;
    } else {
      pieceSequence[sequenceSlot][1] = GameMidlet.nextRandom(4) + 4 + 1;
    }

    // bombs always come as a matching pair
    if (pieceSequence[sequenceSlot][0] == 9) {
      pieceSequence[sequenceSlot][1] = 9;
    } else if (pieceSequence[sequenceSlot][0] == 10) {
      pieceSequence[sequenceSlot][1] = 10;
    }

    ++sequenceSlot;
    if (sequenceSlot >= 32) {
      sequenceSlot = 0;
    }

  }

  /**
   * Calls generatePieceEntry 32 times, once per slot, so every entry is rewritten.
   */
  public static void fillSequence() {
    for(int index = 0; index < 32; ++index) {
      generatePieceEntry();
    }

  }

  /**
   * Clears the board, scores and queued layout and loads the preview from entries 30 and 31.
   * spawnNextPiece copies nextCells into currentCells, so the first pair it spawns after this is
   * entry 31, and entry 0 becomes the next one.
   */
  public void resetGame() {
    clearGrid();
    resetColumnTops();
    clearPlacements();
    score = 0;
    outgoingGarbage = 0;
    layoutRound = 0;
    cellCount = 0;
    // -128 keeps the pair off the board until spawnNextPiece places it.
    pieceX[0] = -128;
    pieceX[1] = -128;
    pieceY[0] = -128;
    pieceY[1] = -128;
    combo = 0;
    chain = 0;
    restTicks = 0;
    redrawPortrait = true;
    markX = -128;
    markY = -128;
    releaseDone = false;
    flashDone = false;
    currentCells[0] = pieceSequence[30][0];
    currentCells[1] = pieceSequence[30][1];
    savedCells[0] = currentCells[0];
    savedCells[1] = currentCells[1];
    nextCells[0] = pieceSequence[31][0];
    nextCells[1] = pieceSequence[31][1];
    sequenceIndex = 0;
    settleTimer = 0;
    landed = false;
    splitFlag = false;
  }
}
