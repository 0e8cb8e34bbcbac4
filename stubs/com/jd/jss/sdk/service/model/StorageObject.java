// Stand-in for the cloud file store SDK's object: the file to upload, its bucket and key, progress listener and cancel flag.
package com.jd.jss.sdk.service.model;

import com.jd.jss.sdk.service.OnFileUploadListener;

import java.io.File;

public class StorageObject {

    private File file;
    private String name;
    private String bucketName;
    private OnFileUploadListener listener;
    private volatile boolean cancel;

    public StorageObject() {
    }

    /** Attaches the file; its name becomes the object key. */
    public void AttachFileObject(File file) {
        this.file = file;
        this.name = file.getName();
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getContentLength() {
        return file == null ? 0 : file.length();
    }

    public void setOnFileUploadListener(OnFileUploadListener listener) {
        this.listener = listener;
    }

    public OnFileUploadListener getOnFileUploadListener() {
        return listener;
    }

    public void setCancelFileUploadFlag(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancelFileUploadFlag() {
        return cancel;
    }
}
