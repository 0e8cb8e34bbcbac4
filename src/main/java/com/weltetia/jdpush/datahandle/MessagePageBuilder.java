/*
 * Maps an outgoing command code and its data to a MessagePage, using one MessagePages factory per
 * supported command. buildPage returns null for codes that are not primary and for primary codes
 * with no case here; JDPushEventHandler skips null pages.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.jdpush.core.CommandUtil;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.message.MessagePages;

public class MessagePageBuilder {

	private static MessagePageBuilder instance;
	private static final String logTag = MessagePageBuilder.class.getSimpleName();

	/**
	 * Lazily creates the instance; buildPage is static, so calling it through this instance
	 * behaves like a static call.
	 */
	public static MessagePageBuilder getInstance() {
		if (instance == null) {
			instance = new MessagePageBuilder();
		}
		return instance;
	}

	/**
	 * 构造MessagePage
	 * 
	 * @param context
	 * @param command
	 * @param msgData
	 * @return
	 */
	public static MessagePage buildPage(Context context, short command, String msgData) {
		MessagePage page = null;
		if (!CommandUtil.isPrimaryCode(command)){
			Log.e(logTag, " No such command : " + command);
			return page;
		}
		switch (command) {
		case 0:
			page = MessagePages.getHeartBeatPage();
			break;
		case 2000:
			page = MessagePages.getMakeDtPage();
			break;
		case 2002:
			page = MessagePages.getLoginPage(context, msgData);
			break;
		case 2012:
			page = MessagePages.getBindClientIdPage(context, msgData);
			break;
		case 2014:
			page = MessagePages.getBindClientIdAltPage(context, msgData);
			break;
		case 2016:
			page = MessagePages.getOpenMsgPage(context, msgData);
			break;
		case 2019:
			// Command 2019 first parses msgData as JSON into a JDPushMsg, so its data must be that
			// JSON.
			page = MessagePages.getReceiptPage(JDPushMsg.parseJson(msgData));
			break;
		case 2020:
			page = MessagePages.getRegistPage(context, msgData);
			break;
		case 3000:
			page = MessagePages.getMessageArrivedPage(msgData);
			break;
		}
		return page;
	}
}
