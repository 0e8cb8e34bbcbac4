/*
 * Builds the body-less "push_unread" request, passing the pin as the sender and -1 as mid instead
 * of the usual 0.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class push_unread extends BaseMessage {
	
	private static final long serialVersionUID = 1L;
	
	public push_unread(String id, String aid, String pin) {
		super(id, aid, -1L, null, pin, null, null,
				"push_unread", null);
	}

}
