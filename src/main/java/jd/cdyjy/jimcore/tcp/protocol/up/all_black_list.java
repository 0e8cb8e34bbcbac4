/*
 * Builds the outgoing "all_black_list" request, which carries only the message id, aid and sender,
 * with no body.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：获取用户黑名单列表PUSH
 */
public class all_black_list extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public all_black_list(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "all_black_list", null);
    }

}
