/*
 * Plays the game through the MIDlet's keys with the MidletTest helpers and checks the screen and
 * state numbers each step leads to. The tests cover the way from Start Game into play and the
 * minefield's counts. They also cover opening and flagging, pausing and the game menu, and losing.
 * Winning is followed up to the Submit Score form, and the largest level is checked for scrolling.
 * Each test starts a fresh MIDlet after its stored data has been deleted, so no scores carry over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GamePlayTest extends MidletTest {

    @Test
    public void startGameGoesThroughStoryAndLevelSelectToPlay() throws Exception {
        toMainMenu();
        press(Canvas.KEY_NUM5);
        assertEquals(12, midlet.view.screenId); // the story
        // pageCount is set while the wrapped story is drawn, so a paint must come before it is
        // checked.
        paint();
        assertTrue(midlet.view.pageCount > 0);
        press(Canvas.KEY_NUM8);
        assertEquals(1, midlet.view.pageIndex);
        press(Canvas.KEY_NUM2);
        assertEquals(0, midlet.view.pageIndex);
        press(Canvas.KEY_NUM5);
        assertEquals(6, midlet.view.screenId); // the level select
        // The three levels wrap: 4 from the first goes to the third, and 6 from the third goes
        // back to the first.
        press(Canvas.KEY_NUM4);
        assertEquals(2, midlet.flags.selected);
        press(Canvas.KEY_NUM6);
        assertEquals(0, midlet.flags.selected);
        // Picks the second level, 16 by 16 with 40 mines.
        press(Canvas.KEY_NUM6, Canvas.KEY_NUM5);

        int[][] counts = midlet.game.cellCounts;
        assertEquals(16, counts.length);
        assertEquals(16, counts[0].length);
        // A count of 9 or more marks a mine; every other cell must hold the number of mines among
        // its up to eight neighbours, clipped at the edges.
        int mines = 0;
        for (int col = 0; col < 16; col++) {
            for (int row = 0; row < 16; row++) {
                int around = 0;
                for (int c = Math.max(0, col - 1); c <= Math.min(15, col + 1); c++) {
                    for (int r = Math.max(0, row - 1); r <= Math.min(15, row + 1); r++) {
                        if ((c != col || r != row) && counts[c][r] >= 9) {
                            around++;
                        }
                    }
                }
                if (counts[col][row] >= 9) {
                    mines++;
                } else {
                    assertEquals(around, counts[col][row]);
                }
            }
        }
        assertEquals(40, mines);
        assertEquals(18, midlet.game.state); // the camera pan
        // Play begins as state 4 once the pan ends.
        waitFor(4);
    }

    @Test
    public void cellsOpenAndFlagsCount() throws Exception {
        // Opening a zero cell must also open its whole 3 by 3 neighbourhood, giving state 2 to
        // each cell.
        startLevel(0);
        int[][] cells = midlet.game.cellStates;
        int[] empty = findCell(0);
        moveTo(empty[0], empty[1]);
        press(Canvas.KEY_NUM5);
        for (int c = Math.max(0, empty[0] - 1); c <= Math.min(7, empty[0] + 1); c++) {
            for (int r = Math.max(0, empty[1] - 1); r <= Math.min(7, empty[1] + 1); r++) {
                assertEquals(2, cells[c][r]);
            }
        }
        int[] mine = findCell(9);
        moveTo(mine[0], mine[1]);
        // Key 3 flags the mine as state 1 and lowers the mines left from 10 to 9.
        press(Canvas.KEY_NUM3);
        assertEquals(1, cells[mine[0]][mine[1]]);
        assertEquals(9, midlet.game.mineCount - midlet.game.flagsPlaced); // the HUD's mines left
        press(Canvas.KEY_NUM5); // a flagged cell does not open
        assertEquals(4, midlet.game.state);
        // A second 3 lifts the flag and the count returns to 10.
        press(Canvas.KEY_NUM3);
        assertEquals(0, cells[mine[0]][mine[1]]);
        assertEquals(10, midlet.game.mineCount - midlet.game.flagsPlaced);
    }

    @Test
    public void pauseStopsTheTimerAndStarOpensTheContinueMenu() throws Exception {
        startLevel(0);
        // The sleep lets the frame counter advance before # pauses it.
        Thread.sleep(300);
        press(Canvas.KEY_POUND);
        assertTrue(midlet.game.paused);
        int frames = midlet.game.frames;
        assertTrue(frames > 0);
        press(Canvas.KEY_NUM6); // no move while paused
        assertEquals(0, midlet.game.cursorCol);
        // While paused, frames stay fixed; after a second # they advance again.
        Thread.sleep(300);
        assertEquals(frames, midlet.game.frames);
        press(Canvas.KEY_POUND);
        Thread.sleep(300);
        assertTrue(midlet.game.frames > frames);

        // * opens the game menu as state 7 with Continue selected, and choosing it returns to
        // play.
        press(Canvas.KEY_STAR);
        assertEquals(7, midlet.game.state);
        assertEquals("Continue", midlet.game.menuItems[midlet.flags.selected]);
        press(Canvas.KEY_NUM5);
        assertEquals(4, midlet.game.state);
        press(Canvas.KEY_STAR, Canvas.KEY_NUM8);
        assertEquals("New Game", midlet.game.menuItems[midlet.flags.selected]);
        // The third item of the game menu leads to the main menu.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(3, midlet.game.state); // Main Menu
        assertEquals("Start Game", midlet.game.menuItems[0]);
        assertEquals("Sound Off", midlet.game.menuItems[2]); // as chosen at the start
    }

    @Test
    public void openingAMineLosesAndRecordsTheTime() throws Exception {
        startLevel(0);
        int[] mine = findCell(9);
        moveTo(mine[0], mine[1]);
        // Opening a mine gives state 8 and outcome 1; the paint draws the blast before the wait
        // for state 10.
        press(Canvas.KEY_NUM5);
        assertEquals(8, midlet.game.state);
        assertEquals(1, midlet.game.outcome);
        paint(); // the blast
        waitFor(10);
        assertEquals(5, midlet.view.screenId);
        // Frames are turned into seconds at 25 per second, the value the lost game must store in
        // times[0].
        int seconds = midlet.game.frames / 25;
        press(Canvas.KEY_NUM5);
        assertEquals(3, midlet.game.state);
        waitForCanvas();
        assertEquals(seconds, midlet.game.highScores.times[0]);
        assertEquals(false, midlet.game.paused);
    }

    @Test
    public void flaggingEveryMineAndNoOtherCellWins() throws Exception {
        startLevel(0);
        // A flag on a non-mine cell blocks the win even after every mine is flagged.
        int[] safe = findCell(1);
        moveTo(safe[0], safe[1]);
        press(Canvas.KEY_NUM3);
        flagAllMines();
        assertEquals(4, midlet.game.state); // a wrong flag stands
        // Removing the wrong flag alone does not end the game. Turning one mine's flag off and on
        // again places a flag while only mines are flagged, which leads to state 9 and counts a
        // win.
        moveTo(safe[0], safe[1]);
        press(Canvas.KEY_NUM3);
        int[] mine = findCell(9);
        moveTo(mine[0], mine[1]);
        press(Canvas.KEY_NUM3, Canvas.KEY_NUM3);
        waitFor(9);
        assertEquals(1, midlet.game.highScores.winCount);
        for (int i = 0; i < 100 && midlet.view.screenId != 5; i++) {
            Thread.sleep(50);
        }
        press(Canvas.KEY_NUM5);
        assertEquals(7, midlet.view.screenId); // "Well Done!"
        paint();
        press(Canvas.KEY_NUM5);
        assertEquals(8, midlet.view.screenId); // submit the score?
        // # answers the score question, and the canvas gives way to the Submit Score form after a
        // short wait.
        press(Canvas.KEY_POUND);
        for (int i = 0; i < 100 && midlet.display.getCurrent() == canvas; i++) {
            Thread.sleep(50);
        }
        assertEquals("Submit Score", ((Form) midlet.display.getCurrent()).getTitle());
    }

    @Test
    public void levelThreeScrollsTheMapAfterTheCursor() throws Exception {
        // The third level is 32 by 16; the cursor stops at the board edges instead of wrapping as
        // the menus do.
        startLevel(2);
        assertEquals(32, midlet.game.cellStates.length);
        assertEquals(16, midlet.game.cellStates[0].length);
        press(Canvas.KEY_NUM4, Canvas.KEY_NUM2);
        assertEquals(0, midlet.game.cursorCol);
        assertEquals(0, midlet.game.cursorRow);
        int scrollX = midlet.view.scrollX, scrollY = midlet.view.scrollY;
        // Reaching the far corner scrolls the map right and down. After a paint the cursor box
        // lies within the 240 by 320 screen, at least 20 pixels from the top.
        moveTo(31, 15);
        press(Canvas.KEY_NUM6, Canvas.KEY_NUM8);
        assertEquals(31, midlet.game.cursorCol);
        assertEquals(15, midlet.game.cursorRow);
        assertTrue(midlet.view.scrollX > scrollX);
        assertTrue(midlet.view.scrollY > scrollY);
        paint();
        assertTrue(midlet.game.posX >= 0 && midlet.game.posX <= 240 - 32);
        assertTrue(midlet.game.posY >= 20 && midlet.game.posY <= 320 - 16);
        int[] safe = findCell(1);
        moveTo(safe[0], safe[1]);
        press(Canvas.KEY_NUM5);
        assertEquals(2, midlet.game.cellStates[safe[0]][safe[1]]);
    }
}
