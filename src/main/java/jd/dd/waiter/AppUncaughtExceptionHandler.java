/*
 * Handles uncaught exceptions by building a report from the throwable chain, logging it, handing
 * it to a TCrashLog request and then killing the process. The report keeps the first frames of the
 * top throwable and, for the root cause, the frames from its first one inside the app's own
 * package. The report is capped near MAX_LOG_LENGTH characters. The constructor stores the package
 * name in the static KEYWORD, and resolveCause matches frame class names against it, so an
 * instance must be built first.
 */
package jd.dd.waiter;

import android.content.Context;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import jd.cdyjy.jimcore.http.protocol.TCrashLog;
import jd.dd.waiter.util.LogUtils;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = AppUncaughtExceptionHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context context = null;
    private static final int MAX_LOG_LENGTH = 4096;
    private static StringBuffer errorDataBuffer = new StringBuffer();
    private static String KEYWORD = null;

    /**
     * Frames at indexes below this are always copied for any throwable that is written out in
     * detail.
     */
    private static int FRIST_LINE = 3;

    public AppUncaughtExceptionHandler(final Context c) {
        this.context = c;
        // This is whatever default handler was in place when the constructor ran; it is called
        // only when handleException declines.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        KEYWORD = c.getPackageName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(TAG, "uncaughtException() ------>");
        // handleException returns false only for a null throwable; for any other throwable it
        // reaches exit() and the process is killed.
        if (!handleException(ex)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "uncaughtException->Error : ", e);
                }
                exit();
            }
        }
    }

    private void exit() {
        LogUtils.e(TAG, "exit()  ----->");
        try {
            // Pauses one second before killing the process, which gives the crash log request just
            // started a moment to run; System.exit with code 10 follows the kill call.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    private boolean handleException(Throwable ex) {
        LogUtils.e(TAG, "handleException  -----> ex: ", ex);
        if (ex == null) {
            return false;
        }
        String error = resolve(ex);
        LogUtils.e(TAG, error);
        TCrashLog crashLog = new TCrashLog(error);
        crashLog.execute();
        exit();
        return true;
    }

    /**
     * Builds the crash report text from the throwable and its causes.
     */
    private static String resolve(Throwable e) {
        String tempExceptionInfo;
        LogUtils.e(TAG, "JdUncaughtExceptionHandler->The original Exception: " + e.toString());
        try {
            StringBuffer exceptionString = new StringBuffer();
            exceptionString.append(errorDataBuffer.toString());
            resolveCause(e, exceptionString, true);
            LogUtils.e(TAG, "JdUncaughtExceptionHandler->size = " + exceptionString.length());
            LogUtils.e(TAG, exceptionString.toString());
            tempExceptionInfo = exceptionString.toString();
        } catch (Exception ex) {
            Writer writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            tempExceptionInfo = writer.toString();
        }
        return tempExceptionInfo;
    }

    private static void resolveCause(Throwable cause, StringBuffer sb, boolean isFirst) {
        if (null == cause) return;
        StringBuffer temp = new StringBuffer();
        // Only the outermost throwable and the root cause are written out; a link in the middle of
        // the chain goes straight to its own cause below.
        if (isFirst || null == cause.getCause()) {

            temp.append(cause.toString());
            temp.append("-");
            StackTraceElement[] stack = cause.getStackTrace();
            int recordLine = -1;

            for (int i = 0; i < stack.length; i++) {
                if (i < FRIST_LINE) {
                    addExceptionString(i, stack, temp);
                    if (stack[i].getClassName().contains(KEYWORD)) {
                        recordLine = FRIST_LINE;
                    }

                } else {
                    // A throwable that has a cause keeps just its first FRIST_LINE frames and
                    // stops here; only the root cause keeps deeper frames.
                    if (null == cause.getCause()) {
                        if (recordLine == -1) {
                            // Example: a root stack of 10 frames with no app frame among 0 to 2
                            // and the first one at index 6 gives frames 0, 1, 2, then 6 through 9.
                            if (stack[i].getClassName().contains(KEYWORD)) {
                                recordLine = i;
                                addExceptionString(i, stack, temp);
                            }
                        } else {
                            if (null == cause.getCause()) {
                                if (i >= recordLine) {
                                    addExceptionString(i, stack, temp);
                                }
                            }

                        }
                    } else {
                        break;
                    }
                }
            }

            if (null != cause.getCause()) {
                resolveCause(cause.getCause(), temp, false);
            } else {
                if (recordLine == -1) {
                    LogUtils.v(TAG, "JdUncaughtExceptionHandler->recordLine == -1recordLine == -1");
                    // When no frame matches KEYWORD, the whole stack from index FRIST_LINE - 1 is
                    // appended, so index 2 appears twice.
                    for (int i = FRIST_LINE - 1; i < stack.length; i++) {
                        addExceptionString(i, stack, temp);
                    }
                }
            }

        } else {
            resolveCause(cause.getCause(), temp, false);
        }
        // This is the room left under MAX_LOG_LENGTH, and when temp is longer only its tail is
        // appended. Example: sb holds 4000 chars, so maxLenth is 95, and a 200-char temp gives
        // substring(105, 199), which is 94 chars.
        int maxLenth = MAX_LOG_LENGTH - sb.length() - 1;
        if (maxLenth >= 1) {
            if (temp.length() > maxLenth) {
                sb.append(temp.substring(temp.length() - maxLenth, temp.length() - 1));
            } else {
                sb.append(temp);
            }
        }
    }

    private static void addExceptionString(int index, StackTraceElement[] stack, StringBuffer sb) {
        sb.append(stack[index].getClassName() + "." + stack[index].getMethodName() + "("
                + stack[index].getLineNumber() + ")\n");
    }

}
