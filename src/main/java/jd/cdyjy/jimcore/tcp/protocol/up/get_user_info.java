/*
 * Builds the body-less "get_user_info" request from the message id, aid and sender.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class get_user_info extends BaseMessage {
    public get_user_info(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "get_user_info", null);
    }

}
