/*
 * Tests the score features against a local HTTP server started once for the class from
 * stubs/ScoreServer.java and reached as the HTTP proxy. It checks that a submitted win stands once
 * in the local top five and comes back in the Global Scorecard form. It also checks that a
 * cancelled submission keeps its time across a relaunch, and that the game returns to its main
 * menu when no server answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest extends MidletTest {

    static Process server;
    static String port;

    @BeforeClass
    public static void startScoreServer() throws Exception {
        // the score server's stand-in, reached as the HTTP proxy, as the README starts it
        ServerSocket free = new ServerSocket(0);
        port = String.valueOf(free.getLocalPort());
        // Port 0 made the system pick a free port, and the socket is closed so the server process
        // can bind that port.
        free.close();
        // Runs the server source file directly with the java launcher, its output mixed into the
        // test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", port).inheritIO().start();
        // Waits up to about ten seconds, in 100 ms steps, until a connection succeeds.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", Integer.parseInt(port)).close();
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // With these proxy settings the MIDlet's HTTP requests, made inside this JVM, reach the
        // local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @AfterClass
    public static void stopScoreServer() {
        server.destroy();
    }

    /**
     * Opens the Global Scorecard from the main menu's first item and accepts the note with *. It
     * then waits up to five seconds for a Form with at least two items; null means the canvas
     * stayed current.
     */
    private Form globalScorecard() throws InterruptedException {
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(11, midlet.view.screenId); // the note
        press(Canvas.KEY_STAR);
        for (int i = 0; i < 100 && (midlet.display.getCurrent() == canvas || ((Form) midlet.display.getCurrent()).size() < 2); i++) {
            Thread.sleep(50);
        }
        return midlet.display.getCurrent() == canvas ? null : (Form) midlet.display.getCurrent();
    }

    @Test
    public void submittedWinStandsOnceInTopFiveAndInTheGlobalScorecard() throws Exception {
        winToSubmitForm();
        // The form's first two items are the name and email fields.
        Form form = (Form) midlet.display.getCurrent();
        ((TextField) form.get(0)).setString("Alice Smith");
        ((TextField) form.get(1)).setString("alice@example.com");
        command("OK");
        waitForCanvas();
        assertEquals(3, midlet.game.state);
        assertEquals(false, midlet.game.paused);
        int entries = 0;
        for (int i = 0; i < 5; i++) {
            entries += midlet.game.highScores.names[i].equals("Alice Smith") ? 1 : 0;
        }
        assertEquals(1, entries);

        Form scores = globalScorecard();
        assertEquals("Global Scorecard", scores.getTitle());
        assertEquals(3, scores.size()); // two headings and the one score there is
        // The space in the submitted name comes back as an underscore.
        assertEquals("1. Alice_Smith - 1\n", ((StringItem) scores.get(2)).getText());
        command("Cancel");
        waitForCanvas();
        assertEquals(3, midlet.game.state);
    }

    @Test
    public void cancelKeepsTheWinAndTheGameReadsItBack() throws Exception {
        winToSubmitForm();
        int seconds = midlet.game.frames / 25;
        command("Cancel");
        waitForCanvas();
        assertEquals(seconds, midlet.game.highScores.times[0]);

        // Relaunching without deleting the stored data shows that the time and win count were
        // saved; 999 fills a slot with no time.
        stopMidlet();
        launch();
        assertEquals(seconds, midlet.game.highScores.times[0]);
        assertEquals(999, midlet.game.highScores.times[1]);
        assertEquals(1, midlet.game.highScores.winCount);
        toMainMenu();
        // Four presses of 2 wrap from the first item to the fourth, Top Score.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertEquals(10, midlet.view.screenId); // Top Score
        paint();
        press(Canvas.KEY_POUND);
        assertEquals(3, midlet.game.state);
    }

    @Test
    public void withNoServerTheGameGoesOn() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            winToSubmitForm();
            command("OK");
            waitForCanvas();
            assertEquals(3, midlet.game.state);
            // The local time is still recorded when the submission fails.
            assertTrue(midlet.game.highScores.times[0] < 999);

            // No scorecard form appears, and the game stays in the main menu.
            assertEquals(null, globalScorecard());
            assertEquals(3, midlet.game.state);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
