/*
 * Builds the body-less "get_notice_type" request from the message id, aid and sender alone.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class get_notice_type extends BaseMessage {

    public get_notice_type(String msgid, String aid, String from) {
        super(msgid, aid, 0L, null, from, null, null, "get_notice_type", null);
    }
}
