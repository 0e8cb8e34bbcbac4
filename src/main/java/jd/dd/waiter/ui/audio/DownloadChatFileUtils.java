/*
 * Downloads a chat attachment from a URL on a background AsyncTask and hands the local file path
 * to a listener on the UI thread. download() cancels any task still held, records fileType and
 * starts a new DownloadTask. The task builds a path in the audio or file cache directory from
 * fileType and the URL's last path segment. If that file already exists it is reused; otherwise
 * the body is streamed to a ".tmp" sibling and renamed into place. The listener gets onStart only
 * when a network fetch begins, then onSuccess with the path or onError for a null path, or
 * onCancell if the task was cancelled.
 */
package jd.dd.waiter.ui.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

/**
 * 下载聊天文件
 *
 */
public class DownloadChatFileUtils {
    private final String TAG = DownloadChatFileUtils.class.getName();

    private OnDownloadListener onDownloadListener = null;

    /**
     * Only the most recently started task is held. When download() cancels the previous one,
     * AsyncTask calls that task's onCancelled instead of onPostExecute, so the listener sees
     * onCancell rather than a success for the old request.
     */
    private DownloadTask downloadTask = null;

    /**
     * Both cache directories are resolved once, when this object is constructed.
     */
    private final File audioDirFile = FileUtils.getAudioCacheDir();

    private final File fileDirFile = FileUtils.getFileCacheDir();

    /**
     * Set by each download() call and read by the task during doInBackground to choose the
     * directory. "spx" and any unrecognised type go to the audio directory; "docx", "xls" and
     * "jpg" go to the file directory.
     */
    public String fileType;

    /**
     * 下载回调
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onSuccess(String filepath,ImageView imageView);

        /**
         * 下载失败
         */
        void onError(String message);

        /**
         * Called on the UI thread through publishProgress, and only when the target file is not
         * already on disk, just before the connection is opened.
         */
        void onStart(ImageView imageView);

        /**
         * Called instead of onSuccess or onError once the task has been cancelled.
         */
        void onCancell(ImageView imageView);
    }

    public void setDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * 根据url地址开始下载文件
     *
     * @param url
     */
    public void download(String url, ImageView imageView,String fileType) {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        this.fileType = fileType;
        downloadTask = new DownloadTask(imageView);
        // execute() must run on the UI thread; the URL arrives in doInBackground as params[0].
        downloadTask.execute(url);
    }

    class DownloadTask extends AsyncTask<String, Void, String> {
        private ImageView imageView = null;
        private WeakReference<ImageView> imageViewReference;
        private DownloadTask(ImageView imageView) {
            LogUtils.d(TAG, "DownloadTask() ---->");
            // The listener callbacks receive this view unchanged, so the caller can tell which
            // view a result belongs to.
            this.imageView = imageView;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected void onPostExecute(String filePath) {
            LogUtils.d(TAG, "onPostExecute() ---->");
            // A null path covers an empty URL, a malformed URL and any IOException during the
            // transfer; each of these reaches onError with the same message.
            if (null != onDownloadListener) {
                if (null != filePath) {
                    onDownloadListener.onSuccess(filePath,imageView);
                } else {
                    onDownloadListener.onError("onPostExecute: null == filePath ");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            LogUtils.d(TAG, "onProgressUpdate() ---->");
            if (null != onDownloadListener) {
                onDownloadListener.onStart(imageView);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            LogUtils.d(TAG, "onCancelled() ---->");
            if (null != onDownloadListener) {
                onDownloadListener.onCancell(imageView);
            }
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            LogUtils.d(TAG, "doInBackground() ---->");
            // Only the first parameter is used.
            return download(params[0]);
        }

        @SuppressWarnings("null")
        private String download(String url) {
            LogUtils.d(TAG, "download() ---->");
            String filePath = null;
            // A null or empty URL returns null without touching the disk, which leads to onError.
            if (TextUtils.isEmpty(url)) {
                return filePath;
            }

            /**
             *
             * 按文件类型选择存放目录：docx（文档），xls（表格），jpg(图片)存入文件目录，spx(语音)及其他类型存入音频目录
             */
            if ("spx".equals(DownloadChatFileUtils.this.fileType)) {
                // The file name is everything after the last '/': a URL ending in "/a/voice.spx"
                // gives "voice.spx". A URL with no '/' gives lastIndexOf -1, so substring(0) uses
                // the whole URL as the name.
                filePath = audioDirFile.getAbsolutePath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
            }else if ("docx".equals(DownloadChatFileUtils.this.fileType) || "xls".equals(DownloadChatFileUtils.this.fileType) || "jpg".equals(DownloadChatFileUtils.this.fileType)){
                filePath = fileDirFile.getAbsolutePath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
            }else{
                filePath = audioDirFile.getAbsolutePath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
            }
            LogUtils.i(TAG, filePath);

            File file = new File(filePath);
            // An existing file counts as a complete download. Its length is only logged, no
            // network request is made, and onStart is not fired.
            if (file != null && file.exists()){
                LogUtils.i(TAG, "file exists filePath=" + file.getAbsolutePath()+"  file length="+file.length());
            }else{
                // Triggers onProgressUpdate on the UI thread, which forwards to the listener's
                // onStart.
                publishProgress();
                URL audioUrl;
                try {
                    audioUrl = new URL(url);
                } catch (MalformedURLException e) {
                    LogUtils.e(TAG, "downloadAudio: new URL(url) e");
                    e.printStackTrace();
                    return null;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) audioUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    LogUtils.i(TAG, file.getAbsolutePath());
                    // Writing to a ".tmp" name keeps a partly written download from occupying the
                    // final name, which the existence check above treats as finished. The rename
                    // happens only after the whole stream has been copied.
                    File newFile = new File(file.getAbsolutePath() + ".tmp");
                    FileOutputStream fos = new FileOutputStream(newFile);

                    int byteCount = 0;
                    byte[] buffer = new byte[1024 * 4];
                    // read returns -1 at end of stream, which ends the loop. Each chunk of up to
                    // 4096 bytes is written and flushed as it arrives.
                    while ((byteCount = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, byteCount);
                        fos.flush();
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    newFile.renameTo(file);
                } catch (IOException e) {
                    LogUtils.e(TAG, "DownloadAudioUtils:Exception: " + e.toString());
                    e.printStackTrace();
                    return null;
                }
            }
            return filePath;
        }
    }
}
