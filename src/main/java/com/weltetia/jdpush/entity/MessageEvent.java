/*
 * Event that carries the integer type passed to BaseEvent, a short command, a message string and
 * an Android Context. All three of its own fields can be replaced through setters.
 */
package com.weltetia.jdpush.entity;

import android.content.Context;

public class MessageEvent extends BaseEvent{
    private String msgData;
    private short command;
    private Context context;

    public MessageEvent(int type,short command,String msgData,Context context){
        super(type);
        this.command = command;
        this.msgData = msgData;
        this.context = context;
    }

    public short getCommand() {
        return command;
    }
    /**
     * The context accessors use the same getConetxt/setConetxt names as CustomerEvent.
     */
    public Context getConetxt() {
        return context;
    }
    public String getMsgData() {
        return msgData;
    }

    public void setCommand(short command) {
        this.command = command;
    }
    public void setConetxt(Context context) {
        this.context = context;
    }
    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }
}
