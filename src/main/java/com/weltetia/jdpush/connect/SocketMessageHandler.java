/*
 * Reads and writes the framed format used for push messages: a two-byte length that counts the
 * four header bytes, a two-byte command, then a UTF-8 body. listenAndDispatch reads one frame from
 * a socket. It passes recognised reply commands to PushCommandHandler with the caller's
 * serviceCmd, then closes the socket on every path. writeMessage builds the same frame for
 * sending, but it leaves the socket open and lets write errors reach the caller.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.core.CommandUtil;
import com.weltetia.jdpush.datahandle.PushCommandHandler;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class SocketMessageHandler {

    private static final String logTag = SocketMessageHandler.class.getSimpleName();

	/**
	 * 描述：读取消息内容.
	 * 
	 * @param mInputStream
	 * @param head
	 *            the length head
	 * @return the string
	 */
	private static String readContent(InputStream mInputStream, byte[] head) {
		String result = null;
		try {
			// The body length is the header value minus the four header bytes: a header of 7 gives
			// 3 body bytes, and 4 or less returns null.
			short len = (short) (ClientState.bytesToShort(head) - 4);
			// 将后续流中的字节读取完
			if (len > 0) {
				Log.d(logTag, "content length : " + len);
				byte[] data = new byte[len];
				StringBuffer buffer = new StringBuffer("");
				readFully(mInputStream, data);
				buffer.append(new String(data, "UTF-8"));
				result = buffer.toString();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(logTag, "readData() exception : UnsupportedEncodingException:" + e.getMessage());
		} catch (Exception e) {
			Log.e(logTag, "readData() exception :" + e.toString() + e.getMessage());
		}
		return result;
	}

	/**
	 * Reads repeat until data is full; if the stream ends first, the rest of the array stays zero.
	 */
	static void readFully(InputStream input, byte[] data) throws IOException {
		int off = 0;
		while (off < data.length) {
			// read may return fewer bytes than asked, so the offset advances by each count until
			// the array is full or the stream ends.
			int n = input.read(data, off, data.length - off);
			if (n == -1) {
				break;
			}
			off += n;
		}
	}

	/**
	 * 描述：读取命令.
	 * 
	 * @param mInputStream
	 * @return the command
	 */
	private static short readCommand(InputStream mInputStream) {
		byte[] result = new byte[2];
		try {
			// If this read throws, the error is printed and the still-zeroed buffer is converted.
			mInputStream.read(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ClientState.bytesToShort(result);
	}

	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param page
	 * @param socket
	 * @throws IOException
	 */
	public static void writeMessage(Context context, MessagePage page, Socket socket) throws IOException {
		// A null context returns without writing. Unlike MessageSender, a failed write propagates
		// as IOException and the socket is not closed here.
		if (context == null) {
			Log.d(logTag, "Send message to JMP: context = " + context);
			return;
		}
		OutputStream outputStream = null;
		try {
			outputStream = socket.getOutputStream();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		byte[] b = null;

		if (TextUtils.isEmpty(page.getMsgBody())) {
			byte[] head = ClientState.shortToBytes((short) 4);
			byte[] com = ClientState.shortToBytes(page.getCommand());
			b = new byte[4];
			System.arraycopy(head, 0, b, 0, 2);
			System.arraycopy(com, 0, b, 2, 2);
		} else {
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
		Log.i(logTag,"msgSeqs " + page.toString());
	}

	/**
	 * 监听和分派
	 * 
	 * @param context
	 * @param socket
	 * @param serviceCmd
	 */
	public static void listenAndDispatch(Context context, Socket socket, int serviceCmd) {
		if (socket != null) {
			InputStream mInputStream = null;
			try {
				mInputStream = socket.getInputStream();
				byte[] mByte = new byte[2];
				Log.i(logTag, "waiting receive message.....");
				// Reads the two length bytes first. readCommand then takes the next two, and
				// readContent uses the length to read the body, so the call order follows the
				// frame layout.
				if (mInputStream.read(mByte, 0, 2) != -1) {
					MessagePage inPage = new MessagePage();
					inPage.setCommand(readCommand(mInputStream));
					inPage.setMsgBody(readContent(mInputStream, mByte));
					Log.i(logTag, "receive message :" + inPage.toString());
					// Only secondary codes are dispatched, and of those only 2013, 2015, 2017 and
					// 2021 reach a handler; other codes are dropped.
					if (CommandUtil.isSecondaryCode(inPage.getCommand())) {
						// 分派消息
						switch (inPage.getCommand()) {
						case 2013:
							PushCommandHandler.getInstance().reportBindClientIdResult(context, serviceCmd,
									inPage.getMsgBody());
							break;
						case 2015:
							PushCommandHandler.getInstance().reportUnbindClientIdResult(context, serviceCmd,
									inPage.getMsgBody());
							break;
						case 2017:
							PushCommandHandler.getInstance().reportOpenMessageAck(context, serviceCmd,
									inPage.getMsgBody());
							break;
						case 2021:
							PushCommandHandler.getInstance().reportOpenMessageResult(context, serviceCmd,
									inPage.getMsgBody());
							break;
						default:
							break;
						}
					} else {
						Log.e(logTag, "Invalid Command!");
					}
				} else {
					Log.e(logTag, "inputstream read len is -1");
					// Returning here still runs the finally block, so the socket is also closed at
					// end of stream.
					return;
				}

				Log.i(logTag, "inputstream will close");
			} catch (IOException e) {
				Log.e(logTag, "connect IOException:" + e.getMessage());
				e.printStackTrace();
			} catch (Throwable e) {
				Log.e(logTag, "connect Throwable:" + e.getMessage());
			} finally {
				// The socket is closed after the frame, so each call handles exactly one message.
				if (socket != null) {
					try {
						socket.close();
						Log.i(logTag, "socketClient" + socket);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
