/*
 * Zips a log path and uploads the archive as one multipart/form-data POST to a fixed log endpoint,
 * making up to three attempts. uploadFile stores the path and listener and resets state. run reads
 * them, zips into a fixed file in the log directory, streams it in 4 KB chunks and parses the JSON
 * reply. cancel sets a volatile flag that the streaming loop polls once per chunk, which ends run
 * early. Listener callbacks are posted through a Handler, so they run on the looper of the thread
 * that constructed the object.
 */
package jd.dd.waiter.http.uploadbitmap;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.UUID;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IeqSimple;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.Zipper;

public class TUploadFile extends HttpTaskRunner {

    private static final String TAG = TUploadFile.class.getSimpleName();
    /**
     * Size of each read from the zip, and the chunk length passed to chunked streaming mode.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Static, so one random boundary is shared by every upload in the process. It appears in the
     * Content-Type header, the part header and the closing marker, and all three must match.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Cleared at the start of run; the success branch passes it to onCompleted.
     */
    public String mResultUrlTail;

    /**
     * Outcome text: set from string resources on connection, HTTP-status or exception failures,
     * then replaced by the server's msg when one is present.
     */
    public String mResultDesc;
    /**
     * Parsed server reply; kept across attempts, so the checks after the loop see the last reply
     * that parsed.
     */
    private IeqSimple result;
    private UploadProgressListener mProgressListener;
    private String mUploadFilePath;
    /**
     * Written by cancel, possibly from another thread, and polled once per chunk in run; volatile
     * so the loop sees the write.
     */
    public volatile boolean STOP = false;
    private Handler mHandler = new Handler();

    public class BitmapUploader {
        @Expose
        @SerializedName("code")
        public int code;

        @Expose
        @SerializedName("desc")
        public String desc;

        @Expose
        @SerializedName("path")
        public String path;

    }

    /**
     * Callbacks for one upload, each keyed by the path handed to uploadFile and posted to the
     * Handler's thread.
     */
    public interface UploadProgressListener {
        /**
         * Reports both outcomes: on success result is mResultUrlTail, on failure it is
         * mResultDesc.
         */
        void onCompleted(String path, String result);

        /**
         * value is the running byte total written so far; max is the length of the path given to
         * uploadFile.
         */
        void onProgress(String path, long value, long max);

        void onStop(String path);

        /**
         * Posted at the start of every attempt, so a retried upload reports it again.
         */
        void onStart(String path, long max);

        void onError(String path, String msg);
    }

    /**
     * Fixes the endpoint and method; run appends urlSubjoin's query to mUrl.
     */
    public TUploadFile() {
        mUrl = "https://logs.example/client/logFile/uploadLog";
        mMethod = "POST";

    }

    /**
     * Only records the request and resets result and the stop flag. Nothing is sent until run
     * executes, so this must be called first.
     */
    public void uploadFile(String filePath, UploadProgressListener progressLinstener) {
        mUploadFilePath = filePath;
        mProgressListener = progressLinstener;
        result = null;
        STOP = false;
    }

    @Override
    public void cancel() {
        // Takes effect at the next chunk read in run; after that the final completion callback is
        // skipped.
        STOP = true;
    }

    /**
     * 将一个InputStream里面的数据读取出来并且以指定字符集转换成字符串，去掉其中的换行符
     */
    public static String readAsString(InputStream is, String recode)
            throws IOException {
        // Carriage returns and line feeds are removed anywhere in the text, so a multi-line JSON
        // body becomes one line.
        byte data[] = readAsBytes(is);
        return new String(data, recode).replaceAll("\\r", "").replaceAll("\\n", "");
    }

    /**
     * 将InputStream里面的数据全部读取并且存储在byte数组里面
     */
    public static byte[] readAsBytes(InputStream is)
            throws IOException {
        // Loops until read returns -1, so it blocks until the stream ends, and it closes the given
        // stream itself.
        int len;
        byte buf[] = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        byte data[] = baos.toByteArray();
        baos.close();
        is.close();
        return data;
    }

    /**
     * Returns null only for an empty path. If zipping fails it deletes the partial archive but
     * still returns the File, which run then rejects through its exists check. The archive name is
     * fixed, so each call overwrites the previous zip.
     */
    private File doZip(String path) {
        if (TextUtils.isEmpty(path)) return null;
        File zipFile = null;
        boolean sucessFlag = false;

        zipFile = new File(LogUtils.getDir(), "android_log.zip");
        try {
            Zipper.zip(path, zipFile.getAbsolutePath());
            sucessFlag = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!sucessFlag && zipFile.exists()) {
            zipFile.delete();
        }
        return zipFile;
    }

