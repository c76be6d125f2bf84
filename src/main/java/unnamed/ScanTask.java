package unnamed;

/**
 * Submits a code to Game based on how the thresholds compare with points. The submit result is
 * compared but never kept.
 */
final class ScanTask implements Runnable {
    private final int points;
    private UploadScreen screen;

    ScanTask(UploadScreen screen, int points) {
        this.screen = screen;
        this.points = points;
    }

    public final void run() {
        // Makes sure Game is initialized before any submit call.
        if(!Platform.isInitialized()) {
            Game.initialize();
        }

        // The first threshold above points ends the loop: the code before it is the highest
        // reached, and none is submitted when the first threshold is already above.
        for(int index = 0; index < this.screen.thresholds.length; ++index) {
            if(this.screen.thresholds[index] > this.points) {
                // 提交结果未被使用；第一档也未达到时不提交
                if(index > 0) {
                    "0".equals(Game.submit(this.screen.codes[index - 1])[0]);
                }
                return;
            }
        }

        "0".equals(Game.submit(this.screen.codes[this.screen.codes.length - 1])[0]);
    }
}
