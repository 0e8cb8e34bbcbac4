/*
 * Cancels any running task, then starts a DownloadTask on the shared thread pool. That task's
 * background step builds a target path in the cache directory from the URL's last path segment. It
 * returns an existing file at that path without network access; otherwise it streams the HTTP body
 * into a ".tmp" sibling and renames it when done. Start, progress, success and failure reach the
 * listener through AsyncTask's main-thread hooks; the onCancel call made inside the copy loop runs
 * on the background thread. An IOException is parked in the outer exception field, which
 * onPostExecute hands to onFail.
 */
package jd.dd.waiter.util.jss;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.util.FileType;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

/**
 * Downloads one chat message's file into the file cache directory and reports through
 * OnDownloadFileListener; only the latest task is held, so a new download replaces it, and each
 * task reports with the message it was started for.
 */
public class JSSDownloadFileUtils {

    private final String TAG = "JSS_TAG";
    /**
     * Read at each callback rather than captured per task, so a listener set after download()
     * still gets that task's later events; while it is null, progress is not even published from
     * the copy loop.
     */
    private OnDownloadFileListener onDownloadListener = null;
    /**
     * Fixed at construction; every task writes into this directory, so changing the cache location
     * needs a new instance.
     */
    private final File fileDirFile;

    /**
     * Holds only the most recently started task; earlier tasks keep running or finishing on their
     * own once replaced.
     */
    public DownloadTask downloadTask = null;


    public JSSDownloadFileUtils() {
        fileDirFile = FileUtils.getFileCacheDir();
    }

    public void setDownloadListener(OnDownloadFileListener listener) {
        onDownloadListener = listener;
    }

    /**
     * Assigned only in the IOException path of the copy and never reset, so onFail receives
     * whatever was stored last, or null for an empty or malformed URL.
     */
    private Exception exception;

    /**
     * A null or empty strUrl still starts a task; its background step returns null at once, so the
     * listener sees onStart followed by onFail.
     */
    public void download(TbChatMessages msg, String strUrl) {
        // 如果之前的downloadTask正在运行，先取消
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The old task reports onCancel with its own message.
            downloadTask.cancel(true);
        }

