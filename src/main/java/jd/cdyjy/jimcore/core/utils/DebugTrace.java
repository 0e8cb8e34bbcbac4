/*
 * Writes the current thread's call stack as one debug log entry, so it appears only while
 * LogUtils.LOG is on.
 */
package jd.cdyjy.jimcore.core.utils;

/**
 * Logs the stack of the calling thread.
 */
public class DebugTrace {

    public static void printTraceStack() {
        StringBuilder sb = new StringBuilder("trace:");
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            sb.append("\n\tat ").append(e.toString());
        }
        LogUtils.d("DebugTrace", sb.toString());
    }
}
