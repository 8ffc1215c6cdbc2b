/*
 * Drives the game from a thread that ticks every 80 ms until the MIDlet sets exiting. Each tick
 * advances a numeric state that selects splash timing, the mine-hit delay, edge scrolling, a
 * level-dependent panning sequence or a smooth scroll move. Input-side methods switch state and
 * set the SceneRenderer's screenId and menuTop to show menus. revealCell opens cells of the board
 * held in cellStates and cellCounts. The renderer, flag counter and engine share public fields, so
 * the run loop and the methods below read and write the same state, stepCounter and scroll values.
 */
import java.util.Random;

final class GameEngine implements Runnable { // game state, menus and board logic

    /**
     * Renderer whose screenId and scroll values the loop writes; the MIDlet sets it after this
     * constructor returns.
     */
    SceneRenderer screen;
    FlagCounter flagCounter;
    MineSweeper_M2 midlet;
    private Thread thread; // ANIMATION THREAD
    /**
     * Mode read by run each tick: 1 is the starting splash count, 4 play, 5 and 6 vertical and
     * horizontal scroll moves, 8 the delay after a mine hit, and 18 the panning sequence.
     */
    int state = 1;
    HighScoreScreen highScores;
    Random random;
    /**
     * Per-cell state indexed [col][row]; revealCell only opens cells in state 0 or 3 and marks
     * them 2.
     */
    int[][] cellStates;
    /**
     * Neighbouring-mine counts per cell, indexed [col][row]; revealCell treats 9 or more as a
     * mine.
     */
    int[][] cellCounts;
    int mineCount = 0;
    /**
     * Column and row of the mine that ended the game, set together with outcome 1.
     */
    int hitCol, hitRow;
    int cursorCol = 0, cursorRow = 0;
    int posX, posY;
    int outcome = 0, frames = 0;
    int flagsPlaced = 0,
            correctFlags = 0, level = 0;
    /**
     * Scroll position that states 5 and 6 move toward.
     */
    private int scrollTarget;
    private int screenWidth = 240,
            screenHeight = 320;
    String[] menuItems;
    String[] mainMenu; // its item 2 keeps the sound setting while the continue menu is shown
    boolean paused = false;
    /**
     * Tick counter shared by several states; its meaning depends on the current state.
     */
    int stepCounter = 0;

    public GameEngine(MineSweeper_M2 midlet) {
        this.midlet = midlet;
        random = new Random();
        menuItems = new String[]{
            "Start Game",
            "Instructions",
            "Sound Off",
            "Top Score",
            "Global Scorecard",
            "About Sampleware",
            "Exit"
        };
        mainMenu = menuItems;
        // The thread runs before highScores and screen are set. State 1 only counts for its first
        // 25 ticks, so both links must be in place within about two seconds.
        thread = new Thread(this);
        thread.start();
        highScores = new HighScoreScreen(this);
    }

