/*
 * Runs Game.initialize on the caller's thread, then sleeps one second and ignores interruption.
 * The screen argument is not kept.
 */
package unnamed;

/**
 * 延迟任务
 */
final class DelayTask implements Runnable {
    DelayTask(UploadScreen screen) {
    }

    /**
     * 初始化后等待 1000 毫秒
     */
    @Override
    public final void run() {
        Game.initialize();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
    }
}
