/*
 * Contract for fetching a URL's content off the main thread and passing the received stream,
 * together with the caller's filename, to a callback, with an optional completion step afterwards.
 */
package jd.dd.waiter.util.imageloader;

import android.content.Context;

import java.io.InputStream;

/**
 * Fetches a URL and hands its content to a callback.
 */
public interface UrlDownloader {

    interface UrlDownloaderCallback {
        void onDownloadComplete(UrlDownloader downloader, InputStream in, String filename);
    }

    /**
     * Downloads the URL off the main thread; the callback reads the stream there, and
     * {@code completion} (may be null) runs afterwards, also when the download failed.
     */
    void download(Context context, String url, String filename, UrlDownloaderCallback callback, Runnable completion);
}
