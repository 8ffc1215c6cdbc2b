/**
 * Runs the owner's fetchScores on its own thread when started.
 */
final class BackgroundTask extends Thread {

    private HighScoreScreen owner;

    BackgroundTask(HighScoreScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.fetchScores();
    }
}
