package unnamed;

/**
 * 联网任务
 */
final class ConnectTask implements Runnable {
    /**
     * screen supplies the MIDlet that is passed to Game.openDefault.
     */
    private UploadScreen screen;

    ConnectTask(UploadScreen screen) {
        this.screen = screen;
    }

    /**
     * 联网后打开默认页面
     */
    @Override
    public final void run() {
        // Goes online, then opens the platform's default page; render in state 10 sees the
        // connection and ends the flow.
        Game.initialize();
        // Runs only after Game.initialize returns.
        Game.openDefault(this.screen.midlet);
    }
}
