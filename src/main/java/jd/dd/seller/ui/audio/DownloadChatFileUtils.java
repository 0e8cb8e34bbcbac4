/*
 * Downloads a remote file on a background AsyncTask into the app's audio or file cache and reports
 * events to one OnDownloadListener. download() cancels any running task, stores fileType on the
 * outer object and starts a new DownloadTask. The task reads fileType to pick the cache folder and
 * skips the network if the file already exists. Otherwise it writes a .tmp file and renames it
 * into place. Events reach the listener on the UI thread through onProgressUpdate, onPostExecute
 * and onCancelled.
 */
package jd.dd.seller.ui.audio;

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

import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.LogUtils;

public class DownloadChatFileUtils {

    private final String TAG = DownloadChatFileUtils.class.getName();

    /**
     * May stay null; every callback checks it first, so events are then dropped.
     */
    private OnDownloadListener onDownloadListener = null;

    private DownloadTask downloadTask = null;

    private final File audioDirFile = FileUtils.getAudioCacheDir();

    private final File fileDirFile = FileUtils.getFileCacheDir();
    public String fileType;

    public interface OnDownloadListener {
        void onStart(ImageView imageView);
        void onSuccess(String filePath, ImageView imageView);
        void onCancell(ImageView imageView);
        void onError(String error);
    }

    public void setDownloadListener(OnDownloadListener l) {
        this.onDownloadListener = l;
    }

    /**
     * Only one task runs per instance: the previous one is cancelled with interruption, which
     * makes AsyncTask call its onCancelled instead of onPostExecute.
     */
    public void download(String url, ImageView imageView, String fileType) {
        if(null!=downloadTask){
            downloadTask.cancel(true);
        }
        // Set before the new task starts because the task reads this shared field from its
        // background thread.
        this.fileType=fileType;
        downloadTask = new DownloadTask(imageView);
        downloadTask.execute(new String[]{ url });
    }

    class DownloadTask extends AsyncTask<String, Void, String> {

        private ImageView imageView = null;

        private WeakReference<ImageView> imageViewReference = null;

        private DownloadTask(ImageView imageView) {
            LogUtils.d(TAG, "DownloadTask() ---->");
            this.imageView = imageView;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * A null path covers an empty url, a malformed url and an IOException; all of them reach
         * the listener as onError.
         */
        @Override
        protected void onPostExecute(String filePath) {
            LogUtils.d(TAG, "onPostExecute() ---->");
            if(null!=onDownloadListener){
                if(null!=filePath){
                    onDownloadListener.onSuccess(filePath, imageView);
                }else{
                    onDownloadListener.onError("onPostExecute: null == filePath ");
                }
            }
        }

        /**
         * Runs on the UI thread after publishProgress, which happens only when a network download
         * is about to begin; a file already in the cache produces no onStart.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            LogUtils.d(TAG, "onProgressUpdate() ---->");
            if(null!=onDownloadListener){
                onDownloadListener.onStart(imageView);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            LogUtils.d(TAG, "onCancelled() ---->");
            if(null!=onDownloadListener){
                onDownloadListener.onCancell(imageView);
            }
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            LogUtils.d(TAG, "doInBackground() ---->");
            return download(params[0]);
        }

        private String download(String url) {
            LogUtils.d(TAG, "download() ---->");
            String filePath = null;
            if(!TextUtils.isEmpty(url)){

                // Only docx, xls and jpg go to the file cache; spx and any other type, including
                // null, go to the audio cache.
                if ("spx".equals(fileType)) {
                    filePath = audioDirFile.getAbsolutePath()+File.separator+url.substring(url.lastIndexOf('/')+1);
                }else if("docx".equals(fileType)||"xls".equals(fileType) || "jpg".equals(fileType)){
                    filePath = fileDirFile.getAbsolutePath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
                }else{
                    filePath = audioDirFile.getAbsolutePath()+File.separator+url.substring(url.lastIndexOf('/')+1);
                }
                LogUtils.i(TAG, filePath);
                File file = new File(filePath);
                // An existing file is treated as complete and returned without a download. This
                // relies on a download reaching the final name only after the rename below.
                if(null!=file&&file.exists()){
                    LogUtils.i(TAG,"file exists filePath="+file.getAbsolutePath()+"  file length="+file.length());
                }else{
                    // signals onStart to the listener on the UI thread
                    publishProgress();
                    URL fileUrl = null;
                    try {
                        fileUrl = new URL(url);
                    } catch (MalformedURLException e1) {
                        LogUtils.e(TAG, "downloadAudio: new URL(url) e");
                        e1.printStackTrace();
                        return null;
                    }
                    try { 
                        HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        LogUtils.i(TAG,file.getAbsolutePath());
                        // Writing to a .tmp sibling and renaming at the end keeps a partly written
                        // file from ever having the final name that the exists check above
                        // accepts.
                        File newFile = new File(file.getAbsolutePath()+".tmp");
                        FileOutputStream fos = new FileOutputStream(newFile);
                        int length;
                        byte[] buffer = new byte[4096];
                        while ((length = is.read(buffer, 0, buffer.length)) > 0)
                        {
                            fos.write(buffer, 0, length);
                            fos.flush();
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        newFile.renameTo(file);
                    } catch (IOException e) { 
                        LogUtils.e(TAG, "DownloadAudioUtils:Exception: "+e.toString());
                        e.printStackTrace();
                        // Clearing the path makes onPostExecute report an error rather than
                        // success for a broken download.
                        filePath = null;
                    }
                }
            }
            return filePath;
        }

    }
}
