/*
 * Holds one auto-reply setting for Gson, stored as an integer enable flag plus the reply text. The
 * constructors and accessors convert between booleans and 1/0, so the JSON carries a number while
 * callers work with booleans.
 */
package jd.cdyjy.jimcore.tcp.autoreply;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AutoReplyEntity
{
    public static final String FIRST_REPLY = "firstReplyMsg";
    public static final String LEAVE_REPLY = "leaveReplyMsg";
    public static final String MUTE_REPLY = "muteReplyMsg";
    @Expose
    @SerializedName("enable")
    private int enable;
    @Expose
    @SerializedName("content")
    private String content;

    public AutoReplyEntity(String ___type, int __enable, String __content)
    {
        this.enable = __enable;
        this.content = __content;
    }

    public AutoReplyEntity(String __type, boolean __enable, String __content)
    {
        // Maps true to 1 and false to 0, then delegates to the int constructor.
        this(__type, __enable ? 1 : 0, __content);
    }

    public boolean isEnable()
    {
        // Only the value 1 counts as enabled, so a JSON value such as 2 reads as disabled.
        return enable == 1;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable ? 1 : 0;
    }

    /** 获取自动回复内容 */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    @Override
    public String toString()
    {
        return "AutoReplyEntity [name=" + ", enable=" + enable + ", content=" + content + "]";
    }

}