    @Override
    public void run() {
        mResultUrlTail = null;
        mResultDesc = null;
        File zipfile = doZip(mUploadFilePath);
        // Covers an empty path, a failed zip and an empty archive: onError is posted and no
        // request is made.
        if (zipfile == null || !zipfile.exists() || zipfile.length() <= 0) {
            if (mProgressListener != null) mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressListener.onError(mUploadFilePath, "文件不存在");
                }
            });
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Part header: a boundary line, a disposition naming field upload with the zip's file
        // name, a part Content-Type, then a blank line before the bytes.
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        //name是post中传参的键 filename是文件的名称
        sb.append("Content-Disposition:form-data; name=\"upload\"; filename=" + "\"" + FileUtils.getFileName(zipfile.getAbsolutePath()) + "\"").append(LINE_END);
        sb.append("Content-Type:multipart/form-data");
        sb.append(LINE_END).append(LINE_END);
        StringBuilder endsb = new StringBuilder();
        // Closing marker is CRLF, then the boundary wrapped in -- on both sides, which ends the
        // multipart body.
        endsb.append(LINE_END).append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);
        boolean bSuccess = false;

        HttpURLConnection conn = null;
        FileInputStream in = null;
        long allUploadLength = 0;
        // retryTime-- > 0 tests 3, 2, 1 and then 0, giving three attempts; a success sets bSuccess
        // and stops the loop sooner.
        int retryTime = 3;
        StringBuffer urlStr = new StringBuffer();
        urlStr.append(mUrl);
        String query = this.urlSubjoin();
        // Example: mUrl ending in uploadLog with query a=1 gives uploadLog?a=1, while a URL that
        // already ends in ? gets the query appended directly.
        if (!TextUtils.isEmpty(query)) {
            if (urlStr.toString().endsWith("?")) {
                urlStr.append(query);
            } else {
                urlStr.append("?");
                urlStr.append(query);
            }
        }
        LogUtils.d(TAG, "TFileUploader.Task->run->the url is =>" + urlStr.toString());
        final File filefinal = new File(mUploadFilePath);
        while (!bSuccess && retryTime-- > 0) {
            if (mProgressListener != null) mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressListener.onStart(mUploadFilePath, filefinal.length());
                }
            });
            conn = NetUtils.getConncetion(AppConfig.getInst().mAppContext, urlStr.toString());
            // A null connection sets code -2 and continues, which uses up one of the three
            // attempts.
            if (conn == null) {
                mOpCode = -2;
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_01);
                continue;
            }
            try {
                //分块上传，这个一定要设置在connect之前
                conn.setChunkedStreamingMode(IO_BUFFER_SIZE);
                conn.setRequestMethod(mMethod);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Accept", "*/*");
                long length = zipfile.length();
                conn.setRequestProperty("Content-Length", "" + length);
                conn.connect();

                DataOutputStream outStream = new DataOutputStream(
                        conn.getOutputStream());
                //write part header
                byte[] postData = sb.toString().getBytes();
                // getBytes() with no argument encodes the header in the platform default charset.
                outStream.write(postData);
                in = new FileInputStream(zipfile);
                int len = -1;
                byte[] buffer = new byte[IO_BUFFER_SIZE];
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    // Cancel path: releases the file and connection and returns at once, so result
                    // parsing and the final callbacks do not run.
                    if (STOP) {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                            in = null;
                        }
                        if (conn != null) {
                            conn.disconnect();
                            conn = null;
                        }
                        if (!STOP && mProgressListener != null)
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressListener.onStop(mUploadFilePath);
                                }
                            });
                        return;
                    }
                    outStream.write(buffer, 0, len);
                    outStream.flush();
                    // Declared outside the retry loop, so the total is not reset between attempts.
                    allUploadLength += len;
                    if (!STOP && mProgressListener != null) {
                        // Copied to a final local because the posted Runnable may run after later
                        // chunks have changed the total.
                        final long allUploadLengthFinal = allUploadLength;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressListener.onProgress(mUploadFilePath, allUploadLengthFinal, filefinal.length());
                            }
                        });
                    }

                }
                //读取结束写入下面的内容
                byte[] end_data = endsb.toString().getBytes();
                outStream.write(end_data);
                outStream.flush();
                //每一段portion写完都需要flush,最后写完以后要close
                outStream.close();
                //得到response
                int res = conn.getResponseCode();
                if (res == 200) {
                    //得到返回结果
                    String responseData = readAsString(conn.getInputStream(), "UTF-8");
                    //进行解析和业务处理
                    result = BaseGson.instance().gson().fromJson(responseData, IeqSimple.class);
                    // Success needs HTTP 200 and a parsed reply with code 1. A null parse or any
                    // other code leaves bSuccess false, and the loop tries again.
                    if (result != null)
                        bSuccess = (result.code == 1) ? true : false;
                } else {
                    mResultDesc = String.format(AppConfig.getInst().mAppContext.getString(R.string.http_error_06), res);
                }
            } catch (NullPointerException npe) {
                LogUtils.d(TAG, "HttpTaskRunner.NullPointerException->" + npe.toString());
                mOpCode = -20;
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);

            } catch (MalformedURLException mfe) {
                LogUtils.e(TAG, "HttpTaskRunner.MalformedURLException;Invalid url format->", mfe);
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_02);

            } catch (ProtocolException poe) {
                LogUtils.e(TAG, "HttpTaskRunner.ProtocolException;Un support protocol->", poe);
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_03);
            } catch (IOException e) {
                LogUtils.d(TAG, "HttpTaskRunner.IOException->" + e.toString());
                mOpCode = -40;
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_04);
            } catch (Exception e) {
                LogUtils.d(TAG, "Exception->" + e.toString());
                mOpCode = -50;
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);
            } finally {
                // Runs after every attempt, including the cancel return, closing the file and
                // dropping the connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    in = null;
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Skipped after a cancel, so no completion is reported in that case.
        if (!STOP) {
            // A server msg overrides any local error text, on success as well.
            if (result != null && !TextUtils.isEmpty(result.msg)) {
                mResultDesc = result.msg;
            }
            // Tests result rather than bSuccess, and result may come from an earlier attempt if a
            // later one threw.
            if (result != null && result.code == 1) {
                if (mProgressListener != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onCompleted(mUploadFilePath, mResultUrlTail);
                        }
                    });
            } else {
                // Failure is also reported through onCompleted, not onError, passing the
                // description instead.
                if (mProgressListener != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onCompleted(mUploadFilePath, mResultDesc);
                        }
                    });
            }
        }
    }


}
