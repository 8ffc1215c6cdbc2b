final class FlagCounter {

    GameEngine game;
    SceneRenderer config;
    int count = 0;

    final void removeFlag() {
        if (config.pageIndex > 0) {
            config.pageIndex--;
        }
    }

    final void addFlag() {
        if (config.pageIndex < config.pageCount) {
            config.pageIndex++;
        }
    }
}
