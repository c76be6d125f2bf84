/*
 * Computes a scroll offset clamped to the range 0 to contentSize-viewSize. With wrap set, a step
 * beyond either end jumps to the other end. For example, contentSize 100, viewSize 30, current 60
 * and delta 20 give 80, which is clamped to 70.
 */
package unnamed;

/**
 * Clamped scrolling of a view of viewSize pixels over contentSize pixels.
 */
public final class ScrollMath {
    public static int computeScrollOffset(boolean wrap, int current, int delta, int viewSize, int contentSize) {
        if (delta > 0) {
            // 向下滚动（增加索引）
            if (current == contentSize - viewSize && wrap) {
                return 0;
            }
        } else {
            // 向上滚动（减少索引）
            if (delta < 0) {
                if (current == 0 && wrap) {
                    return contentSize - viewSize;
                }
            } else {
                // delta == 0
                return current;
            }
        }

        // If contentSize is smaller than viewSize, the upper clamp goes negative and the lower
        // clamp then returns 0.
        int result = current + delta;

        // 限制最大偏移量
        if (result + viewSize >= contentSize) {
            result = contentSize - viewSize;
        }

        // 限制最小偏移量
        if (result < 0) {
            result = 0;
        }

        return result;
    }
}
