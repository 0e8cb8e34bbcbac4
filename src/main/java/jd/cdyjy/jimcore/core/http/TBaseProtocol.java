/*
 * Base class for API requests. Each attempt is pointed at the current host's api endpoint, the
 * user and type parameters are added, and the response is decoded into IepBase before the payload
 * goes to subclasses through parseData or parseExceptVariablesData. After a successful
 * execute(true) request, the raw response is stored under a name built from the user, the request
 * type and the stable parameters. requestSuccess and responseSuccess tell a transport success
 * apart from a server-side success.
 */
package jd.cdyjy.jimcore.core.http;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.StringCacheUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

import org.json.JSONException;

/**
 * 所有网络请求的基类
 */
public class TBaseProtocol extends HttpTaskRunner {

    public TBaseProtocol() {
        super();
        mMethod = HTTP_GET;
    }

    /**
     * The flag goes to the HttpTaskRunner constructor that creates no Handler, so results need an
     * in-thread listener.
     */
    public TBaseProtocol(boolean isRetryCreator) {
        super(isRetryCreator);
        mMethod = HTTP_GET;
    }

    @Override
    protected void buildUrl(int connect_index) {
        // Uses the host index chosen in HttpTaskRunner.error(). With an empty host, mUrl keeps its
        // previous value, or stays null on the first attempt, which run() and execute() report as
        // a failure.
        String host = HostTracePools.getNextHost(connect_index);
        if (!TextUtils.isEmpty(host))
            mUrl = String.format(HttpType.HTTP_TYPE + "%s/api?", host);
    }

    /**
     * 用于标志接口是否请求成功 <br>
     * 如果需要做请求成功却数据不成功的处理，请使用responseSuccess()
     *
     */
    public boolean requestSuccess() {
        // True once a response was received, even if parse failed or the server reported an error
        // code.
        return mOpCode == CODE_OK;
    }

    /**
     * 用于标志接口真正成功的请求 <br>
     *
     */
    public boolean responseSuccess() {
        // Needs both a received response and a server code of 1 in the envelope.
        return mOpCode == CODE_OK && mBaseData != null && 1 == mBaseData.code;
    }

    @Override
    public void reset() {
        super.reset();
        // Also clears the parsed envelope, so responseSuccess stays false until the next response
        // is parsed.
        mBaseData = null;
    }

    // 错误站点
    public static final int ERROR_INTERNAL_NET_WORK = 112;
    /**
     * Copied from mBaseData in parse; getOpCode returns this code once the request has succeeded.
     */
    public int code;
    public String msg;
    /**
     * Sent as parameters by putUrlSubjoins. makeCacheFileName fills an empty uid or aid from
     * MyInfo.mMy and keeps the value in these fields.
     */
    public String aid;
    public String uid;

    public String ptype;

    public IepBase mBaseData;

    /**
     * Gson model like IepBase with an extra type field; its code and msg keys have no alternate
     * names.
     */
    public class TBase {
        @SerializedName(value = "body", alternate = {"data", "result", "list"})
        @Expose
        public Object body;
        @SerializedName("code")
        @Expose
        public int code;
        @SerializedName("msg")
        @Expose
        public String msg;
        @SerializedName("type")
        @Expose
        public String type;
    }

    /**
     * 在请求的时候，put参数
     */
    @Override
    public void putUrlSubjoins() {
        // Called from urlSubjoin on every attempt after the map is cleared. ptype and aid are
        // skipped when empty, but uid is skipped only when null, so an empty uid is still sent.
        if (!TextUtils.isEmpty(ptype)) {
            putUrlSubjoin("ptype", ptype);
        }
        putUrlSubjoin("uid", uid);
        if (!TextUtils.isEmpty(aid))
            putUrlSubjoin("aid", aid);

        // 时间轴模式下，存在安全证书时带上证书参数
        if (TcpConstant.IS_TIMLINE_MODE && !TextUtils.isEmpty(GlobalUtils.mNetCertCode)) {
            putUrlSubjoin("cert", GlobalUtils.mNetCertCode);
        }
    }

