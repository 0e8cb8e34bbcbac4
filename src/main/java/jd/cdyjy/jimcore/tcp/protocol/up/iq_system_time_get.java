/*
 * Builds the body-less "iq_system_time_get" request for the server's time. toJson only delegates
 * to BaseMessage, and the no-arg constructor calls the base default.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：获取服务器的系统时间
 */
public class iq_system_time_get extends BaseMessage {

    private static final long serialVersionUID = 1L;
    private static final String TAG = iq_system_time_get.class.getSimpleName();


    public iq_system_time_get() {
        super();
    }

    public iq_system_time_get(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "iq_system_time_get", null);
    }

    @Override
    public String toJson() {
        return super.toJson();
    }

}
