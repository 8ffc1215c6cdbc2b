/**
 * Moves view.pageIndex one step at a time, never below 0 or above view.pageCount.
 */
final class FlagCounter {

    GameEngine game;
    SceneRenderer view;
    int selected = 0;

    final void previousPage() {
        if (view.pageIndex > 0) {
            view.pageIndex--;
        }
    }

    final void nextPage() {
        if (view.pageIndex < view.pageCount) {
            view.pageIndex++;
        }
    }
}
