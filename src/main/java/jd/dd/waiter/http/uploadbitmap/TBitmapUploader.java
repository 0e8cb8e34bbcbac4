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
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.NetUtils;

/**
 * 通过HttpURLConnection以multipart方式上传图片文件
 *
 */
public class TBitmapUploader extends HttpTaskRunner {

    /**
     * 图片获取地址
     */
    public static final String BITMAP_UPLOADER_URL = "images.upload-host.example";

    /**
     * LOG TAG
     */
    private static final String TAG = TBitmapUploader.class.getSimpleName();

    /**
     * 内容分割符
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * 首部
     */
    private static final String PREFIX = "--";

    /**
     * 行分割符
     */
    private static final String LINE_END = "\r\n";

    /**
     * HttpURLConnection读写IO操作Buffer大小
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Half the screen width in pixels, computed once when the class is loaded; for example, a
     * 1080-pixel-wide screen gives 540.
     */
    public static int SIZE_SEND_IMAGE = 0;
    /**
     * Runs on class load, so App.getScreenWidth must already be able to answer before anything
     * touches this class.
     */
    static
    {
        SIZE_SEND_IMAGE = App.getScreenWidth() / 2;
    }

    /**
     * 图片服务器地址列表
     */
    private static ArrayList<String> mUrls = null;

    /**
     * Every listener callback is posted through this Handler, so callbacks run on the thread that
     * constructed the uploader, not on the thread running run.
     */
    private Handler mHandler = null;

    /**
     * 需要上传的文件
     */
    private String mUploadFilePath;

    /**
     * 文件上传状态监听器
     */
    private UploadProgressListener mProgressListener;

    /**
     * 传输关闭标志
     */
    public volatile boolean STOP = false;

    /**
     * 执行结果；格式为 相对地址
     */
    public String mResultUrlTail;

    /**
     * 服务器是否成功的描述信息
     */
    public String mResultDesc;


    /**
     * 文件上传状态监听器
     */
    public interface UploadProgressListener {
        /**
         * 文件开始上传
         *
         * @param file 准备要上传的文件对象
         * @param len 该文件的大小
         */
        void onStart(final String file, final long len);

        /**
         * 文件上传中
         *
         * @param file 准备要上传的文件对象
         * @param sentlen 已经上传好的数据大小
         * @param len 该文件的大小
         */
        void onProgress(final String file, final long sentlen, final long len);

        /**
         * 文件上传完毕
         *
         * @param file 准备要上传的文件对象
         * @param result 返回上传后的图片地址（短格式）
         */
        void onCompleted(final String file, final String result);

        /**
         * 文件上传出错
         *
         * @param file 准备要上传的文件对象
         * @param msg 错误信息
         */
        void onError(final String file, final String msg);

        /**
         * 文件上传中停止
         *
         * @param file 准备要上传的文件对象
         */
        void onStop(final String file);
    }


    /**
     * 文件上传返回的通用Json格式数据
     *
     */
    public class BitmapUploader {
        /**
         * Gson fills this from the JSON key "code"; run treats only 0 as a successful upload.
         */
        @Expose
        @SerializedName("code")
        public int code;

        /**
         * Relative image path returned by the server, copied into mResultUrlTail and later
         * expanded by makeUrl.
         */
        @Expose
        @SerializedName("path")
        public String path;

        /**
         * Server message copied into mResultDesc and passed to onError when the upload fails.
         */
        @Expose
        @SerializedName("desc")
        public String desc;
    }
    /**
     * 文件上传最方便回调接口（文件上传进度监听请使用@TBitmapUploader.UploadProgressListener）
     *
     */
    public interface TBitMapUploaderListener {
        /**
         * 文件上传已完成
         *
         * @param result 上传后服务器返回的图片地址相对路径（短地址）
         * @param file 要上传文件的文件路径
         * @param message 服务器返回的信息
         */
        void onCompleted(final String result, final String file, final String message);

        /**
         * 文件上传失败
         *
         * @param code 上传失败
         * @param file 要上传文件的文件路径
         * @param message 服务器返回的信息
         */
        void onError(final String code, final String file, final String message);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the constructor throws on a
     * thread that has none.
     */
    public TBitmapUploader() {
        // Fixed endpoint under the file domain; run appends any parameters from urlSubjoin to it.
        this.mUrl = SellerConstant.DOMAIN_FILE + "/file/uploadImg.action";
        this.mMethod = "POST";
        this.mHandler = new Handler();
    }

