/*
 * Runs one HTTP GET or POST through OkHttp, either blocking in run() or queued through execute(),
 * and reports the outcome once through feedbackMsg. Subclasses supply the base address in
 * buildUrl, the parameters in putUrlSubjoins and the decoding in parse, and makeRequestUrl and
 * urlSubjoin call these back on each attempt. On failure, error() moves the shared
 * TcpConstant.HTTP_CONNECT_INDEX to the next host from HostTracePools and retries asynchronously
 * until no host is left. Results reach either an in-thread listener or, for runners built on the
 * main thread, a main-thread Handler.
 */
package jd.cdyjy.jimcore.core.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Http请求统一服务类<br>
 * 在主线程中创建时，结果通过Handler回调到主线程<br>
 * setOnEventListener只允许在主线程中调用
 */
public class HttpTaskRunner implements Runnable {

    /**
     * Used as the cache-name command in TBaseProtocol, where it is preferred over ptype whenever
     * it is non-null.
     */
    protected String ctype;
    public Call mCall;
    /**
     * Holds the HTTP status of a non-successful response in run(), or of any response in the async
     * callback; it is left untouched when no response arrives.
     */
    public int mResponsCode;
    /**
     * Set by networkError only after every host has failed; reset() clears it.
     */
    public String mErrorInfo;

    final String TAG = HttpTaskRunner.class.getSimpleName();
    /**
     * Outcome passed to listeners as arg1: CODE_OK after a received response, CODE_USER_CANCEL
     * after cancel(), CODE_NORMAL after all hosts fail.
     */
    protected int mOpCode = -1;
    // 正常数据包
    public static final int CODE_NORMAL = -1;
    // 成功后数据包
    public static final int CODE_OK = 0;
    // 用户取消了操作
    public static final int CODE_USER_CANCEL = 2;
    // 该消息用于异步请求回调函数使用
    public static final int TID_MSG = 1;

    protected IEventListener mListener = null;
    protected IEventInThreadListener mEventInThreadListener = null;

    /**
     * When true, makeRequestUrl skips buildUrl, so the mUrl set by the caller is used as is and
     * each host switch in error() retries that same address.
     */
    protected boolean mFixUrl = false;

    public String mUrl;

    public String mMethod = HTTP_GET;
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    /**
     * Set only by execute(boolean). TBaseProtocol.parse stores the body when it is true, and it is
     * cleared once the result has been delivered.
     */
    protected boolean mWhetherCache = false;

    /**
     * Created on the first putUrlSubjoin. urlSubjoin clears and refills it through putUrlSubjoins
     * before each URL is built, so values put from elsewhere are dropped.
     */
    protected Map<String, String> mUrlSubjoin;

