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

        // The first score above threshold ends the loop: the label before it is the highest
        // reached, and none is submitted when the first score is already above.
        for(int index = 0; index < this.table.scores.length; ++index) {
            if(this.table.scores[index] > this.threshold) {
                // 提交结果未被使用；第一档也未达到时不提交
                if(index > 0) {
                    "0".equals(Game.submit(this.table.labels[index - 1])[0]);
                }
                return;
            }
        }

        "0".equals(Game.submit(this.table.labels[this.table.labels.length - 1])[0]);
    }
}
