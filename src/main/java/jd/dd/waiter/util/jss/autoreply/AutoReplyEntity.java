/*
 * Holds one auto-reply setting, an on/off flag and the reply text, as Gson reads them from the
 * JSON fields enable and content. The three constants equal the names of the AutoReplyEntities
 * fields that AutoReplyUtils reads for the first-consult, leave and mute replies.
 */
package jd.dd.waiter.util.jss.autoreply;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 自动回复实体对象
 * 
 */
public class AutoReplyEntity {
	public static final String FIRST_REPLY = "firstReplyMsg";

	public static final String LEAVE_REPLY = "leaveReplyMsg";

	public static final String MUTE_REPLY = "muteReplyMsg";

	@Expose
	@SerializedName("enable")
	private int enable;

	@Expose
	@SerializedName("content")
	private String content;

	public AutoReplyEntity(String name, int enable, String content) {
        this.enable = enable;
		this.content = content;
	}

	public AutoReplyEntity(String name, boolean enable, String content) {
		this(name, enable ? 1 : 0, content);
	}

	/**
	 * 是否可用
	 * @return
	 */
	public boolean isEnable() {
		// Only exactly 1 counts as enabled; 0, 2 or a missing field, which Gson leaves at 0, all
		// read false.
		return enable == 1;
	}

	public void setEnable(boolean enable) {
		this.enable = (enable ? 1 : 0);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "AutoReplyEntity [name=" + "" + ", enable=" + this.enable + ", content=" + this.content + "]";
	}
}
