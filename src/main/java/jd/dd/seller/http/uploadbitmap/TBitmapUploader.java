/*
 * Uploads one local image file as a multipart/form-data POST, and turns returned image paths into
 * full image addresses. A caller first sets the file and listener with uploadFile, then calls run,
 * which builds the part header and closing boundary, opens a connection through NetUtils, and
 * streams the file in 4 KB chunks while reporting progress. run then parses the JSON reply for
 * code, desc and path, making up to three attempts. cancel sets the volatile STOP flag, which the
 * write loop checks between chunks. The static helpers turn a path starting with "jfs" into an
 * http address on a server taken from mUrls, with an optional thumbnail size.
 */
package jd.dd.seller.http.uploadbitmap;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.NetUtils;

import org.json.JSONObject;

public class TBitmapUploader extends HttpTaskRunner {

    /**
     * Used both as the chunk length for chunked streaming and as the read buffer size, so each
     * write to the connection carries at most one chunk of file data.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;

    public static final String BITMAP_UPLOADER_URL = "img.example";

    private String mUploadFilePath;
    private UploadProgressListener mProgressListener;

    private static final String TAG = TBitmapUploader.class.getSimpleName();

    /**
     * Volatile because cancel is meant to be called from another thread while run is writing;
     * uploadFile resets it to false.
     */
    public volatile boolean STOP = false;

    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Created once when the class loads, so every instance and every retry uses the same multipart
     * boundary in both the Content-Type header and the body.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();


    /**
     * Callback shape with filePath, url and desc; run reports through UploadProgressListener
     * instead.
     */
    public interface TBitMapUploaderListener {
        void onCompleted(String filePath, String url, String desc);
        void onError(String filePath, String url, String errMsg);
    }

    /**
     * Receives every event from run: onStart once per attempt, onProgress after each chunk, and
     * then exactly one of onStop, onCompleted or onError.
     */
    public interface UploadProgressListener {
        void onStart(String filePath,long totalSize);
        void onProgress(String filePath, long uploadedLength,long totalLength);
        void onCompleted(String filePath, String urlTail);
        void onError(String filePath, String errMsg);
        void onStop(String filePath);
    }

    /**
     * Set from the reply's "path" field and read after run; reset to null at the start of each
     * run.
     */
    public String mResultUrlTail;
    public String mResultDesc;
    
    /**
     * Half the screen width in pixels, computed once in the static block when the class is first
     * used.
     */
    public static int SIZE_SEND_IMAGE = 0;
    static {
 		SIZE_SEND_IMAGE = App.getInst().getScreenWidth()/2;
    }

    /**
     * mUrl and mMethod are fields inherited from HttpTaskRunner; run appends the urlSubjoin()
     * query to this base URL.
     */
    public TBitmapUploader() {

        mUrl = "http://chat.example/upload";
        mMethod = "POST";
    }

    /**
     * Only stores state for the next run; it starts no network work itself. Clearing STOP lets an
     * instance that was cancelled earlier upload again.
     */
    public void uploadFile(String filePath, UploadProgressListener progressListener) {
        mUploadFilePath = filePath;
        mProgressListener = progressListener;
        STOP = false;
    }

    /**
     * Cooperative cancel: the upload stops only when the write loop reaches its next chunk, so a
     * request already waiting for its response runs to the end.
     */
    @Override
    public void cancel() {
       STOP = true;
    }

    /**
     * Both CR and LF are removed, so a reply spread over several lines becomes one line before
     * JSON parsing.
     */
    public static String readAsString(InputStream inputStream, String charset) throws IOException {
        byte[] data = readAsBytes(inputStream);
        String content = new String(data, charset);
        content = content.replaceAll("\\r", "");
        content = content.replaceAll("\\n", "");
        return content;
    }

    /**
     * Reads until end of stream in 1 KB steps. It closes the caller's input stream as well as its
     * own buffer.
     */
    public static byte[] readAsBytes(InputStream inputStream) throws IOException {
        int len = 0;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inputStream.close();
        return data;
    }