    /**
     * @param jsonContents
     * @throws JSONException
     */
    @Override
    public void parse(String jsonContents) throws JSONException {
        // An empty body does nothing and leaves mBaseData as it was.
        if (!TextUtils.isEmpty(jsonContents)) {
            try {
                mBaseData = JsonUtils.getInstance().fromJson(jsonContents, IepBase.class);
                if (mBaseData != null) {
                    code = mBaseData.code;
                    msg = mBaseData.msg;
                }

                // When fromJson yields null, reading body throws and the outer catch passes the
                // whole text to parseExceptVariablesData, as for any decoding error. Otherwise the
                // payload is serialized back to JSON, so parseData gets text whichever key carried
                // it.
                if (mBaseData.body != null) {
                    parseData(JsonUtils.getInstance().toJson(mBaseData.body));
                } else {
                    try {
                        parseExceptVariablesData(jsonContents);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                try {
                    // 解析失败时，交给不区分数据键的解析
                    parseExceptVariablesData(jsonContents);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // 缓存响应内容
            if (mWhetherCache && responseSuccess()) {
                // Only responses that pass responseSuccess are cached. makeCacheFileName runs
                // urlSubjoin again, which refills the parameter map.
                StringCacheUtils.putString(App.getAppContext(), makeCacheFileName(), jsonContents);
            }
        }
    }

    /**
     * 解析data数据，各个子类覆盖,json序列化后再解析
     *
     * @param data
     */
    public void parseData(String data) throws JSONException {
    }

    /**
     * 解析完整的响应内容，各个子类覆盖，在没有数据键或解析失败时调用
     */
    public void parseExceptVariablesData(String jsonContent) {
    }

    /**
     * 生成缓存文件名，由用户pin、请求类型和去掉变化参数后的请求参数组成
     *
     * @return
     */
    protected String makeCacheFileName() {
        String urlSubjoin;
        String parameName;

        // ctype wins whenever it is non-null, even when it is empty, and an empty command yields
        // no name.
        String cmd = (null == ctype ? ptype : ctype);
        // 做空检查
        if (TextUtils.isEmpty(uid) && MyInfo.mMy != null)
            uid = MyInfo.mMy.pin;
        // 再做空检查
        if (TextUtils.isEmpty(aid) && MyInfo.mMy != null)
            aid = MyInfo.mMy.aid;
        // urlSubjoin refills the map through putUrlSubjoins, so the uid and aid just filled in are
        // included; aid is removed again below.
        urlSubjoin = urlSubjoin();
        // 再做空检查
        if (!TextUtils.isEmpty(urlSubjoin)) {
            urlSubjoin = removeVariablyKey(urlSubjoin);
            // For example, pin p, ptype t and parameters uid=u&aid=a give p_t_uid=u; without a pin
            // in MyInfo.mMy, the name is t_uid=u.
            if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(urlSubjoin)) {
                String pattern = "%s_%s_%s";
                parameName = (MyInfo.mMy != null && !TextUtils
                        .isEmpty(MyInfo.mMy.pin)) ? String
                        .format(pattern, MyInfo.mMy.pin, cmd, urlSubjoin) : String
                        .format("%s_%s", cmd, urlSubjoin);
                return parameName;
            }


        }

        return null;
    }

    /**
     * 从请求参数中移除会变化的参数（cert、aid）
     *
     * @param value
     * @return
     */
    private String removeVariablyKey(String value) {
        // Matches by prefix, so only pieces that begin exactly with cert= or aid= are dropped. An
        // input made only of those yields an empty string, which makeCacheFileName treats as no
        // name.
        String newRet = null;
        if (!TextUtils.isEmpty(value)) {
            String[] vals = value.split("&");
            if (null != vals) {
                StringBuffer sb = new StringBuffer();
                for (String string : vals) {
                    // 过滤的参数是硬编码的，如果后面出现字段变动，记得在这里改下
                    if (!string.startsWith("cert=") && !string.startsWith("aid=")) {
                        sb.append(string).append("&");
                    }
                }
                // 去除最后的&
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);

                newRet = sb.toString();
            }
        }

        return newRet;
    }

    public int getOpCode() {
        // Returns the server's envelope code when the request completed, and the transport outcome
        // otherwise. For example, mOpCode 0 with code 1 gives 1, while a failed request gives -1
        // and a cancelled one gives 2.
        int code = mOpCode;
        if (mOpCode == CODE_OK) {
            code = this.code;
        }
        return code;
    }
}
