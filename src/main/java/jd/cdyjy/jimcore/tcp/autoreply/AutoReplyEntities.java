/*
 * Gson-mapped container for three auto-reply settings, each read from or written to the JSON key
 * that matches its field name.
 */
package jd.cdyjy.jimcore.tcp.autoreply;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 自动回复实体
 *
 */
public class AutoReplyEntities
{
    @Expose
    @SerializedName("firstReplyMsg")
    public AutoReplyEntity firstReplyMsg;
    @Expose
    @SerializedName("leaveReplyMsg")
    public AutoReplyEntity leaveReplyMsg;
    @Expose
    @SerializedName("muteReplyMsg")
    public AutoReplyEntity muteReplyMsg;
}
