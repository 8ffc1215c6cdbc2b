import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Test helper: the real MIDlet, started by MicroEmulator's Headless host and played by keys. */
abstract class MidletTest {

    MineSweeper_M2 midlet;
    GameCanvas canvas;

    @Before
    public void startMidlet() throws Exception {
        // "_MineSweeper" and "_wintime" are kept under user.home, which the pom points at target/
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        // listFiles gives null when the folder does not exist yet, as on a first run.
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        launch();
    }

    void launch() throws Exception {
        // The file RMS keeps records on disk, so a second launch reads what the first one saved.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "file", "MineSweeper_M2"});
        midlet = (MineSweeper_M2) MIDletBridge.getCurrentMIDlet();
        waitFor(0); // the loading bar is full: the sound question
        // The canvas is only taken once the sound question is showing.
        canvas = (GameCanvas) midlet.display.getCurrent();
    }

    @After
    public void stopMidlet() {
        // Tests that exit have already ended the MIDlet.
        if (!midlet.exiting) {
            midlet.game.quit();
        }
    }

    void press(int... keys) {
        for (int key : keys) {
            // Keys go straight to the canvas on the test thread, so their effect can be checked on
            // the next line.
            canvas.keyPressed(key);
        }
    }

    void waitFor(int state) throws InterruptedException {
        // Gives up after 400 x 50 ms = 20 s and then fails.
        for (int i = 0; i < 400 && midlet.game.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, midlet.game.state);
    }

    void paint() {
        // Draws into an off-screen image, which updates pageCount and posX / posY as a real paint
        // would.
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    /** No sound, the intro, the main menu. */
    void toMainMenu() {
        press(Canvas.KEY_POUND, Canvas.KEY_NUM5);
    }

    /** Start Game, the story, the level select, then the camera pan until play. */
    void startLevel(int level) throws InterruptedException {
        toMainMenu();
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        for (int i = 0; i < level; i++) {
            press(Canvas.KEY_NUM6);
        }
        press(Canvas.KEY_NUM5);
        waitFor(4);
    }

    /** Moves the cursor step by step, letting the map scroll after it. */
    void moveTo(int col, int row) throws InterruptedException {
        GameEngine game = midlet.game;
        for (int step = 0; step < 100 && (game.cursorCol != col || game.cursorRow != row); step++) {
            // Each key is sent only once the game is back in state 4.
            waitFor(4);
            // Moves along columns first, then rows.
            press(game.cursorCol < col ? Canvas.KEY_NUM6 : game.cursorCol > col ? Canvas.KEY_NUM4
                    : game.cursorRow < row ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
            paint();
            Thread.sleep(100);
        }
        assertEquals(col, game.cursorCol);
        assertEquals(row, game.cursorRow);
        waitFor(4);
    }

    /** The first cell, column by column, whose count is at least (mine) or exactly (not mine) the given one. */
    int[] findCell(int count) {
        int[][] counts = midlet.game.cellCounts;
        for (int col = 0; col < counts.length; col++) {
            for (int row = 0; row < counts[0].length; row++) {
                // Any count from 9 up counts as a mine. Returns null when no cell matches.
                if (count >= 9 ? counts[col][row] >= 9 : counts[col][row] == count) {
                    return new int[]{col, row};
                }
            }
        }
        return null;
    }

    void flagAllMines() throws InterruptedException {
        int[][] counts = midlet.game.cellCounts;
        for (int col = 0; col < counts.length; col++) {
            for (int row = 0; row < counts[0].length; row++) {
                if (counts[col][row] >= 9) {
                    moveTo(col, row);
                    press(Canvas.KEY_NUM3);
                }
            }
        }
    }

    /** Wins level 1 and answers the question after "Well Done!": the Submit Score form. */
    void winToSubmitForm() throws InterruptedException {
        startLevel(0);
        flagAllMines();
        waitFor(9);
        for (int i = 0; i < 100 && midlet.view.screenId != 5; i++) {
            Thread.sleep(50);
        }
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_STAR);
        for (int i = 0; i < 100 && midlet.display.getCurrent() == canvas; i++) {
            Thread.sleep(50);
        }
    }

    /** Presses the soft key of the current Form's command, as the host does. */
    void command(String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The commands are taken from the host's UI, as a soft key press would reach them.
        for (Object ui : access.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, access.getCurrent());
                return;
            }
        }
        // A label the form does not offer fails the test.
        throw new AssertionError("no command " + label);
    }

    void waitForCanvas() throws InterruptedException {
        for (int i = 0; i < 200 && midlet.display.getCurrent() != canvas; i++) {
            Thread.sleep(50);
        }
        assertEquals(canvas, midlet.display.getCurrent());
        Thread.sleep(200); // the host's showNotify and hideNotify
    }
}