    public final void run() {
        while (!midlet.exiting) {

            switch (state) {
                case 1: {
                    // Adds 4 per tick, so from 0 it reaches 100 after 25 ticks. It then switches
                    // to screen 0 and state 0, which the loop leaves alone.
                    if (stepCounter < 100) {
                        stepCounter += 4;
                        break;
                    }
                    if (stepCounter == 100) {
                        screen.screenId = 0;
                        state = 0;
                    }
                    break;
                }
                case 9: {
                    // Counts 5 ticks, then shows screen 5 once; raising the counter to 6 stops the
                    // repeat while state stays 9.
                    if (stepCounter < 5) {
                        stepCounter++;
                        break;
                    }
                    if (stepCounter == 5) {
                        screen.screenId = 5;
                        stepCounter++;
                    }
                    break;
                }
                case 8: {
                    // Keeps counting while half the counter is at most 7, that is up to 16.
                    // Starting from 0 as revealCell leaves it, it waits 17 ticks before moving to
                    // state 10 and screen 5.
                    if (stepCounter >> 1 <= 7) {
                        stepCounter++;
                        break;
                    }
                    state = 10;
                    screen.screenId = 5;
                    break;
                }
                case 4: {
                    // Leaving the band posX 0 to screenWidth-32 starts a horizontal move of 80.
                    // Leaving posY 20 to screenHeight-16 starts a vertical move of 100. When both
                    // happen, the vertical check runs last and wins.
                    if (!midlet.game.paused) {
                        frames++;
                        if (posX < 0) {
                            state = 6;
                            scrollTarget = screen.scrollX - 80;
                        } else if (posX > screenWidth - 32) {
                            state = 6;
                            scrollTarget = screen.scrollX + 80;
                        }
                        if (posY < 20) {
                            state = 5;
                            scrollTarget = screen.scrollY - 100;
                            System.out.println("-1-1-1-1-1-");
                        } else if (posY > screenHeight - 16) {
                            state = 5;
                            scrollTarget = screen.scrollY + 100;
                            System.out.println("+1+1+1+1+1+");
                        }
                    }
                    break;
                }
                case 18: {
                    // The counter is raised before use, and stepCounter/25 picks the pan phase.
                    // The level sets the step size (4/2, 8/4 or 10/5) and the number of phases.
                    // The last phase returns to play with the counter reset: at stepCounter 100
                    // for levels 0 and 1, and at 150 for level 2.
                    stepCounter++;
                    switch (level) {
                        case 2: {
                            switch (stepCounter / 25) {
                                case 0:
                                case 1:
                                    screen.scrollX += 10;
                                    screen.scrollY += 5;
                                    break;
                                case 2:
                                    screen.scrollX -= 10;
                                    screen.scrollY += 5;
                                    break;
                                case 3:
                                case 4:
                                    screen.scrollX -= 10;
                                    screen.scrollY -= 5;
                                    break;
                                case 5:
                                    screen.scrollX += 10;
                                    screen.scrollY -= 5;
                                    break;
                                case 6:
                                    state = 4;
                                    stepCounter = 0;
                                    break;
                            }
                            break;
                        }
                        case 1: {
                            switch (stepCounter / 25) {
                                case 0:
                                    screen.scrollX += 8;
                                    screen.scrollY += 4;
                                    break;
                                case 1:
                                    screen.scrollX -= 8;
                                    screen.scrollY += 4;
                                    break;
                                case 2:
                                    screen.scrollX -= 8;
                                    screen.scrollY -= 4;
                                    break;
                                case 3:
                                    screen.scrollX += 8;
                                    screen.scrollY -= 4;
                                    break;
                                case 4:
                                    state = 4;
                                    stepCounter = 0;
                                    break;
                            }
                            break;
                        }
                        case 0: {
                            switch (stepCounter / 25) {
                                case 0:
                                    screen.scrollX += 4;
                                    screen.scrollY += 2;
                                    break;
                                case 1:
                                    screen.scrollX -= 4;
                                    screen.scrollY += 2;
                                    break;
                                case 2:
                                    screen.scrollX -= 4;
                                    screen.scrollY -= 2;
                                    break;
                                case 3:
                                    screen.scrollX += 4;
                                    screen.scrollY -= 2;
                                    break;
                                case 4:
                                    state = 4;
                                    stepCounter = 0;
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    // Moves 4 per tick and stops once within 4 of the target. A vertical move of
                    // 100 from 0 therefore stops at 96 after 24 steps, and a horizontal move of 80
                    // likewise stops at 76.
                    if (Math.abs(screen.scrollY - scrollTarget) > 4) {
                        if (screen.scrollY < scrollTarget) {
                            screen.scrollY += 4;
                        } else if (screen.scrollY > scrollTarget) {
                            screen.scrollY -= 4;
                        }
                    } else {
                        state = 4;
                    }
                    break;
                }
                case 6: {
                    if (Math.abs(screen.scrollX - scrollTarget) > 4) {
                        if (screen.scrollX < scrollTarget) {
                            screen.scrollX += 4;
                        } else if (screen.scrollX > scrollTarget) {
                            screen.scrollX -= 4;
                        }
                    } else {
                        state = 4;
                    }
                }
            }
            try {
                // Fixed 80 ms tick for every state; all the counters above are measured in these
                // ticks.
                Thread.sleep(80);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the list with the same sound label as the last main menu, then switches to state 3
     * with menuTop 60.
     */
    final void showMainMenu() {
        if (mainMenu[2].equals("Sound Off")) {
            menuItems = new String[]{
                "Start Game",
                "Instructions",
                "Sound Off",
                "Top Score",
                "Global Scorecard",
                "About Sampleware",
                "Exit"
            };
        } else {
            menuItems = new String[]{
                "Start Game",
                "Instructions",
                "Sound On",
                "Top Score",
                "Global Scorecard",
                "About Sampleware",
                "Exit"
            };
        }
        mainMenu = menuItems;
        state = 3;
        screen.menuTop = 60;
        screen.screenId = 3;
    }

    /**
     * Shows the four-item list in state 7 with menuTop 100; mainMenu is not touched.
     */
    final void showContinueMenu() {
        menuItems = new String[]{
            "Continue",
            "New Game",
            "Main Menu",
            "Exit"
        };
        state = 7;
        screen.menuTop = 100;
        screen.screenId = 3;
    }

    /**
     * Zeroes both grids for the first cols columns and rows rows. Both arrays must already be at
     * least that large, or an ArrayIndexOutOfBoundsException escapes.
     */
    final void resetCells(int cols, int rows) {
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                cellStates[i][j] = 0;
                cellCounts[i][j] = 0;
            }
        }
    }

    final void incrementCell(int col, int row) {
        // Bounds come from cellCounts, with the row count taken from column 0; coordinates off the
        // board are ignored, so a neighbour past the edge does nothing.
        if (col < 0 || col >= cellCounts.length || row < 0 || row >= cellCounts[0].length) {
            return;
        }
        cellCounts[col][row]++;
    }

    /**
     * Off-board coordinates and cells not in state 0 or 3 are ignored, which is what stops the
     * flood fill at the edges and at cells already opened.
     */
    final void revealCell(int col, int row) {
        if (col >= 0 && col < cellCounts.length && row >= 0 && row < cellCounts[0].length) {
            switch (cellStates[col][row]) {
                default: {
                    return;
                }
                case 0:
                case 3: {
                    if (cellCounts[col][row] == 0) {
                        // empty cell: open all neighbours as well
                        cellStates[col][row] = 2;
                        // The cell was marked 2 first, so the recursive calls return at it instead
                        // of looping back; recursion depth grows with the size of the empty
                        // region.
                        this.revealCell(col - 1, row - 1);
                        this.revealCell(col, row - 1);
                        this.revealCell(col + 1, row - 1);
                        this.revealCell(col - 1, row);
                        this.revealCell(col + 1, row);
                        this.revealCell(col - 1, row + 1);
                        this.revealCell(col, row + 1);
                        this.revealCell(col + 1, row + 1);
                        return;
                    }
                    // A count of 9 or more ends the game: the hit cell is stored, stepCounter
                    // restarts for the state 8 delay and sound 1 plays.
                    if (cellCounts[col][row] >= 9) {
                        this.outcome = 1;
                        this.hitCol = col;
                        this.hitRow = row;
                        this.stepCounter = 0;
                        this.state = 8;
                        this.screen.playSound(1);
                        return;
                    }
                    // Cells with counts 1 to 8 open with sound 2 and do not spread; zero cells
                    // opened above play no sound.
                    this.screen.playSound(2);
                    this.cellStates[col][row] = 2;
                    return;
                }
            }
        }
    }

    /**
     * exiting is set first so the run loop stops after its current sleep; the MIDlet's destroyApp
     * is then called before notifyDestroyed.
     */
    final void quit() {
        midlet.exiting = true;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Stops music 0, clears the flag counter's selection, and shows screen 12 in state 16.
     */
    final void resetGame() {
        screen.stopMusic(0);
        state = 16;
        flagCounter.selected = 0;
        screen.screenId = 12;
    }

    final void showScoreScreen(int screenId) {
        highScores.showScreen(screenId);
    }
}
