/*
 * Builds the "client_heartbeat" keep-alive message, which has no body. Its toJson only delegates
 * to BaseMessage's version.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：客户端心跳包
 */
public class client_heartbeat extends BaseMessage {

    private static final long serialVersionUID = 1L;
    private static final String TAG = client_heartbeat.class.getSimpleName();


    public client_heartbeat() {
        super();
    }

    public client_heartbeat(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "client_heartbeat", null);
    }

    @Override
    public String toJson() {
        return super.toJson();
    }

}
