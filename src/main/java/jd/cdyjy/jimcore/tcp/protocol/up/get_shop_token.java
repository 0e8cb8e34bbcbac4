/*
 * Builds a body-less request whose message type is "get_login_token", using only the id, aid and
 * sender.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class get_shop_token extends BaseMessage {

    public get_shop_token(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "get_login_token", null);
    }
}
