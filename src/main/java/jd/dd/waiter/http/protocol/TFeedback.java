/*
 * Submits feedback made of a title, content and contact phone to the log endpoint using ptype
 * "submit_feed_back". Callers set the three public fields before the parameters are built, and the
 * phone goes under the key "contact".
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.SellerConstant;

/**
 * 意见反馈
 */
public class TFeedback extends TUidProtocol {
    public String title;
    public String content;
    public String phone;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_LOG_FEEDBACK + "/mobile/log/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", "submit_feed_back");
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("client", "android");
        putUrlSubjoin("title", title);
        putUrlSubjoin("content", content);
        putUrlSubjoin("contact", phone);
    }
}
