package unnamed;

/**
 * 查询任务，结果写入 screen.result
 */
final class QueryTask implements Runnable {
    private UploadScreen screen;
    private final int points;

    /**
     * 构造查询任务
     * @param screen 父屏幕组件
     * @param points 上传的积分
     */
    QueryTask(UploadScreen screen, int points) {
        this.screen = screen;
        this.points = points;
    }

    /**
     * 执行查询任务
     */
    @Override
    public final void run() {
        if (Game.hasSession()) {
            String[] result;
            // With a session open, this requests with the points and then releases. Without one, it
            // uses requestWith.
            result = Game.request(this.points);

            Game.release();

            // 根据结果设置状态
            if ("0".equals(result[0])) {
                // A result of 1 means the first result field was "0". A result of 2 means any
                // other value.
                screen.result = 1;
            } else {
                screen.result = 2;
            }
        } else {
            String[] result = Game.requestWith(this.points, "0");
            if ("0".equals(result[0])) {
                screen.result = 1;
            } else {
                screen.result = 2;
            }
        }
    }
}
