/*
 * Drives the midlet with key presses and checks the screen and game state that follow. It also
 * sets screen ids and game states directly to paint each one.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartupTest extends MidletTest {

    @Test
    public void keysLeadFromTheLoadingBarToTheMainMenu() {
        // launch() waited for the loading bar to hand over to the sound question
        assertEquals(0, midlet.view.screenId);
        assertEquals(canvas, midlet.display.getCurrent());
        press(Canvas.KEY_POUND);
        assertEquals(2, midlet.view.screenId); // the intro
        assertEquals("Sound Off", midlet.game.menuItems[2]);
        press(Canvas.KEY_NUM5);
        assertEquals(3, midlet.game.state);
        assertEquals(3, midlet.view.screenId);
        assertEquals("Start Game", midlet.game.menuItems[0]);
        assertEquals(false, midlet.game.paused);
    }

    @Test
    public void everyScreenPaints() throws Exception {
        int[] screens = {1, 0, 2, 2, 3, 6, 7, 8, 9, 10, 11, 12, 91};
        for (int i = 0; i < screens.length; i++) {
            midlet.view.screenId = screens[i];
            paint();
        }
        // Level 0 reuses the midlet launched for the test. Levels 1 and 2 restart it first, so
        // each level's run starts from the main menu again.
        for (int level = 0; level < 3; level++) {
            if (level > 0) {
                stopMidlet();
                launch();
            }
            toMainMenu();
            press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
            // The number of NUM6 presses before the final NUM5 picks the level, so level 2 takes
            // two presses.
            for (int i = 0; i < level; i++) {
                press(Canvas.KEY_NUM6);
            }
            press(Canvas.KEY_NUM5); // the pan: screen 4 on the level's map
            paint();
            // From here each state is painted by writing the fields directly, with no key input
            // between paints.
            midlet.game.paused = true;
            paint();
            midlet.game.paused = false;
            midlet.game.state = 8; // the blast
            paint();
            midlet.view.screenId = 5;
            midlet.game.state = 9;
            paint();
            midlet.game.state = 10;
            paint();
        }
    }
}
