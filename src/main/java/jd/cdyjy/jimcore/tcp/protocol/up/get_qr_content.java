/*
 * Builds the request that submits a scanned QR code for checking. The message type sent is
 * "check_qrcode", addressed to "1" on app "im.waiter". Its body adds client and device details
 * around the code itself.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：提交扫描到的二维码内容进行校验
 */
public class get_qr_content extends BaseMessage {

    @Expose
    @SerializedName("body")
    public Body body;

    public get_qr_content(String msgid, String aid, String from, String qrContent) {
        super(msgid, aid, 0L, null, from, "1", "im.waiter", "check_qrcode", null);
        this.body = new Body(qrContent);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("apiVersion")
        public int apiVersion = 1;
        /**
         * clientVersion and deviceNumber are read through TelephoneUtils from App.getAppContext()
         * each time a Body is constructed, so that context must already be available.
         */
        @Expose
        @SerializedName("clientVersion")
        public String clientVersion = TelephoneUtils.getVersionName(App.getAppContext());
        @Expose
        @SerializedName("productId")
        public String productId = TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE];
        @Expose
        @SerializedName("deviceNumber")
        public String deviceNumber = TelephoneUtils.getDeviceId(App.getAppContext());
        @Expose
        @SerializedName("qrcode")
        public String qrcode;

        /**
         * Defaults to true and stays true unless the caller changes it after construction.
         */
        @Expose
        @SerializedName("loginNeedConfirm")
        public boolean loginNeedConfirm = true;//二维码是否需要登陆确认

        public Body(String qrcode) {
            this.qrcode = qrcode;
        }
    }
}
