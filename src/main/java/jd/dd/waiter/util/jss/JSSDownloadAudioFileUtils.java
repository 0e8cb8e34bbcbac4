/*
 * Downloads a voice clip on the thread-pool executor into the audio cache and reports on the main
 * thread: onStart first, then onSuccess with the file path, onFail with the recorded exception, or
 * onCancel. The cache file name comes from the link's last path segment, so a link already fetched
 * is served from disk. Bytes go to a .tmp file and are renamed only when complete, so a partial
 * download never looks like a cached clip.
 */
package jd.dd.waiter.util.jss;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

/**
 * Downloads one voice clip into the audio cache directory and reports through
 * OnDownloadAudioListener, passing back the view that shows the clip. A clip already in the cache
 * is not fetched again.
 */
public class JSSDownloadAudioFileUtils {

    private final String TAG = "JSS_TAG";
    /**
     * Read on the main thread as each callback fires, so a listener set or cleared mid-download
     * applies to that download's remaining callbacks.
     */
    private OnDownloadAudioListener onDownloadListener = null;

    public void setDownloadListener(OnDownloadAudioListener listener) {
        onDownloadListener = listener;
    }

    /**
     * @param strUrl the clip's link
     * @param view   the view handed back to the listener
     * @param suffix the file extension used when the link's file name has none
     */
    public void download(String strUrl, ImageView view, String suffix) {
        // THREAD_POOL_EXECUTOR lets several clips download in parallel instead of one after
        // another on AsyncTask's serial default executor.
        new DownloadTask(view, suffix).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private final ImageView mView;
        private final String mSuffix;
        /**
         * Set only on the failure paths of doInBackground; it stays null when only the rename
         * fails, and onFail then receives null.
         */
        private Exception mException;

        private DownloadTask(ImageView view, String suffix) {
            mView = view;
            mSuffix = suffix;
        }

        @Override
        protected void onPreExecute() {
            if (onDownloadListener != null) {
                onDownloadListener.onStart(mView);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute once the task was cancelled, so a
         * cancelled task never reports success or failure.
         */
        @Override
        protected void onCancelled(String s) {
            if (onDownloadListener != null) {
                onDownloadListener.onCancel(mView);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (onDownloadListener == null) {
                return;
            }
            if (filePath != null) {
                onDownloadListener.onSuccess(filePath, mView);
            } else {
                onDownloadListener.onFail(mException);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String strUrl = strings[0];
            if (TextUtils.isEmpty(strUrl)) {
                mException = new IllegalArgumentException("empty audio link");
                return null;
            }
            // signed links carry ?Expires=...; the file name is taken before the query
            String name = strUrl;
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            // Example: a link ending /voice/abc123?Expires=1 gives abc123, and with suffix mp3 the
            // file is abc123.mp3; a name that already contains a dot is kept as it is.
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.indexOf('.') < 0 && !TextUtils.isEmpty(mSuffix)) {
                name = name + "." + mSuffix;
            }
            File file = new File(FileUtils.getAudioCacheDir(), name);
            // An empty file does not count as cached and is fetched again.
            if (file.exists() && file.length() > 0) {
                return file.getAbsolutePath();
            }
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                conn.setDoInput(true);
                conn.connect();
                // Any status other than 200 goes to the catch below, which removes the .tmp file
                // and records the error.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + strUrl);
                }
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(tmpFile);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream; checking isCancelled on each chunk
                    // lets a cancel stop the transfer early.
                    while ((n = is.read(buf)) > 0) {
                        if (isCancelled()) {
                            break;
                        }
                        fos.write(buf, 0, n);
                    }
                } finally {
                    fos.close();
                    is.close();
                    conn.disconnect();
                }
                // A cancelled download or a failed rename leaves no file behind, so the next call
                // fetches the clip afresh.
                if (isCancelled() || !tmpFile.renameTo(file)) {
                    tmpFile.delete();
                    return null;
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                LogUtils.e(TAG, "download audio failed: " + strUrl, e);
                tmpFile.delete();
                mException = e;
                return null;
            }
        }
    }

    public interface OnDownloadAudioListener {
        void onSuccess(String filePath, ImageView imageView);

        void onStart(ImageView imageView);

        void onFail(Exception e);

        void onCancel(ImageView imageView);
    }
}
