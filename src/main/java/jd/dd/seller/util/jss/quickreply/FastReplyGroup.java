/*
 * Holds one named group of quick-reply messages, each message a text with a code, as read and
 * written by the quick-reply parsers.
 */
package jd.dd.seller.util.jss.quickreply;

import java.util.List;

public class FastReplyGroup {

	public boolean isExpandGroup;

	public static class Message {
		public String message;
		public String code;

		@Override
		public String toString() {
			return "Message [message=" + message + ", code=" + code + "]";
		}
	}

	@Override
	public String toString() {
		return "FastReplyGroup [messsages=" + messsages + ", name=" + name
				+ "]";
	}

	public List<FastReplyGroup.Message> messsages;

	/**
	 * Throws if messsages is null or the index is outside 0 to size-1.
	 */
	public Object getMessageIndex(int messageIndex) {
		return messsages.get(messageIndex);
	}

	public String name;

}
