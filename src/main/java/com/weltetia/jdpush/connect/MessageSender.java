/*
 * Turns a MessagePage into a framed byte array and writes it to the socket that ConnectManager
 * holds, and reports whether the write succeeded. The frame is a two-byte length, then a two-byte
 * command, then the body bytes; the length counts its own four header bytes. send and sendPage are
 * synchronized on the lazily created singleton, so frames from different threads are written one
 * at a time.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.core.CommandUtil;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class MessageSender {

	private final String logTag = MessageSender.class.getSimpleName();
	private static MessageSender instance;

	public static MessageSender getInstance() {
		if (instance == null) {
			instance = new MessageSender();
		}
		return instance;
	}

	private MessageSender() {
	}

	/**
	 * Returns false without writing when the context is null, the command is not a primary code,
	 * there is no socket, or the write throws.
	 */
	public final synchronized boolean send(Context context, MessagePage page) {
		return sendPage(context, page);
	}

	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param page
	 * @return 发送成功:true，发送失败:false
	 */
	private synchronized boolean sendPage(Context context, MessagePage page) {
		boolean result = false;
		if (context == null) {
			Log.d(logTag, "Send message to JMP: context = " + context);
			return result;
		} else if (!CommandUtil.isPrimaryCode(page.getCommand())) {
			Log.w(logTag, "No such command : " + page.getCommand() + " to server request cancel!");
			return result;
		}

		ConnectManager.getInstance();
		Socket socket = ConnectManager.getSocket();
		OutputStream outputStream = null;
		byte[] b = null;
		try {
			if (socket != null) {
				outputStream = socket.getOutputStream();
				Log.d(logTag, "Send message to JMP: msg = " + page.getMsgBody() + "  type = " + page.getCommand());
				if (TextUtils.isEmpty(page.getMsgBody())) {
					byte[] head = ClientState.shortToBytes((short) 4);
					byte[] com = ClientState.shortToBytes(page.getCommand());
					b = new byte[4];
					System.arraycopy(head, 0, b, 0, 2);
					System.arraycopy(com, 0, b, 2, 2);
				} else {
					// The length is the body bytes plus the four header bytes: body "abc" gives 7
					// and a 7-byte frame. The body must stay within 32763 bytes to fit a short.
					byte[] head = ClientState.shortToBytes((short) (page.getMsgBody().getBytes().length + 4));
					byte[] com = ClientState.shortToBytes(page.getCommand());
					byte[] data = page.getMsgBody().getBytes();
					b = new byte[data.length + 4];
					System.arraycopy(head, 0, b, 0, 2);
					System.arraycopy(com, 0, b, 2, 2);
					System.arraycopy(data, 0, b, 4, data.length);
				}
				outputStream.write(b);
				outputStream.flush();
				Log.i(logTag,"Send message " + page.toString());
				result = true;
			} else {
				// With no socket the page is neither written nor kept; a connect starts and false
				// is returned, so the caller must resend.
				Log.d(logTag, "Send message to JMP: socket = " + socket);
				ConnectManager.getInstance().connect(context);
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString());
			// A failed write closes both the stream and the shared socket.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} 
		return result;
	}

}
