/*
 * Scans one file per call through a media scanner connection. scanFile stores the path and type
 * and then connects, the connected callback starts the scan, and the completed callback
 * disconnects.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Tells the media store about a saved file so the gallery shows it.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mConnection;
    /**
     * Held from scanFile until onMediaScannerConnected runs later. A second scanFile before then
     * replaces the stored path and type.
     */
    private String mPath;
    private String mMimeType;

    public MediaScanner(Context context) {
        mConnection = new MediaScannerConnection(context, this);
    }

    public void scanFile(String path, String mimeType) {
        mPath = path;
        mMimeType = mimeType;
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting here ends each connection after one file, so the next scanFile has to
        // connect again.
        mConnection.disconnect();
    }
}
