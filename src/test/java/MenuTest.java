/*
 * Checks the main menu and text screens by key: selection wrapping over seven items, and paging
 * that stops at both ends. It also checks the sound setting chosen at the start and toggled in the
 * menu, Exit, and pausing while another screen hides the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends MidletTest {

    @Test
    public void selectionGoesRoundAllSevenItems() {
        toMainMenu();
        // From the first item, 2 wraps to the seventh and 8 wraps back.
        press(Canvas.KEY_NUM2);
        assertEquals(6, midlet.flags.selected);
        press(Canvas.KEY_NUM8);
        assertEquals(0, midlet.flags.selected);
        for (int i = 0; i < 7; i++) {
            press(Canvas.KEY_NUM8);
        }
        assertEquals(0, midlet.flags.selected);
    }

    @Test
    public void textPagesPageAndStopAtTheirEnds() {
        toMainMenu();
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(9, midlet.view.screenId); // Instructions
        // The paint computes pageCount. Pressing 8 one more time than there are further pages
        // shows that paging stops at the last page, and likewise 2 stops at page 0.
        paint();
        int last = midlet.view.pageCount;
        assertTrue(last > 0);
        for (int i = 0; i <= last; i++) {
            press(Canvas.KEY_NUM8);
        }
        assertEquals(last, midlet.view.pageIndex);
        press(Canvas.KEY_NUM2);
        assertEquals(last - 1, midlet.view.pageIndex);
        for (int i = 0; i <= last; i++) {
            press(Canvas.KEY_NUM2);
        }
        assertEquals(0, midlet.view.pageIndex);
        // # returns to the main menu and resets pageIndex to 0.
        press(Canvas.KEY_NUM8, Canvas.KEY_POUND);
        assertEquals(3, midlet.game.state);
        assertEquals(0, midlet.view.pageIndex);

        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(91, midlet.view.screenId); // About Sampleware
        paint();
        press(Canvas.KEY_NUM5);
        assertEquals(3, midlet.game.state);
    }

    @Test
    public void soundIsSetAtStartAndInTheMenu() throws Exception {
        // these machines have no sound device: the Player's error is printed and the game goes on
        press(Canvas.KEY_STAR);
        assertEquals("Sound On", midlet.game.menuItems[2]);
        // Each time the third menu item is chosen, its label toggles between Sound On and Sound
        // Off.
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals("Sound Off", midlet.game.menuItems[2]);
        press(Canvas.KEY_NUM5);
        assertEquals("Sound On", midlet.game.menuItems[2]);
        // Back to Start Game, then through the story and level select into the first level;
        // opening a cell still works when its sound cannot play.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        waitFor(4);
        int[] cell = findCell(1);
        moveTo(cell[0], cell[1]);
        press(Canvas.KEY_NUM5); // the cell sound
        assertEquals(2, midlet.game.cellStates[cell[0]][cell[1]]);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMainMenu();
        // 2 from the first item reaches Exit, which ends the MIDlet in the emulator.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertTrue(midlet.exiting);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void hidingTheCanvasPausesTheGameAndShowingItResumes() throws Exception {
        startLevel(0);
        midlet.display.setCurrent(new Form("Incoming call")); // the host hides the canvas
        Thread.sleep(300);
        // The sleeps give the host time to deliver the hide and show notifications; play pauses
        // with frames frozen while hidden and resumes once the canvas is shown again.
        assertTrue(midlet.game.paused);
        int frames = midlet.game.frames;
        Thread.sleep(300);
        assertEquals(frames, midlet.game.frames);
        midlet.display.setCurrent(canvas);
        waitForCanvas();
        Thread.sleep(100);
        assertEquals(false, midlet.game.paused);
        Thread.sleep(300);
        assertTrue(midlet.game.frames > frames);
    }
}
