/*
 * MIDlet entry point that builds the renderer, canvas, game engine, flag counter and bitmap font,
 * links them to each other, and shows the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MineSweeper_M2 extends MIDlet {

    Display display = null;

    private GameCanvas canvas = null;

    /**
     * Set by GameEngine.quit; the engine's run loop ends once it is true.
     */
    boolean exiting = false;

    GameEngine game;
    SceneRenderer view;
    FlagCounter flags;
    BitmapFont font;
    int pausedOnHide = 0;

    public MineSweeper_M2() {
        view = new SceneRenderer(this);
        canvas = new GameCanvas(this);
        game = new GameEngine(this);
        flags = new FlagCounter();
        try {
            // A missing font resource only prints a stack trace and leaves font null.
            font = new BitmapFont("14_0_Fugu.fnt", 14);
        } catch (IOException x) {
            x.printStackTrace();
        }

        if (display == null) {
            display = Display.getDisplay(this);
        }

        // The engine's thread is already running here, so these links must be set before its
        // splash counter reaches 100 and it first uses screen.
        game.screen = view;
        game.flagCounter = flags;

        view.board = game;
        view.flags = flags;

        flags.game = game;
        flags.view = view;

        display.setCurrent(canvas);

    }

    public void startApp() {
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
