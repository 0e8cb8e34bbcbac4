/*
 * Serializable holder for a short command and a message body string. toString joins both into a
 * single line of text.
 */
package com.weltetia.jdpush.entity;

import java.io.Serializable;

public class MessagePage implements Serializable{
	
	/**
	 * A fixed serialVersionUID lets Java serialization keep reading stored instances after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = -4746260107384254289L;
	
	private short command;
	private String msgBody;
	
	public short getCommand() {
		return command;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setCommand(short command) {
		this.command = command;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	
	@Override
    public String toString() {
	return "command = " + command + " msgBody = " + msgBody;
    }
	
}
