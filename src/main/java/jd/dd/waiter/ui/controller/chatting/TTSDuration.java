/*
 * A mutable timestamp range, inclusive at both ends. getOffsetAtTTS measures how far a timestamp
 * lies outside it, and offsetTTS stretches the nearer end to include it.
 */
package jd.dd.waiter.ui.controller.chatting;

/**
 * 时间戳范围信息
 */
public class TTSDuration {
    // 范围时间最小值
    public long ttsMin;
    // 范围最大值大
    public long ttsMax;

    public TTSDuration(long ttsMin, long ttsMax) {
        this.ttsMin = ttsMin;
        this.ttsMax = ttsMax;
    }

    /**
     * Returns 0 inside the range, otherwise the distance to the nearer end. For example, with
     * [100, 200], ts 50 gives 50 and ts 250 gives 50.
     */
    public long getOffsetAtTTS(long ts) {
        if (ts < ttsMin) {
            return ttsMin - ts;
        } else if (ts > ttsMax) {
            return ts - ttsMax;
        } else {
            return 0;
        }
    }

    /**
     * 时间扩展
     */
    public boolean offsetTTS(long ts) {
        // Moves only the bound that was crossed and returns whether anything changed.
        if (ts < ttsMin) {
            ttsMin = ts;
            return true;
        } else if (ts > ttsMax) {
            ttsMax = ts;
            return true;
        } else {
            return false;
        }
    }
}
