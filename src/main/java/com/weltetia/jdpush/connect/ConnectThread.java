/*
 * Runs ConnectManager's connect-and-receive loop. Each pass drops the old socket, checks the
 * network and opens a new socket to the host and port from ClientState's app info. On success it
 * resets the back-off, marks the manager connected, calls sendJDMessage(2, context) and blocks in
 * receiveLoop; because receiveLoop clears connected on exit, the loop reconnects while running
 * stays true. A failed connect sleeps on waitLock for a growing delay that connect() can cut
 * short, and a failed network check ends the thread.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.datahandle.JDPushEventHandler;
import com.weltetia.jdpush.log.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectThread extends Thread {
    private ConnectManager manager;

    private Context context;

    public ConnectThread(ConnectManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {
        manager.running = true;
        while (manager.running && !manager.connected) {

            // The previous socket is closed and dropped first so each attempt starts on a new
            // Socket; close errors are ignored.
            if (ConnectManager.socket != null) {
                try {
                    ConnectManager.socket.close();
                } catch (IOException e2) {
                }
                ConnectManager.socket = null;
            }

            try {
                // Types 0 and 1 return at once instead of waiting, so retrying only resumes when
                // connect() starts a new thread.
                int netState = ClientState.getNetworkType2(context);
                // 网络未连接
                if (netState == 0
                        || netState == 1) {
                    Log.d(ConnectManager.TAG, "handleSocket() NetWork is not available");
                    return;
                }
                if (ConnectManager.socket != null) {
                    ConnectManager.socket.close();
                }
                ConnectManager.socket = new Socket();
                InetSocketAddress remoteAddr = new InetSocketAddress(
                        ClientState.getInstance().getAppInfo().getHost(),
                        Integer.parseInt(ClientState.getInstance().getAppInfo().getPort()));
                // 30-second timeout; any failure from here on, a non-numeric port included, goes
                // to the back-off branch.
                ConnectManager.socket.connect(remoteAddr, 30000);
                ConnectManager.socket.setKeepAlive(false);
            } catch (Exception e) {
                Log.d(ConnectManager.TAG, "handleSocket() is have exception " + e.toString());
                // 连接失败：按重试次数逐步延长等待时间，最长 10 分钟
                int delayTime = 0;
                // Each failure uses the current step and then advances it, so failures in a row
                // wait 3 s, 10 s, 60 s, 3 min, 5 min, 7 min, then 10 min for every later one; e.g.
                // the third failure in a row waits 60 s.
                switch (ConnectManager.retryStep) {
                    case 0:
                        delayTime = 3000;
                        ConnectManager.retryStep++;
                        break;
                    case 1:
                        delayTime = 10000;
                        ConnectManager.retryStep++;
                        break;
                    case 2:
                        delayTime = 60000;
                        ConnectManager.retryStep++;
                        break;
                    case 3:
                        delayTime = 180000;
                        ConnectManager.retryStep++;
                        break;
                    case 4:
                        delayTime = 300000;
                        ConnectManager.retryStep++;
                        break;
                    case 5:
                        delayTime = 420000;
                        ConnectManager.retryStep++;
                        break;
                    case 6:
                        delayTime = 600000;
                        break;
                }
                try {
                    Log.d(ConnectManager.TAG, "thread wait delayTime ==" + delayTime);
                    // Set before taking the lock so a connect() call during the sleep notifies
                    // this thread rather than queueing another.
                    manager.waiting = true;
                    synchronized (manager.waitLock) {//wait
                        manager.waitLock.wait(delayTime);
                    }
                    // A notify from connect() ends the wait early, so the next attempt starts
                    // at once.
                    manager.waiting = false;
                    continue;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            // A good connect restarts the back-off, so the next failure waits 3 s again.
            ConnectManager.retryStep = 0;
            manager.connected = true;
            JDPushEventHandler.getInstance().sendJDMessage(2, context);
            // Blocks here for as long as the connection keeps delivering data.
            manager.receiveLoop(context);
        }
    }
}