    /**
     * Each runner builds its own client, with timeouts given in milliseconds by
     * NetworkConstantEvn. error() switches hosts only once a call made with this client has
     * failed.
     */
    public OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(NetworkConstantEvn.HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(NetworkConstantEvn.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(new RetryIntercepter(3))
            .build();

    /**
     * 请求结束时回调<br>
     * Message的what为TID_MSG，obj为当前请求对象，arg1为操作码
     */
    public interface IEventListener {
        /**
         * 该消息执行在主线程中
         *
         * @param msg
         */
        public void onFinished(Message msg);
    }

    /**
     * 请求结束时回调<br>
     * 回调执行在请求处理线程当中
     */
    public interface IEventInThreadListener {
        /**
         * 该消息执行在请求处理线程中
         */
        public void onFinished(Object runner);
    }

    public HttpTaskRunner() {
        // 只有在主线程中创建时才生成用于回调的Handler
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The no-argument Handler binds to the constructing thread's looper, the main one
            // here. Runners built elsewhere get no Handler, so feedbackMsg can reach only an
            // in-thread listener.
            mHanlder = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mListener != null) {
                        mListener.onFinished(msg);
                    }
                    // Cleared after the listener runs, so isFromCache still reports the cache flag
                    // while onFinished runs.
                    mWhetherCache = false;
                }
            };
        }
    }

    /**
     * Builds no Handler on any thread, so results are delivered only through
     * setOnEventInThreadListener; without one, the outcome is not delivered.
     */
    public HttpTaskRunner(boolean flagInThread) {
    }

    public void networkError() {
        mErrorInfo = "网络请求发生异常，请确认网络正常";
    }

    /**
     * 设置回调监听接口 ，确认是在主线程，否则直接异常然后crash
     */
    public void setOnEventListener(IEventListener listener) {
        // mListener is read by the Handler on the main thread, and this check keeps the main
        // thread as its only writer.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            mListener = listener;
        } else
            throw new IllegalThreadStateException("HttpTaskRunner should only be created by the main thread.");
    }

    /**
     * Takes precedence over the main-thread listener in feedbackMsg. It is called on whichever
     * thread finishes the request, which is OkHttp's callback thread for execute().
     */
    public void setOnEventInThreadListener(IEventInThreadListener listener) {
        mEventInThreadListener = listener;
    }

    private Handler mHanlder;

    public void reset() {
        mErrorInfo = null;
    }

    /**
     * Called on every failure from run(), execute() or the async callback. A call cancelled
     * through cancel() ends with CODE_USER_CANCEL and no retry. For example, with
     * HTTP_CONNECT_INDEX at 0 the next try asks for index 1; if getNextValidIndex returns -1, the
     * index goes back to 0 and the failure is reported.
     */
    public void error(Call call) {
        if (call != null && call.isCanceled()) {
            mOpCode = CODE_USER_CANCEL;
            feedbackMsg(TID_MSG, mOpCode, 0);
        } else {
            //尝试切换到下一个域名
            int indexValue = TcpConstant.HTTP_CONNECT_INDEX.get() + 1;
            indexValue = HostTracePools.getNextValidIndex(indexValue);
            if (-1 != indexValue) {
                // 如果还有下一个直接使用一个
                TcpConstant.HTTP_CONNECT_INDEX.set(indexValue);
                // Retries asynchronously even when the first attempt came from run(), so run() can
                // return before the outcome is delivered. Each retry also calls onWillRequest
                // again.
                execute();
            } else {//如果没有了下一个，直接报错
                // Reset so that the next request starts again from the first host.
                TcpConstant.HTTP_CONNECT_INDEX.set(0);
                networkError();
                // A failure always reports CODE_NORMAL (-1), whatever code the runner held before.
                mOpCode = CODE_NORMAL;
                feedbackMsg(TID_MSG, mOpCode, 0);
            }
        }
    }

    /**
     * 同步执行请求<br>
     */
    public void run() {
        // onWillRequest runs before the URL is built, so subclasses can adjust the fields that
        // buildUrl and putUrlSubjoins read.
        onWillRequest();
        Request request;
        if (mMethod.equals(HTTP_GET)) {
            String url = makeRequestUrl();
            // 地址为空时按请求失败处理
            if (TextUtils.isEmpty(url)) {
                // mCall still refers to the previous call here, or is null on the first attempt.
                // With a null or uncancelled mCall, this counts as a network failure and moves to
                // the next host.
                error(mCall);
                return;
            }
            request = (new Request.Builder()).url(url).build();
            LogUtils.d(TAG, "Request Url = " + url);
        } else {
            // POST 参数放在请求体中
            RequestBody body = makePostRequestUrl();
            // POST needs only mUrl, which makePostRequestUrl has just filled through buildUrl.
            if (TextUtils.isEmpty(mUrl)) {
                error(mCall);
                return;
            }
            request = (new Request.Builder()).url(mUrl).post(body).build();
            LogUtils.d(TAG, "Request Url = " + mUrl);
        }

        mCall = mOkHttpClient.newCall(request);

        try {
            Response response = mCall.execute();
            if (response != null && response.isSuccessful()) {
                // Only status 200 counts as success here: other 2xx codes go to error() and a host
                // switch, while the async callback accepts any 2xx.
                if (200 == response.code()) {
                    mOpCode = CODE_OK;
                    // A JSONException from parse still reports CODE_OK, so listeners must check
                    // the parsed state, for example TBaseProtocol.responseSuccess.
                    try {
                        String content = response.body().string();
                        parse(content);
                        String responseUrl = response.request().url().toString();
                        LogUtils.d(TAG, "request url = " + responseUrl + " ---response Content = " + content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 单独抽出一个方法，异步方式的时候也有使用
                    feedbackMsg(TID_MSG, mOpCode, 0);
                } else {
                    error(mCall);
                }
            } else {
                if (response != null) {
                    // Recorded before error(), which may retry and overwrite it.
                    mResponsCode = response.code();
                }
                error(mCall);
            }
        } catch (IOException e) {
            e.printStackTrace();
            error(mCall);
        }
    }

    protected void buildUrl(int connect_index) {
    }

    /**
     * 异步执行请求<br>
     */
    public void execute() {
        // Queues the call and returns at once; mCallBack later parses and reports on OkHttp's
        // thread. An empty URL goes straight to onFailure with a null exception, which counts as a
        // network failure and advances the host index.
        onWillRequest();
        Request request;
        if (mMethod.equals(HTTP_GET)) {
            String url = makeRequestUrl();
            // 地址为空时按请求失败处理
            if (TextUtils.isEmpty(url)) {
                mCallBack.onFailure(mCall, null);
                return;
            }
            request = (new Request.Builder()).url(url).build();
            LogUtils.d(TAG, "Request1 get Url = " + url);
        } else {
            // POST 参数放在请求体中
            RequestBody body = makePostRequestUrl();
            if (TextUtils.isEmpty(mUrl)) {
                mCallBack.onFailure(mCall, null);
                return;
            }
            request = (new Request.Builder()).url(mUrl).post(body).build();
            LogUtils.d(TAG, "Request1 post Url = " + mUrl);
        }

        mCall = mOkHttpClient.newCall(request);
        // mCall is replaced on every attempt, so cancel() reaches the latest call.
        mCall.enqueue(mCallBack);
    }

    /**
     * Unlike execute(), this skips onWillRequest. With whetherCache true, a GET asks OkHttp
     * through maxStale to accept a stored response up to one day old. POST gets no cache control
     * either way, yet the flag still makes TBaseProtocol.parse save the body.
     */
    public void execute(boolean whetherCache) {
        mWhetherCache = whetherCache;
        Request request;
        if (mMethod.equals(HTTP_GET)) {
            String url = makeRequestUrl();
            // 地址为空时按请求失败处理
            if (TextUtils.isEmpty(url)) {
                mCallBack.onFailure(mCall, null);
                return;
            }
            if (whetherCache) {
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxStale(1, TimeUnit.DAYS)
                        .build();
                request = (new Request.Builder()).cacheControl(cacheControl).url(url).build();
            } else {
                request = (new Request.Builder()).url(url).build();
            }
            LogUtils.d(TAG, "Request Url = " + url);
        } else {
            // POST 参数放在请求体中
            RequestBody body = makePostRequestUrl();
            if (TextUtils.isEmpty(mUrl)) {
                mCallBack.onFailure(mCall, null);
                return;
            }
            request = (new Request.Builder()).url(mUrl).post(body).build();
            LogUtils.d(TAG, "Request Url = " + mUrl);
        }

        mCall = mOkHttpClient.newCall(request);
        mCall.enqueue(mCallBack);
    }

    /**
     * Shared by every async attempt of this runner and run on OkHttp's dispatcher thread, so parse
     * and the in-thread listener run there too.
     */
    public okhttp3.Callback mCallBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            try {
                if (call != null) {
                    Request r = call.request();
                    if (r != null) {
                        LogUtils.d(TAG, " failure request url = " + r.url() + " exception = " + e);
                    }
                }
            } catch (Exception ignored) {
            }

            // Reached for transport failures and for empty URLs, where e is null.
            error(call);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any 2xx status counts as success here. A non-2xx response skips both parse and
            // error(), so no host switch happens and the listener gets mOpCode as it stood.
            if (response != null) {
                mResponsCode = response.code();
                if (response != null && response.isSuccessful()) {
                    mOpCode = CODE_OK;
                    try {
                        String content = response.body().string();
                        parse(content);
                        String responseUrl = response.request().url().toString();
                        LogUtils.d(TAG, "response url = " + responseUrl + " ---response Content = " + content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure to read the body is treated as a network failure: mOpCode is
                        // reset and error() may retry on the next host.
                        mOpCode = CODE_NORMAL;
                        error(call);
                        return;
                    }
                }
            }

            feedbackMsg(TID_MSG, mOpCode, 0);
        }

    };

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * Delivers once per finished attempt. If an in-thread listener is set, it is called directly
     * and the Handler is skipped; otherwise the runner itself goes in Message.obj with the op code
     * in arg1. With neither, only the cache flag is cleared.
     */
    private void feedbackMsg(int what, int arg1, int arg2) {
        if (mEventInThreadListener != null) {
            mEventInThreadListener.onFinished(this);
        } else if (mHanlder != null) {
            Message message = mHanlder.obtainMessage();
            message.what = what;
            message.obj = this;
            message.arg1 = arg1;
            message.arg2 = arg2;
            mHanlder.sendMessage(message);
            // The Handler clears the cache flag after the listener has run.
            return;
        }
        mWhetherCache = false;
    }

    protected void onWillRequest() {
    }

    /**
     * 根据服务器列表组建URL，并拼接请求参数<br>
     * 地址为空时返回null
     */
    private String makeRequestUrl() {
        // Rebuilds the address on every attempt. buildUrl reads the shared host index, so after
        // error() advances it the URL points at the new host. Returns null when mUrl is empty,
        // which run() and execute() report as a failure.
        StringBuffer buf = new StringBuffer();
        if (!mFixUrl) {//已有固定url时，直接使用原来的地址
            buildUrl(TcpConstant.HTTP_CONNECT_INDEX.get());
        }
        if (!TextUtils.isEmpty(mUrl)) {
            buf.append(mUrl);
            String subjoin = urlSubjoin();
            if (!TextUtils.isEmpty(subjoin)) {
                // A base URL that already ends in '?' or '&' gets the parameters appended directly,
                // and one that already has a query gets them joined with '&'.
                if (buf.toString().endsWith("?") || buf.toString().endsWith("&"))
                    buf.append(subjoin);
                else if (buf.indexOf("?") >= 0)
                    buf.append("&").append(subjoin);
                else
                    buf.append("?").append(subjoin);
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * 生成post请求参数实体
     *
     */
    private RequestBody makePostRequestUrl() {
        // 先生成地址和参数，再把参数封装到body里去
        makeRequestUrl();
        // The string from makeRequestUrl above is dropped. That call only fills mUrl and refills
        // mUrlSubjoin, whose entries then go into the form body instead of the query.
        FormBody.Builder builder = new FormBody.Builder();
        // 添加参数
        if (mUrlSubjoin != null) {
            for (String key : mUrlSubjoin.keySet()) {
                builder.add(key, mUrlSubjoin.get(key));
            }
        }
        return builder.build();
    }

    /**
     * put the url subjoin params
     */
    public void putUrlSubjoins() {

    }

    public void clearUrlSubjoin() {
        if (mUrlSubjoin != null) {
            mUrlSubjoin.clear();
        }
    }

    /**
     * Returns the encoded query without its leading separator, or null when no parameter was ever
     * put. HttpUrl does the encoding after the parameters are appended to mUrl. mUrl must be
     * accepted by HttpUrl.parse, because its result is used without a null check.
     */
    public String urlSubjoin() {
        // clean the params of the last request
        clearUrlSubjoin();
        // add the params
        putUrlSubjoins();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(mUrl).newBuilder();
        if (mUrlSubjoin != null) {
            for (String key : mUrlSubjoin.keySet()) {
                urlBuilder.addEncodedQueryParameter(key, mUrlSubjoin.get(key));
            }
            // What remains after removing mUrl starts with the separator HttpUrl placed before the
            // first parameter, which substring(1) drops.
            String value = urlBuilder.toString().replace(mUrl, "");
            if (!TextUtils.isEmpty(value)) {
                value = value.substring(1, value.length());
            }
            return value;
        }
        return null;
    }

    public void putUrlSubjoin(String key, double val) {
        putUrlSubjoin(key, String.valueOf(val));
    }

    public void putUrlSubjoin(String key, long val) {
        putUrlSubjoin(key, String.valueOf(val));
    }

    public void putUrlSubjoin(String key, int val) {
        putUrlSubjoin(key, String.valueOf(val));
    }

    /**
     * An empty key or a null value is ignored, but an empty value is kept, and a repeated key
     * replaces the earlier value. ConcurrentHashMap iteration order is unspecified, so parameter
     * order is not fixed.
     */
    public void putUrlSubjoin(String key, String val) {
        if (!TextUtils.isEmpty(key) && val != null) {
            if (mUrlSubjoin == null) {
                mUrlSubjoin = new ConcurrentHashMap<String, String>();
            }
            mUrlSubjoin.put(key, val);
        }
    }

    /**
     * Runs on the thread that received the response, before the result is delivered; this version
     * ignores the body.
     */
    public void parse(String jsonContents) throws JSONException {
    }

    /**
     * Null-tolerant shortcut to cancel().
     */
    public static void clearRunner(final HttpTaskRunner runner) {
        if (runner != null) {
            runner.cancel();
        }
    }

    /**
     * isCancle
     *
     * @return true ：已取消 false:正在运行
     */
    public boolean isCancled() {
        // Also returns true before any call is made, because mCall is still null then.
        boolean flagCanceled = false;
        if (mCall == null) {
            flagCanceled = true;
        } else if (mCall.isCanceled()) {
            flagCanceled = true;
        }
        return flagCanceled;
    }

    /**
     * 是否来自于缓存中
     *
     */
    public boolean isFromCache() {
        // Reports the flag requested through execute(boolean), not whether OkHttp actually served
        // a stored response; it reads false once delivery is done.
        return mWhetherCache;
    }

    // 获取下一个可用的host
    private String getNextHost(int connect_index) {
        String host = null;
        // 仅在ctype为空时取host
        if (TextUtils.isEmpty(ctype)) {
            host = HostTracePools.getNextHost(connect_index);
        }
        return host;
    }

}
