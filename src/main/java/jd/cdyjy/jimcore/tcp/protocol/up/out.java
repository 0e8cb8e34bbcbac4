/*
 * Builds the body-less "out" message that announces the client going offline. toJson serializes
 * the whole object through JsonUtils instead of calling the base method.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：下线通知
 */
public class out extends BaseMessage {
    
    private static final long serialVersionUID  = 1L;
    private static final String TAG             = out.class.getSimpleName();
    

    public out() {
        super();
    }
    
    public out(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "out", null);
    }
    
    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }
}
