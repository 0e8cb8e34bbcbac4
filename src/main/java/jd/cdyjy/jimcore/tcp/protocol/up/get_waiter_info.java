/*
 * Builds the body-less "get_waiter_info" request; its first parameter is used as the message id.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class get_waiter_info extends BaseMessage {

    public get_waiter_info(String id, String aid, String from) {
        super(id, aid, 0L, null, from, null, null, "get_waiter_info", null);
    }

}