    /**
     * 设置要上传的文件及监听器
     *
     * @param filepath 需要上传的文件路径
     * @param monitor 文件上传时进度监听（上传开始、失败、成功...）
     */
    public void uploadFile(final String filepath, final UploadProgressListener monitor) {
        // Only records the file and listener and clears STOP; nothing is sent until run is called,
        // so calling this after cancel makes the uploader usable again.
        this.mUploadFilePath = filepath;
        this.mProgressListener = monitor;
        STOP = false;
    }

    /**
     * 停止上传操作
     */
    @Override
    public void cancel() {
        // Only raises the flag; run notices it before writing the next chunk, stops the upload and
        // posts no final callback.
        STOP = true;
    }

    /**
     * 从数据输入流中获取内容
     *
     * @param is 输入流:输入场景采用InputStream
     * @param encoding 编码类型
     * @return 字符串
     * @throws IOException NA
     */
    public static String readAsString(InputStream is, String encoding) throws IOException {
        // Reads the whole stream, decodes it with the given charset, then removes every carriage
        // return and line feed, so a multi-line JSON reply becomes a single line.
        String result = "";
        byte[] result_bytes = TBitmapUploader.readAsBytes(is);
        result = new String(result_bytes, encoding);
        result = result.replaceAll("\\r", "");
        result = result.replaceAll("\\n", "");
        return result;
    }

    /**
     * 将流转化成字节
     *
     * @param is
     *            输入流
     * @return 字节
     * @throws IOException
     *             NA
     */
    public static byte[] readAsBytes(final InputStream is) throws IOException {
        // Copies the stream in 1 KB reads until read returns -1, then closes both the buffer and
        // the given stream, so the caller must not reuse the stream afterwards.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        final byte[] data = baos.toByteArray();
        baos.close();
        is.close();
        return data;
    }

