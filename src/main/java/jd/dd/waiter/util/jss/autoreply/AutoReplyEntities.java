/*
 * Gson target for the three auto-reply messages, each read from the JSON key named by the matching
 * AutoReplyEntity constant.
 */
package jd.dd.waiter.util.jss.autoreply;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 自动回复实体
 *
 */
public class AutoReplyEntities {

	@Expose
	@SerializedName(AutoReplyEntity.FIRST_REPLY)
	public AutoReplyEntity firstReplyMsg;

	@Expose
	@SerializedName(AutoReplyEntity.LEAVE_REPLY)
	public AutoReplyEntity leaveReplyMsg;

	@Expose
	@SerializedName(AutoReplyEntity.MUTE_REPLY)
	public AutoReplyEntity muteReplyMsg;
}