    /**
     * Runs one upload synchronously on the calling thread. It makes at most three attempts and
     * stops early on success or cancel. Each attempt sends the same header, the same file bytes
     * and the same trailer.
     */
    @Override
    public void run() {

        mResultUrlTail = null;
        mResultDesc = null;

        // Part header: "--" + boundary, a Content-Disposition naming field fileObject with the
        // file's name, a Content-Type, then a blank line before the raw bytes.
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX);
        sb.append(BOUNDARY);
        sb.append(LINE_END);
        sb.append("Content-Disposition:form-data; name=\"fileObject\"; filename=\""
                + FileUtils.getFileName(mUploadFilePath) + "\"").append(LINE_END);
        sb.append("Content-Type:image/pjpeg");
        sb.append(LINE_END);
        sb.append(LINE_END);
        String start_msg = sb.toString();
        // Trailer: a CRLF ends the file data, then "--" + boundary + "--" closes the multipart
        // body.
        StringBuilder sb2 = new StringBuilder();
        sb2.append(LINE_END);
        sb2.append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);
        String end_msg = sb2.toString();


        boolean bSuccess = false;
        FileInputStream fileInputStream = null;

        // Counts attempts. The post-decrement test allows exactly three passes: 3, 2 and 1 pass,
        // and 0 ends the loop.
        int nRetry = 3;
        long allUploadedLength = 0;

        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(mUrl);
        String tmpUrl = urlSubjoin();
        if(!TextUtils.isEmpty(tmpUrl)) {
            if (sbUrl.toString().endsWith("?")) {
                sbUrl.append(tmpUrl);
            } else {
                sbUrl.append("?");
                sbUrl.append(tmpUrl);
            }
        }
        LogUtils.d(TAG, "TFileUploader.Task->run->the url is =>" + sbUrl.toString());

        while (!bSuccess && nRetry-- > 0 ) {

            File file = new File(mUploadFilePath);
            // onStart fires again on every retry with the file's current length.
            if(mProgressListener != null)
                mProgressListener.onStart(mUploadFilePath, file.length());

            HttpURLConnection connection = NetUtils.getConncetion(AppConfig.getInst().mAppContext, sbUrl.toString());
            if (connection != null) {
                try {
                    // Chunked mode sends the body without a Content-Length, so the whole multipart
                    // body never has to be buffered in memory.
                    connection.setChunkedStreamingMode(IO_BUFFER_SIZE);
                    connection.setRequestMethod(mMethod);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Charsert", "UTF-8");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                            + BOUNDARY);
                    connection.setRequestProperty("Pragma", "no-cache");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Accept", "*/*");
                    connection.connect();
                    DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                    outStream.write(start_msg.toString().getBytes());

                    fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[IO_BUFFER_SIZE];
                    int len = 0;
                    while ( ( len = fileInputStream.read(buffer, 0, buffer.length) ) != -1 ) {
                        // STOP is checked before each chunk is written, and again before
                        // onProgress so no progress is reported after a cancel.
                        if(!STOP) {
                            outStream.write(buffer, 0, len);
                            outStream.flush();
                            allUploadedLength += len;
                            if(!STOP && mProgressListener != null) {
                                mProgressListener.onProgress(mUploadFilePath, allUploadedLength, file.length());
                            }
                        } else {
                            // Cleanup on cancel closes the file and disconnects here, then nulls
                            // both so the finally block does not close them a second time.
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                }
                                fileInputStream = null;
                            }

                            if (connection != null) {
                                connection.disconnect();
                                connection = null;
                            }

                            if(mProgressListener != null)
                                mProgressListener.onStop(mUploadFilePath);

                            // Returning here skips the later retries and the final
                            // onCompleted/onError; only onStop is reported.
                            return;
                        }
                    }

                    // The trailer is written only after the whole file has been sent.
                    outStream.write(end_msg.toString().getBytes());
                    outStream.flush();
                    outStream.close();

                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 is parsed. Any other status stores a formatted error in
                    // mResultDesc and moves on to the next attempt.
                    if (responseCode == 200) {
                        String result = readAsString(connection.getInputStream(), "UTF-8");
                        JSONObjectProxy jsonObject = new JSONObjectProxy(new JSONObject(result));
                        int code = jsonObject.getInt("code", -1);
                        // A missing "code" reads as -1, so only an explicit 0 counts as success.
                        // Any other value leaves bSuccess false and the loop tries again.
                        if (code == 0) {
                            bSuccess = true;
                        } else {
                            bSuccess = false;
                        }
                        mResultDesc = jsonObject.getStringOrNull("desc");
                        mResultUrlTail = jsonObject.getStringOrNull("path");
                        // continue still runs the finally block, which closes the file and
                        // disconnects before the loop condition is tested.
                        continue;
                    } else {
                        mResultDesc = String.format(AppConfig.getInst().mAppContext.getString(R.string.http_error_06), Integer.valueOf(responseCode));
                        continue;
                    }
                } catch (NullPointerException e) {
                    LogUtils.d(TAG, "HttpTaskRunner.NullPointerException->" + e.toString());
                    mOpCode = -20;
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);
                    continue;
                } catch (MalformedURLException e) {
                    LogUtils.e(TAG, "HttpTaskRunner.MalformedURLException;Invalid url format->", e);
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_02);
                    continue;
                } catch (ProtocolException e) {
                    LogUtils.e(TAG, "HttpTaskRunner.ProtocolException;Un support protocol->", e);
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_03);
                    continue;
                } catch (IOException e) {
                    LogUtils.d(TAG, "HttpTaskRunner.IOException->" + e.toString());
                    mOpCode = -40;
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_04);
                    continue;
                } catch (Exception e) {
                    LogUtils.d(TAG, "Exception->" + e.toString());
                    mOpCode = -50;
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);
                    continue;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                        }
                        fileInputStream = null;
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else {
                // No connection could be made; this still uses up one of the three attempts.
                mOpCode = -2;
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_01);
            }
        }

        // After a cancel nothing more is reported here, because onStop was already sent.
        if(!STOP) {
            // Success needs both a reply code of 0 and a non-empty path. If either is missing,
            // onError receives the last mResultDesc.
            if (bSuccess && !TextUtils.isEmpty(mResultUrlTail)) {
                if (mProgressListener != null)
                    mProgressListener.onCompleted(mUploadFilePath, mResultUrlTail);
            } else {
                if (mProgressListener != null)
                    mProgressListener.onError(mUploadFilePath, mResultDesc);
            }
        }
    }

    /**
     * 将jfs开头的返回url转换为图片的URL
     *
     * @param imgUrl
     *            图片url或jfs路径
     * @param nWidth
     *            图片的宽度
     * @param nHeight
     *            图片的高度
     */
    public static String splitUrl(String imgUrl, int nWidth, int nHeight) {
        String szRet = imgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            String szJfsPart = splitTail(imgUrl);
            if (isTailUrl(szJfsPart)) {
                szRet = makeUrl(nWidth, nHeight, szJfsPart);
            } else {
                szRet = imgUrl;// try not to operate on it...
            }
        }
        return szRet;
    }

    public static String splitTail(String url) {
        String szRet = url;
        if (!TextUtils.isEmpty(url)) {
            // 去掉http://和jfs开头的那个字符串...
            if (url.toLowerCase().startsWith("http://")) {
                // real image url...
                int npos = url.toLowerCase().indexOf("jfs");// 返回的URL是jfs...
                if (npos > 0) {
                    szRet = url.substring(npos, url.length());
                }
            }
        }
        return szRet;
    }

    /**
     * Case-insensitive prefix test; null or empty input gives false.
     */
    public static boolean isTailUrl(String url) {
        boolean bIsJfsUrl = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            if (url.startsWith("jfs")) {
                bIsJfsUrl = true;
            } else {
                bIsJfsUrl = false;
            }
        }
        return bIsJfsUrl;
    }

    /**
     * 拼接为真实的图片URL地址
     *
     * @param szJfsUrl
     *            以"jfs"或是"JFS"开头的URL字符串
     */
    public static String makeUrl(String szJfsUrl) {
        return makeUrl(0, 0, szJfsUrl);
    }
    
    /**
     * 拼接为真实的图片URL地址
     *
     * @param szJfsUrl
     *            以"jfs"或是"JFS"开头的URL字符串
     */
    public static String makeUrl(int nWidth, int nHeight, String szJfsUrl) {
        // Input that does not start with "jfs" is returned as it is. The server list is filled
        // lazily with its single entry the first time it is needed.
        String szRealUrl = szJfsUrl;
        if (isTailUrl(szRealUrl)) {
            if (mUrls == null) {
                mUrls = new ArrayList<String>();
                mUrls.add(BITMAP_UPLOADER_URL);
            }

            int index = getUrlIndex(); // 既是现在需要访问的Url-ID号
            String szServerName = null;
            // getUrlIndex can return 0 to 6. Any index outside the list falls back to entry 0, so
            // with the one entry every call uses BITMAP_UPLOADER_URL.
            if (index >= 0 && index < mUrls.size())
                szServerName = mUrls.get(index);
            else
                szServerName = mUrls.get(0);

    		// A thumbnail path needs both sides greater than 10. For example, 100x80 gives
    		// "s100x80_" before the jfs path, while 0x0 from the one-argument makeUrl gives the
    		// full-size path.
    		if(nWidth>10 && nHeight>10){
    			//需要缩略图
        		szRealUrl = String.format("http://%s/ee/s%dx%d_%s", szServerName, nWidth, nHeight,szJfsUrl);
    		}else{
    			//大图
        		szRealUrl = String.format("http://%s/ee/%s",szServerName, szJfsUrl);
    		}
            
        }
        return szRealUrl;
    }

    /**
     * Static and filled lazily by makeUrl without synchronization. In the code here it holds only
     * BITMAP_UPLOADER_URL.
     */
    private static ArrayList<String> mUrls;

    private static int getUrlIndex() {
        int nUrlId = 0;
        Random random = new Random();
        int nMaxUrls = 7;
        // Draws a uniform value in the range 0 to 6, using a new Random on each call.
        nUrlId = random.nextInt(nMaxUrls);

        return nUrlId;
    }
}