    /**
     * Makes up to three attempts, each opening a new connection and sending the whole multipart
     * body again. Each attempt's failure text goes to mResultDesc and, for some failures, a code
     * goes to mOpCode. After the loop it posts onError or onCompleted unless the upload was
     * stopped.
     */
    @Override
    public void run() {
        // 获取上传后的URL
        mResultUrlTail = null;
        mResultDesc = null;

        boolean success = false;
        int resCode = 0;
        HttpURLConnection conn = null;
        // Multipart part header: the "--" plus boundary line, the form field "upload" with the
        // file name, the JPEG content type, and an empty line before the raw file bytes.
        final StringBuilder preFileURL = new StringBuilder();
        preFileURL.append(PREFIX).append(BOUNDARY).append(LINE_END);
        preFileURL.append("Content-Disposition:form-data; name=\"upload\"; filename=\"")
                .append(FileUtils.getFileName(mUploadFilePath)).append("\"").append(LINE_END);
        preFileURL.append("Content-Type:image/jpeg");
        preFileURL.append(LINE_END).append(LINE_END);

        // Closing delimiter: CRLF ends the file bytes, then "--", the boundary and a trailing "--"
        // mark the end of the body.
        final StringBuilder endFileURL = new StringBuilder();
        endFileURL.append(LINE_END).append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);
        FileInputStream is = null;
        long allUploadLength = 0;
        // With the post-decrement test, the values 3, 2 and 1 pass and 0 fails, which gives
        // exactly three attempts.
        int timesRetry = 3;
        final StringBuffer targetUrl = new StringBuffer();
        targetUrl.append(mUrl);
        // If mUrl already ends with "?", the parameters are added directly; otherwise a "?" goes
        // in first. For example, "…/uploadImg.action" with "a=1" gives "…/uploadImg.action?a=1".
        String strURLParas = urlSubjoin();
        if (!TextUtils.isEmpty(strURLParas)) {
            if (targetUrl.toString().endsWith("?")) {
                targetUrl.append(strURLParas);
            } else {
                targetUrl.append("?");
                targetUrl.append(strURLParas);
            }
        }
        LogUtils.d(TAG,"TFileUploader.Task->run->the url is =>" + targetUrl.toString());
        final File file = new File(mUploadFilePath);
        // Any failure, including an HTTP 200 reply whose code is not 0, leads to another attempt
        // while attempts remain.
        while ((!success) && (timesRetry-- > 0)) {
            // onStart is posted at the start of every attempt, so a listener can receive it up to
            // three times.
            if (null != mProgressListener) {
                final File fileFinal = file;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressListener.onStart(mUploadFilePath, fileFinal.length());
                    }
                });
            }
            // A null connection skips to the else branch, which records code -2 and counts as a
            // failed attempt.
            conn = NetUtils.getConncetion(AppConfig.getInst().mAppContext, targetUrl.toString());
            if (conn != null) {
                try {
                    // Chunked mode lets the body stream without a Content-Length being known
                    // beforehand; HttpURLConnection requires it to be set before connect.
                    conn.setChunkedStreamingMode(IO_BUFFER_SIZE);
                    conn.setRequestMethod(mMethod);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charsert", "UTF-8");
                    // The header's boundary must match the BOUNDARY written in the body, or the
                    // server cannot split the parts.
                    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
                    conn.setRequestProperty("Pragma", "no-cache");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Accept", "*/*");
                    conn.connect();
                    final DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

                    // 前段URL数据
                    outStream.write(preFileURL.toString().getBytes());
                    is = new FileInputStream(file);
                    byte[] buffer = new byte[IO_BUFFER_SIZE];
                    int len = 0;
                    // STOP is checked before each write, so at most the chunk already read is
                    // dropped once cancel is called.
                    while ((len = is.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {
                        if (STOP) {
                            break;
                        }
                        outStream.write(buffer, 0, len);
                        outStream.flush();
                        // Running total of bytes sent; each onProgress gets a snapshot copy,
                        // because the posted Runnable runs later on the Handler thread.
                        allUploadLength += len;
                        if (!STOP) {
                            if (null != mProgressListener) {
                                final long allUploadLengthFinal = allUploadLength;
                                final File fileFinal = file;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressListener.onProgress(mUploadFilePath, allUploadLengthFinal, fileFinal.length());
                                    }
                                });
                            }
                        }
                    }// While

                    // When stopped, the else branch breaks out of the retry loop; the finally
                    // block still closes the file and disconnects.
                    if (!STOP) {
                        // 后段URL数据
                        outStream.write(endFileURL.toString().getBytes());
                        outStream.flush();
                        outStream.close();
                        // Closing the output stream first ends the request body, so the response
                        // status can then be read.
                        resCode = conn.getResponseCode();
                        switch (resCode) {
                            case 200:
                                // Reads and decodes the body as UTF-8, with line breaks removed,
                                // before Gson parses it.
                                final String jsonUploadResult = TBitmapUploader.readAsString(conn.getInputStream(), "UTF-8");
                                // If Gson returns null, for example on an empty body, the field
                                // access below throws NullPointerException, which is handled by
                                // the first catch with code -20.
                                BitmapUploader loaderResult = BaseGson.instance().gson().fromJson(jsonUploadResult, BitmapUploader.class);
                                // desc and path are copied whatever the code is, so a failed
                                // attempt can still leave a path in mResultUrlTail.
                                success = (loaderResult.code == 0) ? true : false;
                                mResultDesc = loaderResult.desc;
                                mResultUrlTail = loaderResult.path;
                                break;
                            default:
                                // Any status other than 200 only records a formatted message that
                                // includes the status code; the loop then retries.
                                mResultDesc = String.format(AppConfig.getInst().mAppContext.getString(R.string.http_error_06), resCode);
                                break;
                        }
                    }
                    else {
                        // stop
                        break;
                    }

                } catch (NullPointerException np) {
                    // Codes in mOpCode: -20 for a null dereference, -40 for I/O failure, -50 for
                    // any other exception, and -2 when no connection could be opened. The URL and
                    // protocol exceptions leave it unchanged.
                    mOpCode = -20;
                    LogUtils.d(TAG,"HttpTaskRunner.NullPointerException->" + np.toString());
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);
                } catch (MalformedURLException e) {
                    // MalformedURLException and ProtocolException are subclasses of IOException,
                    // so they must be caught before it to get their own messages.
                    LogUtils.e(TAG, "HttpTaskRunner.MalformedURLException;Invalid url format->" , e);
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_02);
                } catch (ProtocolException e) {
                    LogUtils.e(TAG, "HttpTaskRunner.ProtocolException;Un support protocol->" , e);
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_03);
                } catch (IOException e) {
                    LogUtils.d(TAG, "HttpTaskRunner.IOException->" + e.toString());
                    mOpCode = -40;
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_04);
                } catch (Exception e) {
                    LogUtils.d(TAG,"Exception->" + e.toString());
                    mOpCode = -50;
                    mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_05);
                } finally {

                    //关闭输入输出流
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                        is = null;
                    }

                    //断开连接
                    if (null != conn) {
                        // The connection is dropped after every attempt, success or not; the next
                        // attempt opens a new one.
                        conn.disconnect();
                    }
                }
            } else {
                // 无法建立连接
                mOpCode = -2;
                // Reached when NetUtils returns no connection; the loop still retries while
                // attempts remain.
                mResultDesc = AppConfig.getInst().mAppContext.getString(R.string.http_error_01);
            }
        }

        // After a cancel, neither onError nor onCompleted is posted.
        if (!STOP) {
            // Success also needs a non-empty path: a reply with code 0 but no path is still
            // reported through onError.
            if ((!success) || (TextUtils.isEmpty(mResultUrlTail))) {
                if (null != mProgressListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onError(mUploadFilePath, mResultDesc);
                        }
                    });
                }
            } else {
                if (null != mProgressListener) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onCompleted(mUploadFilePath, mResultUrlTail);
                        }
                    });
                }
            }
        }
    }

    /**
     * 在完全短URL的基础上，生成缩略图
     * @param fullUrl 长URL
     * @param width 宽度
     * @param height 高度
     * @return 短URL
     */
    public static String splitUrl(String fullUrl, int width, int height) {
        // Chains splitTail, isTailUrl and makeUrl. Input without a "jfs" relative part comes back
        // unchanged, and null or empty input is returned as is.
        String url = fullUrl;
        if (!TextUtils.isEmpty(fullUrl)) {
            String tailUrl = splitTail(fullUrl);
            if (isTailUrl(tailUrl)) {
                url = makeUrl(width, height, tailUrl);
            }
        }
        return url;
    }

    /**
     * 根据长地址获取短地址
     * @param fullUrl 长URL
     * @return 短URL
     */
    public static String splitTail(String fullUrl) {
        String url = fullUrl;
        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("http://")) {
                int nIndexTail = lowerUrl.indexOf("jfs");
                // The index must be greater than 0; when "jfs" is not found, the full address is
                // returned.
                if (nIndexTail > 0) {
                    url = fullUrl.substring(nIndexTail, fullUrl.length());
                }
            }
        }
        return url;
    }

    /**
     * 判断是否是短URL
     * @param tailUrl 短URL
     * @return true 是 ，false 否
     */
    public static boolean isTailUrl(String tailUrl) {
        boolean isTailUrl = false;
        if (!TextUtils.isEmpty(tailUrl)) {
            String lowerUrl = tailUrl.toLowerCase();
            // The prefix test ignores case, so "JFS/…" also counts as a relative path.
            isTailUrl = lowerUrl.startsWith("jfs");
        }
        return isTailUrl;
    }

    /**
     * 根据短URL生成长URL
     * @param fileUrl 短URL
     * @return 长URL
     */
    public static String makeUrl(String fileUrl) {
        // Width and height of 0 fall below the threshold of 10, so the plain URL without a size
        // segment is built.
        return makeUrl(0, 0, fileUrl);
    }


    /**
     * 根据短URL生成长URL
     * @param width 宽度
     * @param height 高度
     * @param fileUrl 短URL
     * @return 长URL
     */
    public static String makeUrl(int width, int height, String fileUrl) {
        // Input that does not start with "jfs" is returned unchanged.
        String fullUrl = fileUrl;
        if (isTailUrl(fileUrl)) {
            String headUrl = null;
            // The host list is created on first use with the single BITMAP_UPLOADER_URL entry.
            if (null == mUrls) {
                mUrls = new ArrayList<String>();
                mUrls.add(BITMAP_UPLOADER_URL);
            }
            // An index outside the list falls back to the first host; with one entry, indices 1 to
            // 6 all resolve to index 0.
            int nIndexHead = getUrlIndex();
            if (nIndexHead >= 0 && nIndexHead < mUrls.size()) {
                headUrl = mUrls.get(nIndexHead);
            } else
                headUrl = mUrls.get(0);
            if ((width > 10) && (height > 10)) {
                fullUrl = String.format("http://%s/ee/s%dx%d_%s", headUrl, width, height, fileUrl);
            } else {
                fullUrl = String.format("http://%s/ee/%s", headUrl, fileUrl);
            }
        }
        return fullUrl;
    }

    /**
     * Returns a uniformly random index from 0 to 6, using a new Random on each call.
     */
    private static int getUrlIndex() {
        Random random = new Random();
        int nIndexHead = random.nextInt(7);// 0-6
        return nIndexHead;
    }
}
