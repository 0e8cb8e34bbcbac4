/*
 * Builds the "org_new" request that fetches organization data. It is addressed to "@im.jd.com",
 * with the current mode's client app as toApp. Callers pass a search value, a lookup type and an
 * order. The TYPE_ and ORDER_ constants hold the strings written into paramType and order.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：用户取回组织机构
 */
public class org_new extends BaseMessage {
    public static final String TYPE_PIN         = "ByPin";
    public static final String TYPE_NAME        = "ByName";
    public static final String TYPE_ID          = "ById";
    
    public static final String ORDER_BY_ID_ASC       = "ByIdAsc";
    public static final String ORDER_BY_ID_DESC      = "ByIdDesc";
    public static final String ORDER_BY_TIME_ASC     = "ByTimeAsc";
    public static final String ORDER_BY_TIME_DESC   = "ByTimeDesc";
    
    @Expose
    @SerializedName("body")
    public Body body;
    
    public org_new(String msgid, String aid, String from, String param, String paramType, String order) {
        super(msgid, aid, 0L, null, from, "@im.jd.com", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE], "org_new", null);
        // param "1" sends the request without a body
        if (String.valueOf(1L).equals(param)) {
            // Returning here leaves body null. For example, "1" equals String.valueOf(1L) and
            // skips the body, while "01" or " 1" does not match and still gets a body.
            return;
        }
        this.body = new Body(param, paramType, order);
    }
    
    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }
    
    public static class Body implements Serializable {
        @Expose
        @SerializedName("param")
        public String param;

        @Expose
        @SerializedName("paramType")
        public String paramType;
        
        @Expose
        @SerializedName("order")
        public String order;
        
        /**
         * Stores the three strings as given, with no check, so a null paramType or order stays
         * null in the body.
         */
        public Body(String param, String paramtype, String order) {
            this.param = param;
            this.paramType = paramtype;
            this.order = order;
        }
    }
    
}
