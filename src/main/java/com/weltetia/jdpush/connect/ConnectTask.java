/*
 * Opens a new socket to the host and port from CommonUtil2, writes one page, then either closes
 * the socket or stays on it to listen. The socket is stored on the given ConnectionManager, and
 * retryCount is passed on to SocketMessageHandler.listenAndDispatch.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectTask implements Runnable {

    private ConnectionManager manager;
    private Context context;
    private MessagePage page;
    private int retryCount;

    public ConnectTask(ConnectionManager manager, Context context, MessagePage page, int retryCount) {
        this.manager = manager;
        this.context = context;
        this.page = page;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        try {
            manager.socket = new Socket();
            InetSocketAddress remoteSocketAddress = new InetSocketAddress(
                    CommonUtil2.getHost(context),
                    Integer.parseInt(CommonUtil2.getPort(context)));
            // Ten-second connect timeout; a timeout, a non-numeric port or a write failure all
            // land in the catch below, which only logs.
            manager.socket.connect(remoteSocketAddress, 10000);
            SocketMessageHandler.writeMessage(context, page, manager.socket);
            Log.d(ConnectionManager.TAG, "page.getCommand()" + page.getCommand());
            //发送消息之后断开
            if (page.getCommand() == 2019) {
                // For command 2019, the receipt and arrival reply built by MessagePages, the
                // socket is closed right after the write and no listening starts.
                try {
                    if (manager.socket != null) {
                        manager.socket.close();
                        Log.i(ConnectionManager.TAG, "socketClient断开" + String.valueOf(manager.socket));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Any other command keeps the socket open and hands it to listenAndDispatch.
            SocketMessageHandler.listenAndDispatch(context, manager.socket, retryCount);

        } catch (Exception e) {
            Log.e(ConnectionManager.TAG, " new Socket() exception :" + e.toString()
                    + e.getMessage());
            e.printStackTrace();
        }
    }
}
