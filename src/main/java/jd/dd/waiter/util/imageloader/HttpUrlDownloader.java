/*
 * Runs each download on a shared pool of three threads. download queues a task, fetch follows up
 * to five redirects by hand and passes the stream of a 200 answer to the callback, and the
 * completion runnable runs afterwards in every case. Failures are logged rather than passed to the
 * callback, so a caller sees a failure only as completion without a prior onDownloadComplete.
 * cancel works per instance and is checked both before the request and before the callback.
 */
package jd.dd.waiter.util.imageloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.dd.waiter.util.LogUtils;

/**
 * Downloads http(s) URLs, following redirects (the JVM's proxy settings apply).
 */
public class HttpUrlDownloader implements UrlDownloader {

    private static final String TAG = HttpUrlDownloader.class.getSimpleName();
    /**
     * Static, so all instances share the three threads, and extra downloads wait in the pool's
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final int MAX_REDIRECTS = 5;

    /**
     * volatile because cancel runs on a different thread from the pool thread that reads the flag.
     */
    private volatile boolean mCancelled;

    /** A download not yet started no longer calls back. */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void download(final Context context, final String url, final String filename,
                         final UrlDownloaderCallback callback, final Runnable completion) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A download cancelled before this point makes no network request, but
                    // completion below still runs.
                    if (!mCancelled) {
                        fetch(url, filename, callback);
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "download " + url, e);
                } finally {
                    // Placed in finally so completion runs after success, cancel, HTTP errors and
                    // redirect failures alike.
                    if (completion != null) {
                        completion.run();
                    }
                }
            }
        });
    }

    private void fetch(String url, String filename, UrlDownloaderCallback callback) throws IOException {
        String target = url;
        // i runs from 0 to 5, allowing up to six requests: the first one plus five redirects
        // before the loop gives up below.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // HttpURLConnection follows only redirects that keep the same protocol. A switch such
            // as http to https comes back as 301, 302 or 303, and this loop follows it.
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(30 * 1000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER) {
                target = conn.getHeaderField("Location");
                conn.disconnect();
                if (target == null) {
                    throw new IOException("redirect without location: " + url);
                }
                continue;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                // Any answer other than 200 counts as a failure, including 304 and 206.
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                if (callback != null && !mCancelled) {
                    // The stream is closed right after this call, so the callback must read it
                    // fully before returning.
                    callback.onDownloadComplete(this, in, filename);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            return;
        }
        throw new IOException("too many redirects: " + url);
    }
}
