/*
 * Keeps one shared socket to the push server and reads framed messages from it. connect() either
 * wakes a ConnectThread that is waiting out a retry delay or queues a new one. Once that thread
 * opens the static socket, it calls receiveLoop, which hands each accepted command to
 * JDPushEventHandler. The running, connected and waiting flags and waitLock are read and written
 * directly by ConnectThread, and send() queues SendTask so pages go out one at a time in order.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.core.CommandUtil;
import com.weltetia.jdpush.datahandle.JDPushEventHandler;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket 通信Manager
 *
 */

public class ConnectManager {
    static final String TAG = ConnectManager.class.getSimpleName();
    /**
     * Index into ConnectThread's back-off table; being static it carries across ConnectThread
     * instances, and it goes back to 0 only after a successful connect.
     */
    static int retryStep = 0;// 动态调整值
    /**
     * Monitor shared by ConnectThread's retry wait and the notify in connect(); both sides must
     * lock this same object for the wake-up to reach the sleeper.
     */
    String waitLock = "flag";
    static Socket socket;
    boolean running;
    boolean connected = false;
    boolean waiting = false;
    private static ConnectManager instance;
    private ConnectThread connectThread;
    private ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    public static ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    /**
     * The 2-byte header in temp counts the whole frame, so taking off 4 for the header and the
     * 2-byte command leaves the body size; e.g. a header of 20 gives a 16-byte body. A header of 4
     * or less, or any read or decode error, returns null.
     */
    private static String readData(InputStream input, byte[] temp) {
        String jsonStr = null;

        try {
            // 内容长度 = 头部给出的长度 - 4
            short len = (short) (ClientState.bytesToShort(temp) - 4);

            if (len > 0) {
                Log.d(TAG, "content length : " + len);
                byte[] contentTemp = new byte[len];
                SocketMessageHandler.readFully(input, contentTemp);
                jsonStr = new StringBuffer().append(new String(contentTemp, "UTF-8"))
                        .toString();
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "readData() exception : UnsupportedEncodingException:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "readData() exception :" + e.toString() + e.getMessage());
        }
        return jsonStr;
    }

    /**
     * Reads the 2 bytes that follow the length header and converts them to the command code with
     * ClientState.bytesToShort.
     */
    private static short readCommand(InputStream is) {
        byte[] commandTemp = new byte[2];
        try {
            is.read(commandTemp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ClientState.bytesToShort(commandTemp);
    }

    public static Socket getSocket() {
        return socket;
    }

    /**
     * Reads frames as length header, command, then body until the socket is closed or the stream
     * ends. The finally block always clears connected, which sends ConnectThread's loop round to
     * reconnect.
     */
    final void receiveLoop(Context context) {
        InputStream is = null;
        MessagePage messagePage = null;
        try {
            Socket client = socket;
            if (client != null) {
                is = client.getInputStream();

                byte[] temp = new byte[2];
                while (true) {
                    if (client.isClosed()) {
                        Log.e(TAG, "socket is closed,the while() will break");
                        break;
                    }

                    Log.i(TAG, "waiting receive message.....");
                    int readCount = is.read(temp);
                    if (readCount == -1) {
                        Log.e(TAG, "inputstream read len is -1 ");
                        break;
                    }

                    messagePage = new MessagePage();
                    messagePage.setCommand(readCommand(is));
                    messagePage.setMsgBody(readData(is, temp));
                    Log.i(TAG, "receive message :" + messagePage.toString());
                    // Accepted commands go to JDPushEventHandler with their body; others are
                    // logged and dropped, and reading goes on.
                    if (CommandUtil.isSecondaryCode(messagePage.getCommand())) {
                        JDPushEventHandler.getInstance().sendJDMessage(1,
                                messagePage.getCommand(), messagePage.getMsgBody(), context);
                    } else {
                        Log.e(TAG, "Invalid Command!");
                    }
                }

                Log.i(TAG, "inputstream will close");
            }

        } catch (IOException e) {
            Log.e(TAG, "connect IOException:" + e.getMessage());
            e.printStackTrace();
        } catch (Throwable e) {
            Log.e(TAG, "connect Throwable:" + e.getMessage());
        } finally {
            Log.e(TAG, "connect finally");
            connected = false;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While a ConnectThread sleeps between retries, this wakes it to retry at once instead of
     * starting a second connect loop.
     */
    public final void connect(Context context) {
        if (waiting) {// wait的时候，收到连接通知
            synchronized (waitLock) {//notify
                Log.d(TAG, "connect synchronized");
                waitLock.notifyAll();
            }
        } else {
            Log.d(TAG, "connect new ConncetThread");
            connectThread = new ConnectThread(this, context);
            // The single-thread executor runs ConnectThread.run() on its worker, so a second
            // submission waits until the first loop returns.
            connectExecutor.execute(connectThread);
        }

    }

    public final void send(Context context, MessagePage page) {
        sendExecutor.execute(new SendTask(context, page));
    }

}
