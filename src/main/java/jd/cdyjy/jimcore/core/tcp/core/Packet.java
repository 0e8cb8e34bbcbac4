/*
 * Base message unit for the TCP core. id, type and aid are the fields marked for gson with @Expose
 * and SerializedName, while sendState, resendTime and the timeout fields track a packet's delivery
 * inside NetCore.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Packet implements Serializable {
    public static final int SS_NORMAL     = 0x000;
    public static final int SS_SENDING    = 0x001;
    /*定义一个Packet的发送状态
     0：Normal，该状态属于Packet的初始化状态
     1：Sending，Packet理由NetCore处于发送中的状态
     2：Resending，Packet处于NetCore的重发队列中,该状态暂时无用
     3：Failed，Packet最终处于失败状态，NetCore不再执行重发动作
     4：Successful，Packet已经发送成功*/
    public static final int SS_FAILED     = 0x003;
    public static final int SS_SUCCESSFUL = 0x004;
    public int sendState;//对应了SS_Normal，SS_Sending，SS_Failed，SS_Successful

    /*resendTime主要用来享有重发Packet使用
    该属性的数值比较简单，就是重发了几次Packet*/
    public int resendTime;
    /**
     * Zero until set elsewhere; sendMessage cancels timeout watching by id rather than by this
     * key.
     */
    public int timeoutMapKey;
    public long timeoutTimestamp;

    //消息ID
    @SerializedName("id")
    @Expose
    public String       id;
    @SerializedName("type")
    @Expose
    public String       type;
    //认证信息
    @SerializedName("aid")
    @Expose
    public String       aid;

    /**
     * A new packet starts in SS_NORMAL with no resends and no timeout registered.
     */
    public Packet() {
        this.sendState = SS_NORMAL;
        this.resendTime = 0;
        this.timeoutMapKey = 0;
        this.timeoutTimestamp = 0L;
    }
}
