/*
 * Header-only packet type; its Body declares no fields beyond down_base_body.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_message_user_updated extends BaseMessage {
    public static class Body extends down_base_body {
    }
}
