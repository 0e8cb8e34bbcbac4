package jd.cdyjy.jimcore.tcp.protocol.down;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 二维码内容体
 * 
 */
@SuppressWarnings("serial")
public class down_qr_content extends BaseMessage {

}
