/*
 * Runs one HTTP GET or POST request on a worker thread and hands the outcome back to the main
 * thread. A subclass supplies the URL, the query pairs and the form body through hooks that are
 * called again on every try, and receives the response text through parse. execute may first
 * answer from a string cache; otherwise it queues the runner on HttpTaskExecutor, whose thread
 * calls run. run tries up to three times, can count request and response bytes for
 * ProtocolRecorder, then parses the text and posts a Message so the event listener sees the
 * result. Default request headers live in one static map that all runners share.
 */
package jd.dd.seller.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.dd.seller.AppConfig;
import jd.dd.seller.monitor.ProtocolRecorder;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.cache.StringCacheHelper;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class HttpTaskRunner implements Runnable {
	/**
	 * Lets a caller read the raw 2xx response stream itself. When this listener is set, run skips
	 * the text read, parse and the UI Message, and calls onFinished only if no cancel is pending.
	 */
	public interface IProcessResponseListener {
		/** It will be called in the sub-thread */
		public abstract void onProceesResponse(HttpTaskRunner runner,
				InputStream is);
		/** It will be called in the sub-thread */
		public abstract void onFinished(HttpTaskRunner runner);
	}

	/**
	 * Receives the result Message on the thread of mHandler. In that Message, what is TID_MSG, obj
	 * is the runner and arg1 is the final op code.
	 */
	public interface IEventListener {
		/** It will be called in the UI thread. */
		public abstract void onFinished(Message msg);
	}

	public final static int TIME_OUT_DEALY = 30 * 1000;

	/**
	 * This is the op code before any try, and run resets to it at the start. run sets other
	 * negative codes for local failures, and stores an HTTP status such as 404 as it is.
	 */
	public final static int CODE_NORMAL = -1;
	public final static int CODE_OK = 0;
	public final static int CODE_USER_CANCEL = 2;
	public final static int TID_MSG = 1;
	public final static int TID_TIMEOUT = 2;

	public static final String TAG = HttpTaskRunner.class.getSimpleName();
	public static final String HTTP_ENCODE = "UTF-8"; // UTF-8 , GBK
	protected String encode = HTTP_ENCODE; // post消息内容编码
	/**
	 * Also used to read the response text in stream2String and to turn the POST body into bytes in
	 * run.
	 */
	protected String recv_encode = HTTP_ENCODE; // 请求返回结果编码

	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";

	public static final String CRLF = "\r\n";
	public static final int CRLF_SIZE = CRLF.getBytes().length;

	/** 请求的地比 */
	public String mUrl;

	/** 追加的Key/Value集合。在非按照接口文档上的规则进行. */
	protected ArrayList<BasicNameValuePair> mUrlSubjoin;// 接口的专用尾巴，跟在url后

	/** 预设置post的内容集合。 */
	protected ArrayList<BasicNameValuePair> mPostBodyes;

	/** 是否强制按照HttpRequest.mUrl来请求Http.包括POST.如果为true则mUrl不会被buildUrl重写 */
	protected boolean mFixUrl = false;

	/**是否缓存*/
	protected boolean mWhetherCache = false;
	/**是否是从缓存中读取数据*/
	protected boolean mFromCache = false;
	
	/** 外部可以设置默认的请求属性集合. */
	protected static Map<String, String> mRequestPropertys = null;

	/** 请求上报包头大小 */
	protected int requestHeaderSize = 0;
	/** 请求上报包体大小 */
	protected int postDateSize = 0;
	
	/** 响应上报包头大小 */
	protected int responseHeaderSize = 0;

	/** 响应上报包体大小 */
	protected int responseContentSize = 0;
	
	/** HTTP 协议具体内容*/
	protected StringBuffer httpProtocolBuffer;
	
	/** 值为 "GET" 和 "POST"。该成员可以外部设置. */
	public String mMethod = HTTP_GET;

	/** 只读的，当前该HttpTaskRunner是否处在活动状态 */
	protected boolean mTaskIsRunning = false;

	/** 连接失败原因 */
	public String mErrorInfo;

	/** 返回状态码 */
	protected int mOpCode = CODE_NORMAL;

	/**
	 * Only getNextHost reads this field: a non-empty value makes it return null.
	 */
	protected String ctype;

	/** 事件回执接口 */
	protected IEventListener mListener = null;

	/** 数据回执接口 */
	protected IProcessResponseListener mProcessResponseListener = null;

	/** 消息执行回执 */
	protected Handler mHandler = new Handler() {
		// The Handler is created during construction with no Looper argument, so it binds to the
		// constructing thread, which the constructor requires to be the main thread. Each Message
		// from feedbackMsg goes to the current mListener, and is dropped when no listener is set.
		public void handleMessage(Message msg) {
			if (mListener != null) {
				mListener.onFinished(msg);
			}
		}
	};

	/**
	 * Class for user interrupt.
	 */
	public class InterruptObject {
		/**
		 * Volatile so that a cancel made on the main thread is seen by the worker thread inside
		 * run.
		 */
		public volatile boolean mInterrupted = false;

		public InterruptObject() {
		}

		public boolean isInterrupted() {
			// Thread.interrupted also clears the current thread's interrupt flag, so only the
			// first check reports a thread interrupt, while mInterrupted stays set until reset.
			return mInterrupted || Thread.interrupted();
		}

		public void peekInterruptStatus() throws InterruptedException {
			if (isInterrupted()) {
				throw new InterruptedException("User was cancelled the thread");
			}
		}

		public void interrupt() {
			mInterrupted = true;
		}

		public void reset() {
			mInterrupted = false;
		}
	}

	/**
	 * There is one per runner. cancel sets it, and the reset at the start of each run clears it,
	 * so a cancel made before run starts is dropped.
	 */
	private InterruptObject mInterruptObject = new InterruptObject();

	/** 任务执行回执，由子类实现 */
	public void parse(String body) throws JSONException {
	}

	protected void buildUrl() {
	}

	/**
	 * 判断是否读取缓存的数据
	 */
	public boolean isFromCache(){
		return mFromCache;
	}
	
	/**
	 * 获取字符串长度
	 * 
	 * @param str
	 */
	protected int sizeComputer(String str) {
		// Counts bytes in the platform default charset and returns 0 for null. For example, "GET
		// /a HTTP/1.1" is 15 bytes.
		return str != null ? str.getBytes().length : 0;
	}
	
	/**
	 * 计算Http 请求头包头大小
	 * @param httpConnecter
	 */
	protected void computerRequestHeaderSize(HttpURLConnection httpConnecter){
		// Does work only while ProtocolRecorder.record is on. It replaces httpProtocolBuffer, so
		// it has to run before the body and response steps that append to the same buffer. Each
		// line counts its bytes plus CRLF_SIZE, so a 15-byte request line adds 17, and the closing
		// blank line adds 2 more.
		if(ProtocolRecorder.record){
			httpProtocolBuffer = new StringBuffer();
			requestHeaderSize = 0;
			
			// 计算请求方法头
			String str_protocol_method ;
			if(mMethod.equals(HTTP_POST))
				str_protocol_method = String.format("POST %s HTTP/1.1",httpConnecter.getURL().getFile());
			else 
				str_protocol_method = String.format("GET %s HTTP/1.1",httpConnecter.getURL().getFile());
			
			requestHeaderSize += sizeComputer(str_protocol_method) + CRLF_SIZE;
			httpProtocolBuffer.append(str_protocol_method).append(CRLF) ;
			
			//计算host包头
			String str_protocol_host = String.format("HOST: %s",httpConnecter.getURL().getHost());
			requestHeaderSize += sizeComputer(str_protocol_host) + CRLF_SIZE;
			httpProtocolBuffer.append(str_protocol_host).append(CRLF); ;
			
			// 计算通用请求包头
	        Map<String, List<String>> mapRequestProperties = httpConnecter.getRequestProperties();
	        if (mapRequestProperties != null) {
	        	for(String key : mapRequestProperties.keySet()){
	        		String str_request_header = null;
	        		List<String> list_request_properties = mapRequestProperties.get(key);
	        		if(list_request_properties !=null){
		        		StringBuilder  builder = new StringBuilder();
			        	// Several values for one header are joined with no separator: values x and
			        	// y under key k become "k: xy".
			        	for(String property : list_request_properties){
			        		builder.append(property);
			        	}
			        	str_request_header = String.format("%s: %s", key,builder.toString());
	        		}else {
	        			str_request_header = String.format("%s: ", key);
	        		}
	        		
	        		requestHeaderSize += sizeComputer(str_request_header) + CRLF_SIZE;
	        		httpProtocolBuffer.append(str_request_header).append(CRLF);
	        	}
	        }
	        requestHeaderSize += CRLF_SIZE;
	        httpProtocolBuffer.append(CRLF);
		}
		return ;
	}
	
	/**
	 * 计算post包体
	 * @param str_request_body
	 */
	protected void computerPostDataSize(String str_request_body){
		if(ProtocolRecorder.record){
			postDateSize = 0;
			// A null body leaves the size at 0 and adds nothing to the text. A body adds its byte
			// count plus one CRLF.
			if(str_request_body != null){
				postDateSize = sizeComputer(str_request_body) + CRLF_SIZE;
				httpProtocolBuffer.append(str_request_body).append(CRLF);
			}
		}
		return ;
	}
	
	/**
	 * 计算响应包头
	 * @param httpConnecter
	 */
	protected void computerResponoseHeaderSize(HttpURLConnection httpConnecter){
		if(ProtocolRecorder.record){
			responseHeaderSize = 0;
			//计算响应头
	        Map<String, List<String>> mapResponseProperties = httpConnecter.getHeaderFields();
	        if (mapResponseProperties != null) {
	        	String str_response_header = null;
	        	for(String key : mapResponseProperties.keySet()){
	        		List<String> list_response_properties = mapResponseProperties.get(key);
	        		if(list_response_properties !=null){
		        		StringBuilder  builder = new StringBuilder();
			        	for(String property : list_response_properties){
			        		builder.append(property);
			        	}
			        	// HttpURLConnection reports the status line under an empty or null key, so
			        	// that line is written without a name prefix.
			        	if(TextUtils.isEmpty(key)){
			        		str_response_header = builder.toString();
			        	}else {
			        		str_response_header = String.format("%s: %s", key,builder.toString());	
			        	}
	        		}else if(!TextUtils.isEmpty(key)){
	        			str_response_header = String.format("%s: ", key);
	        		}
	        		
	        		responseHeaderSize += sizeComputer(str_response_header) + CRLF_SIZE;
	        		httpProtocolBuffer.append(str_response_header).append(CRLF);
	        	}
	        }
	        // The blank line that ends the header block is counted the same way as on the request
	        // side.
	        responseHeaderSize           += CRLF_SIZE;
	        httpProtocolBuffer.append(CRLF);
		}
		return ;
	}
	
	/**
	 * 计算响应包体
	 * @param str_response_content
	 */
	protected void computerResponseContent(String str_response_content){
		if(ProtocolRecorder.record){
			responseContentSize = 0;
			if(str_response_content != null){
				responseContentSize = sizeComputer(str_response_content) + CRLF_SIZE;
				httpProtocolBuffer.append(str_response_content).append(CRLF);
			}
		}
		return ;
	}
	
	/**
	 * 计算通信流量，由子类实现
	 */
	protected void computerFlow(){
	}
	
	public boolean isRunning() {
		return mTaskIsRunning;
	}

	/** 清空UrlSubjion，HttpTaskRunner.Task每次都会重新设置 */
	public void clearUrlSubjion() {
		if (mUrlSubjoin != null) {
			mUrlSubjoin.clear();
		}

	}

	/**
	 * 由子类来实现，默认不做任何操作
	 */
	public void putUrlSubjoins() {

	}

	public String urlSubjoin() {

		// The pairs are rebuilt on each call: first cleared, then refilled by the putUrlSubjoins
		// hook, so the retries in run don't add duplicate pairs.
		clearUrlSubjion();
		putUrlSubjoins();
		String result = null;
		try {
			// Form-encodes the pairs with the encode charset. Any failure is swallowed and gives
			// null, which makeRequestUrl treats as no tail.
			UrlEncodedFormEntity afxMsg = new UrlEncodedFormEntity(mUrlSubjoin,
					encode);
			result = stream2String(afxMsg.getContent());
		} catch (Exception e) {

		}
		return result;

	}

	public void putUrlSubjoin(String key, double value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	public void putUrlSubjoin(String key, long value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	public void putUrlSubjoin(String key, int value) {
		putUrlSubjoin(key, String.valueOf(value));
	}

	/** 这个方法会用到UrlSubJoin的尾巴中。 */
	public void putUrlSubjoin(String key, String value) {
		// Empty keys and null values are skipped. The same key may be added more than once, and
		// each copy is kept.
		if (!TextUtils.isEmpty(key) && value != null) {
			if (mUrlSubjoin == null) {
				mUrlSubjoin = new ArrayList<BasicNameValuePair>();
			}
			mUrlSubjoin.add(new BasicNameValuePair(key, value));
		}
	}

	public void putBodys() {
	}

	/** 清除body。HttpRequest.Task每次都会重新设置 */
	public void clearBody() {
		if (mPostBodyes != null) {
			mPostBodyes.clear();
		}
	}

	public void putPostBody(String key, long value) {
		putPostBody(key, String.valueOf(value));
	}

	public void putPostBody(String key, int value) {
		putPostBody(key, String.valueOf(value));
	}

	public void putPostBody(String key, String value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			if (mPostBodyes == null) {
				mPostBodyes = new ArrayList<BasicNameValuePair>();
			}
			mPostBodyes.add(new BasicNameValuePair(key, value));
		}
	}

	private String encodedBody() {
		// Uses the same clear-then-refill pattern as urlSubjoin, with the putBodys hook. A failure
		// gives null, which run treats as no body.
		clearBody();
		putBodys();
		String result = null;
		try {
			UrlEncodedFormEntity afxMsg = new UrlEncodedFormEntity(mPostBodyes,
					encode);
			result = stream2String(afxMsg.getContent());
		} catch (Exception e) {
		}
		return result;
	}

	private long getPostBodyLength() {
		long result = 0l;
		try {
			UrlEncodedFormEntity afxMsg = new UrlEncodedFormEntity(mPostBodyes,
					encode);
			// Returns the encoded length, or 0 if encoding throws.
			result = afxMsg.getContentLength();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The map is static, so a header set here applies to the next request of every runner.
	 */
	public static void setRequestProperty(String field, String newValue) {
		if (mRequestPropertys == null) {
			mRequestPropertys = new HashMap<String, String>();
		}
		mRequestPropertys.put(field, newValue);
	}

	public static void clearRequestProperty() {
		if (mRequestPropertys != null) {
			mRequestPropertys.clear();
		}
		mRequestPropertys = null;
	}

	public void setProcessResponseCallback(IProcessResponseListener listener) {
		mProcessResponseListener = listener;
	}

	public void setOnEventListener(IEventListener listener) {
		mListener = listener;
	}

	/**
	 * Called at the start of run, so the error text and cancel flag from an earlier run don't
	 * carry over.
	 */
	public void reset() {
		mErrorInfo = null;
		mInterruptObject.reset();
	}

	public void cancel() {
		mInterruptObject.interrupt();
	}

	public HttpTaskRunner() {
		// Construction is limited to the main thread. The three defaults below are written into
		// the shared static map on every construction, overwriting any value set earlier under
		// those names.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new IllegalThreadStateException(
					"HttpTaskRunner should only be created by the main thread.");
		}
		setRequestProperty("connection", "Keep-Alive");
		setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		setRequestProperty("accept", "*/*");
	}
	
	/**
	 * 异步执行Http 请求
	 * @param whetherCache
	 */
	public void execute(boolean whetherCache) {
		mWhetherCache = whetherCache;
		execute();
	}
	public void execute() { //线程池，多线程。
		
		//获取缓存文件名
		String mCacheFileName = makeCacheFileName();
		//需要缓存时先尝试读取缓存，否则清除旧缓存后从网络中加载
		if(mWhetherCache) {
			// Reading the cache needs a non-empty name from makeCacheFileName; without one, this
			// step is skipped and the request goes to the network.
			if(!TextUtils.isEmpty(mCacheFileName)) {
				String cacheStr = StringCacheHelper.getString(AppConfig.getInst().mAppContext, mCacheFileName);
				if(!TextUtils.isEmpty(cacheStr)) {
					mFromCache = true;
					try {
						// The flag is cleared before parse. A cache hit is parsed and reported on
						// the calling thread and no worker thread starts. If parse throws
						// JSONException, the method falls through to a network request and
						// mFromCache is reset below.
						mWhetherCache = false;
						parse(cacheStr);
						mOpCode = CODE_OK;
						feedbackMsg(TID_MSG, mOpCode, 0);
						return;
					} catch (JSONException e) {
					}
				}
			}
		} else {
			// When caching is off, any stored entry under this name is removed before the network
			// request.
			if(!TextUtils.isEmpty(mCacheFileName)) {
				StringCacheHelper.remove(AppConfig.getInst().mAppContext, mCacheFileName);
			}
		}
		
		mTaskIsRunning = true;
		mFromCache = false;
		// From here run executes on the executor's thread, so callers see the result only through
		// the listener.
		HttpTaskExecutor.getInstance().execute(this);
	}

	private void feedbackMsg(int tid, int arg1, int arg2) {
		if (mHandler != null) {
			// Posts the result to mHandler for delivery on its thread, then marks the runner idle.
			// The flags are cleared on the calling thread, so isRunning can return false before
			// the listener is called.
			Message msg = mHandler.obtainMessage();
			msg.what = tid;
			msg.obj = this;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			mHandler.sendMessage(msg);
		}
		mTaskIsRunning = false;
		mWhetherCache = false;
	}
    
    /**
     * 构造缓存文件名
     */
    protected String makeCacheFileName() {
    	return null;
    }

	private String makeRequestUrl() {
		StringBuffer _stringBuffer = new StringBuffer();
		_stringBuffer.append(mUrl);
		String urlJoinTail = urlSubjoin();
		if (!TextUtils.isEmpty(urlJoinTail)) {
			// A URL already ending in "?" or "&" gets the tail appended directly; otherwise "?" is added.
			// A URL that already has a query gets the tail joined with "&".
			if (_stringBuffer.toString().endsWith("?") || _stringBuffer.toString().endsWith("&")) {
				_stringBuffer.append(urlJoinTail);
			} else if (_stringBuffer.indexOf("?") >= 0) {
				_stringBuffer.append("&").append(urlJoinTail);
			} else {
				_stringBuffer.append("?").append(urlJoinTail);
			}
		}
		return _stringBuffer.toString();
	}

	private String getNextHost(int attempts) {
		// Returns the address at index attempts in AppConfig's APN list only when ctype is empty
		// and the index is in range; otherwise it returns null. With two entries, 0 and 1 give
		// addresses and 2 gives null.
		if (TextUtils.isEmpty(ctype) && AppConfig.getInst().mAPNs.size() > 0
				&& attempts >= 0
				&& attempts < AppConfig.getInst().mAPNs.size()) {
			return AppConfig.getInst().mAPNs.get(attempts).ip_adderss;
		}
		return null;
	}

	@Override
	public void run() {
		reset();
		mOpCode = CODE_NORMAL;
		String responseContent = null;
		// The post-decrement allows three tries: the checks see 3, 2 and 1, and the fourth sees 0
		// and stops. A try that ends in CODE_OK stops the loop early.
		int attempts = 3;
		while (mOpCode != CODE_OK && (attempts-- > 0)) {
			InputStream responseStream = null;
			String postDataChunk = null;
			byte[] postDateChunkBytes = null;
			if (!mFixUrl) {
				// buildUrl runs before every try, so a subclass may change mUrl between retries
				// unless mFixUrl is set.
				buildUrl();// 回调子类重写url。
			}
			String mFactRequestUrl = makeRequestUrl();

			LogUtils.d(TAG, "HttpTaskRunner.Task->run->the url is =>" + mFactRequestUrl);
			HttpURLConnection httpConnecter = NetUtils.getConncetion(
					AppConfig.getInst().mAppContext, mFactRequestUrl);

			if (httpConnecter != null) {
				// Copies the shared default headers onto this connection before the method and
				// body headers are added.
				for (Map.Entry<String, String> property : mRequestPropertys
						.entrySet()) {
					httpConnecter.setRequestProperty(property.getKey(),
							property.getValue());
				}
				httpConnecter.setUseCaches(false);
				httpConnecter.setDoInput(true);
				httpConnecter.setInstanceFollowRedirects(true);

				// For POST, encodedBody rebuilds the body on each try. An empty result sends no
				// body and no Content-Length.
				if (mMethod.equals(HTTP_POST)) {
					httpConnecter.setDoOutput(true);
					try {
						httpConnecter.setRequestMethod(mMethod);
						postDataChunk = encodedBody();
						if (!TextUtils.isEmpty(postDataChunk)) {
							try {
								// The bytes use recv_encode and fall back to the platform default
								// if that charset is unknown. Content-Length is the byte count, so
								// a multi-byte character adds more than one.
								postDateChunkBytes = postDataChunk
										.getBytes(recv_encode);
							} catch (UnsupportedEncodingException e) {
								postDateChunkBytes = postDataChunk.getBytes();
							}
							httpConnecter
									.setRequestProperty("Content-Length", Integer
											.toString(postDateChunkBytes.length));
						}
					} catch (ProtocolException e) {
						LogUtils.e(TAG,
								"HttpTaskRunner.ProtocolException;Un support protocol->",
								e);
						// An unsupported method ends all retries with -40.
						mOpCode = -40;
						break;
					}
				}
				
				//计算请求头包头大小
				computerRequestHeaderSize(httpConnecter);
				
				try {
					// 这一步会实际尝试HTTP连接。俗称三次握手
					httpConnecter.connect();

					responseContent = null;
					if (mMethod.equals(HTTP_POST)
							&& postDateChunkBytes != null) {
						// 写值有去
						DataOutputStream dos = new DataOutputStream(
								httpConnecter.getOutputStream());
						dos.write(postDateChunkBytes);
						dos.flush();
						dos.close();
						
						//计算post 包体
						computerPostDataSize(postDataChunk);
					}

					// Cancel is checked both before and after waiting for the status code, so a
					// cancel made during the wait is caught before the body is read.
					mInterruptObject.peekInterruptStatus();
					// 得到返回code值
					int responseCode = httpConnecter.getResponseCode();// 执行response请求
					LogUtils.d(TAG,
							"DefaultClient->httpRequest->responseCode is ->"
									+ responseCode);
					mInterruptObject.peekInterruptStatus();

					// 成功的处理code，2xx 网路走的是通
					if (responseCode >= 200 && responseCode <= 206) {
						// 获取服务器响应内容，response流
						responseStream = httpConnecter.getInputStream();
						// Only statuses 200 to 206 read a body. A null stream gives -3 and another
						// try.
						if (responseStream != null) {
							if (mProcessResponseListener != null) {
								// 如果有设置过特定的Response process。
								mProcessResponseListener.onProceesResponse(
										this, responseStream);
								try {
									mInterruptObject.peekInterruptStatus();
									mProcessResponseListener.onFinished(this);
									mOpCode = CODE_OK;
								} catch (InterruptedException ie) {
									mOpCode = CODE_USER_CANCEL;
								}
								// This path returns straight from run: it does no parse, no byte
								// counting and sends no Message. The finally block still closes
								// the stream and disconnects.
								mTaskIsRunning = false;
								mWhetherCache = false;
								return;
							}
							// Without a response listener, the whole body is read as text for
							// parse after the loop.
							responseContent = stream2String(responseStream);
							mOpCode = CODE_OK;
						} else {
							mOpCode = -3;
						}
						
						//计算响应包头大小
						computerResponoseHeaderSize(httpConnecter);
						
						//计算响应包体大小
						computerResponseContent(responseContent);
						
						//计算通信流量
						computerFlow();
					} else if (302 == responseCode || 301 == responseCode) {
						// 重定向
						String location = httpConnecter.getHeaderField("Location");
						// A redirect that has a Location header replaces mUrl and leaves mOpCode
						// unchanged, so the loop tries again. If buildUrl rewrites mUrl on the
						// next try, that value is used instead.
						if (!TextUtils.isEmpty(location)) {
							mUrl = location;
							makeRequestUrl();
						}
					} else {
						// Any other status is stored as the op code. That code is not CODE_OK, so
						// the request is retried until the tries run out.
						mOpCode = responseCode;
					}
				} catch (NullPointerException e) {
					LogUtils.d(TAG,
							"HttpTaskRunner.NullPointerException->"
									+ e.getMessage());
					// stream2String throws NullPointerException on a null stream. This ends the
					// retries, and sets -20 only if no text had been read yet.
					if (TextUtils.isEmpty(responseContent)) {
						mOpCode = -20;
					}
					break;
				} catch (InterruptedException e) {
					LogUtils.d(TAG,
							"HttpTaskRunner.InterruptedException->"
									+ e.getMessage());
					mOpCode = CODE_USER_CANCEL;
					break;
				} catch (Exception e) {
					LogUtils.d(TAG, "Exception->" + e.getMessage());
					// Other failures, such as IO errors, set -60 and let the loop try again.
					mOpCode = -60;
				} finally {
					if (responseStream != null) {
						try {
							responseStream.close();
						} catch (IOException e) {
						}
					}
					// Runs on every exit from the try block, including the early return.
					if (httpConnecter != null) {
						httpConnecter.disconnect();
					}
				}
			} else {
				mOpCode = -2;
			}
		}
		// After the loop, only CODE_OK with non-empty text reaches parse. A parse failure becomes
		// -1000, and an empty body keeps CODE_OK but sets an error text.
		if (mOpCode == CODE_OK) {
			if (!TextUtils.isEmpty(responseContent)) {
				LogUtils.d(TAG, responseContent);
				try {
					parse(responseContent);
				} catch (JSONException e) {
					mOpCode = -1000;
					networkError(mOpCode);
				}
			} else {
				mErrorInfo = "服务端返回异常，请稍候重试";
			}
		} else {
			networkError(mOpCode);
		}
		// A cancelled run sends no Message, so the event listener is not called, but the flags are
		// still cleared.
		if (mInterruptObject.isInterrupted()) {
			mTaskIsRunning = false;
			mWhetherCache = false;
		} else {
			feedbackMsg(TID_MSG, mOpCode, 0);
		}
	}

	public void networkError(int code) {
		// Sets one fixed message for every failure code, including -1000 parse errors; the
		// listener reads it from mErrorInfo.
		mErrorInfo = "网络请求发生异常，请确认网络正常";
	}

	private String stream2String(InputStream is) throws IOException,
			NullPointerException {
		// Null input throws NullPointerException, which run catches to end its retries.
		if (is == null) {
			throw new NullPointerException();
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is,
				recv_encode));
		StringBuffer buf = new StringBuffer();
		// Lines are joined with "\n" and the last line terminator is dropped, so "a\r\nb\n"
		// becomes "a\nb".
		String tmp = br.readLine();
		while (tmp != null) {
			buf.append(tmp);
			tmp = br.readLine();
			if (tmp != null) {
				buf.append("\n");
			}
		}
		return buf.toString();
	}
}
