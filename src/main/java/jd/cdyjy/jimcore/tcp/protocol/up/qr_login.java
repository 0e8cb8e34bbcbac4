/*
 * Builds the outgoing message of type confirm_login_qrcode that carries a scanned QR code. The
 * constructor hands the header values to BaseMessage and wraps the code in a Body whose other
 * fields fill themselves from app and device state. Serialization relies on the inherited toJson,
 * since none is overridden here.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class qr_login  extends BaseMessage {

    public qr_login(String msgid, String app, String sender, String qrCode) {
        super(msgid, app, 0, null, sender, null, null, "confirm_login_qrcode",null);
        // Creating the Body here runs its field initializers first, so the version, product and
        // device values are read at the moment this message is built.
        this.body=new Body(qrCode);
    }

    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body implements Serializable {
        @Expose
        @SerializedName("apiVersion")
        public int apiVersion = 1;

        @Expose
        @SerializedName("clientVersion")
        public String clientVersion= TelephoneUtils.getVersionName(App.getAppContext());

        @Expose
        @SerializedName("productId")
        public String productId= TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE];

        @Expose
        @SerializedName("deviceNumber")
        public String deviceNumber=TelephoneUtils.getUUid(App.getAppContext());

        @Expose
        @SerializedName("loginNeedConfirm")
        public boolean loginNeedConfirm=true;

        @Expose
        @SerializedName("qrcode")
        public String qrcode;


        public Body(String qrcode) {
            this.qrcode = qrcode;
        }
    }


}
