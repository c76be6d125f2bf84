package unnamed;

/**
 * Submits a label to Game based on how the scores compare with threshold. The submit result is
 * compared but never kept.
 */
final class ScanTask implements Runnable {
    private final int threshold;
    private UploadScreen table;

    ScanTask(UploadScreen table, int threshold) {
        this.table = table;
        this.threshold = threshold;
    }

    public final void run() {
        // Makes sure Game is initialized before any submit call.
        if(!Platform.isInitialized()) {
            Game.initialize();
        }

        // Only the first score above threshold triggers a submit, then the loop returns.
        for(int index = 0; index < this.table.scores.length; ++index) {
            if(this.table.scores[index] > this.threshold) {
                // 提交结果未被使用
                "0".equals(Game.submit(this.table.labels[index - 1])[0]);
                return;
            }
        }

        "0".equals(Game.submit(this.table.labels[this.table.labels.length - 1])[0]);
    }
}
