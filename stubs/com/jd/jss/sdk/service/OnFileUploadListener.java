// Stand-in for the cloud file store SDK's upload listener.
package com.jd.jss.sdk.service;

public interface OnFileUploadListener {

    /** Bytes sent so far. */
    void onProgress(long transferred);

    /** The upload was cancelled. */
    void onStop();
}