        //增加下载任务
        downloadTask = new DownloadTask(msg);
        // THREAD_POOL_EXECUTOR lets this task start without waiting behind the cancelled one,
        // which may still be finishing its current chunk.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
    }

    /**
     * The String result is the absolute path of the downloaded or already cached file, or null on
     * failure or cancellation.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private final TbChatMessages msgObj;

        private DownloadTask(TbChatMessages msg) {
            LogUtils.d(TAG, "DownloadTask() ---->");
            msgObj = msg;
        }

        /**
         * AsyncTask calls this on the main thread instead of onPostExecute once cancel() has been
         * called, passing whatever doInBackground returned.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            LogUtils.d(TAG, "onCancelled() ---->");
            if (onDownloadListener != null) {
                onDownloadListener.onCancel(msgObj);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.d(TAG, "onPreExecute() ---->");
            if (onDownloadListener != null) {
                onDownloadListener.onStart(msgObj);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            LogUtils.d(TAG, "onPostExecute() ---->");
            if (onDownloadListener != null) {

                //比较精确，如果是已经被取消
                if (isCancelled()) {
                    //已经取消
                    onDownloadListener.onCancel(msgObj);
                } else {
                    //否则只要filePath是null，表示下载失败
                    if (filePath != null) {
                        // filePath is the full cache path built in download(), not just the file
                        // name.
                        onDownloadListener.onSuccess(filePath, msgObj);
                    } else {
                        //下载失败
                        onDownloadListener.onFail(exception, msgObj);
                    }
                }

            }
        }

        /**
         * values[0] is the percentage published from the copy loop, so it only ever carries even
         * numbers.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            LogUtils.d(TAG, "onProgressUpdate() ---->" + ": values:" + values[0]);
            super.onProgressUpdate(values);
            if (onDownloadListener != null) {
                onDownloadListener.onProgress(values[0], msgObj);
            }
        }


        /**
         * strings[0] is the single URL given to executeOnExecutor in the outer download().
         */
        @Override
        protected String doInBackground(String... strings) {
            LogUtils.d(TAG, "doInBackground() ---->");
            return download(strings[0]);
        }

        /**
         * 下载文件，然后返回文件的路径和文件名
         */
        private String download(String strUrl) {

            LogUtils.d(TAG, "download() ---->");

            // Returning null here leads onPostExecute to onFail without setting exception.
            if (TextUtils.isEmpty(strUrl)) {
                return null;
            }

            // True only when the URL carries all of Expires=, AccessKey= and Signature=.
            boolean isNewJSS = isNewJSS(strUrl);
            //旧的jss没有?Expires ?Signature使用下面的方法取得文件后缀是有问题的
            //将?Expires ?Signature去掉后，在取文件名
            String tmpUrl = strUrl;
            if (isNewJSS(strUrl)) {
                // The signed parameters come in any order, so the query is cut at its "?".
                int iIndex = strUrl.indexOf('?');
                // For example ".../dir/report.pdf?Expires=..&AccessKey=..&Signature=.." becomes
                // ".../dir/report.pdf", so the type check sees the real extension.
                tmpUrl = strUrl.substring(0, iIndex);
            }
            //是否是图片
            boolean isImg = FileType.isImage(FileType.getTypeInt(tmpUrl));

            //将?Expires ?Signature去掉后，在取文件名
            tmpUrl = null;
            if (isNewJSS) {
                int iIndex = strUrl.indexOf('?');
                tmpUrl = strUrl.substring(0, iIndex);
            }

            String filePath = "";
            String fileName = "";
            String tmpfileName = "";

            // Ends with the separator so the file name can be appended directly.
            filePath = fileDirFile.getAbsolutePath() + File.separator;
            if (isNewJSS) {
                // The last path segment becomes the cache name; for ".../dir/report.pdf" the file
                // is "<cacheDir>/report.pdf", and both branches below produce that same path.
                fileName = tmpUrl.substring(tmpUrl.lastIndexOf('/') + 1, tmpUrl.length());
                tmpfileName = filePath + fileName;
                if (isImg) {
                    fileName = filePath + fileName;
                } else {
                    fileName = filePath + fileName;
                }
            } else {
                // Without the signed parameters the whole URL tail is used, so ".../x/voice.amr"
                // gives "voice.amr".
                fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length());
                if (isImg) {
                    fileName = filePath + fileName;
                } else {
                    fileName = filePath + fileName;
                }
            }

            LogUtils.i(TAG, fileName);

            // Only the file name is the cache key, so any URL whose last segment matches an
            // existing file returns that file without downloading.
            File file = new File(fileName);
            if (file == null || !file.exists()) {
                URL url = null;
                try {
                    // A malformed URL returns null without setting exception.
                    url = new URL(strUrl);
                } catch (MalformedURLException e) {
                    LogUtils.e(TAG, "downloadAudio: new URL(url) e");
                    e.printStackTrace();
                    return null;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // The Content-Length header is the denominator for the percentage below.
                    long total = conn.getContentLength();
                    LogUtils.i(TAG, file.getAbsolutePath());
                    // Writing to a ".tmp" sibling means the final name appears only after a
                    // finished copy, because the existence check above treats any file at that
                    // name as complete.
                    File tmpfile = new File(file.getAbsolutePath() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(tmpfile);
                    byte[] buf = new byte[4096];
                    int readCount = -1;
                    int count = 0;
                    while ((readCount = is.read(buf, 0, buf.length)) > 0) {
                        count += readCount;
                        // With total 409600, count 8192 gives 2 and is published, while 12288
                        // gives 3 and is skipped; several reads in the same even percent each
                        // publish it again.
                        int percent = (int) (((float) count / total) * 100);
                        if (percent % 2 == 0 && onDownloadListener != null)
                            publishProgress(percent);
                        fos.write(buf, 0, readCount);
                        fos.flush();
                        //检查进度--》可能被取消--》然后删除掉*.tmp的文件
                        if (isCancelled() && onDownloadListener != null) {
                            // Cancellation is checked after each 4096-byte chunk has been written,
                            // and this listener call runs on the background thread.
                            onDownloadListener.onCancel(msgObj);
                            //如果取消，删除临时文件
                            if (tmpfile != null) {
                                // Deleting the partial file and nulling tmpfile skips the rename
                                // below; nulling fileName makes the task return null.
                                tmpfile.delete();
                                tmpfile = null;
                                if (file != null) {
                                    file.delete();
                                    file = null;
                                    fileName = null;
                                }
                            }
                            break;
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // Reached with tmpfile set only when the loop ended at end of stream, which
                    // moves the finished copy to its final name.
                    if (tmpfile != null) {
                        tmpfile.renameTo(file);
                    }

                    return fileName;
                } catch (IOException e) {
                    LogUtils.e(TAG, "DownloadAudioUtils:Exception: " + e.toString());
                    e.printStackTrace();
                    // Stored for onPostExecute, which passes it to onFail along with this task's
                    // message.
                    exception = e;
                    return null;
                }
            } else {
                // A cached hit still runs onStart, then onSuccess with this path, with no progress
                // events.
                LogUtils.i(TAG, "file exists filePath=" + file.getAbsolutePath() + "  file length=" + file.length());
                return fileName;
            }
        }
    }

    /**
     * Every callback receives the message the reporting task was created with, so one listener can
     * tell concurrent downloads apart.
     */
    public interface OnDownloadFileListener {
        void onSuccess(String FilePath, TbChatMessages msgObj);

        void onFail(Exception ex, TbChatMessages msgObj);

        void onProgress(int percentDone, TbChatMessages msgObj);

        void onStart(TbChatMessages msgObj);

        void onCancel(TbChatMessages msgObj);
    }

    /**
     * 检测是否是新的jss
     *
     * @param src jss地址，带有Expires、AccessKey和Signature参数
     * @return 是新的jss，返回true，否则返回false
     */
    public boolean isNewJSS(String src) {
        // The three markers may appear anywhere in the string, not necessarily as query
        // parameters.
        return !TextUtils.isEmpty(src) && src.contains("Expires=") && src.contains("AccessKey=") && src.contains("Signature=");
    }
}
