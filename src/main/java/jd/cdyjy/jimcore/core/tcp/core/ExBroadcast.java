/*
 * Sends the core's packet and service-command notifications as broadcasts. Each notify method
 * builds an intent with a TcpConstant action and extras, and sendExBroadcast picks the transport.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 
 * ExBroadcast
 * 
 * 广播
 */
public class ExBroadcast {
    public final static String TAG = ExBroadcast.class.getSimpleName();

    public static void notifyBROADCAST_PACKET_SENT(Serializable packet) {
        Intent intent = new Intent(TcpConstant.BROADCAST_PACKET_SEND);
        intent.putExtra(TcpConstant.SERVICE_BROADCAST_OBJECT1, packet);
        sendExBroadcast(intent);
    }

    public static void notifyBROADCAST_PACKET_RECEIVED(Serializable packet) {
        Intent intent = new Intent(TcpConstant.BROADCAST_PACKET_RECEIVED);
        intent.putExtra(TcpConstant.SERVICE_BROADCAST_OBJECT1, packet);
        sendExBroadcast(intent);
    }

    /**
     * The code always goes under BROADCAST_SERVICE_COMMAND_WHAT, while null payloads are left out,
     * so receivers find those extras missing. This is the only method that catches send failures.
     */
    public static void notifyBROADCAST_SERVICE_COMMAND(int what, Serializable payload, Serializable secondPayload) {

        Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);

        LogUtils.e("TK", "---------notifyBROADCAST_SERVICE_COMMAND --- "+TcpConstant.BROADCAST_SERVICE_COMMAND +"   cmd = "+what);
        intent.putExtra(TcpConstant.BROADCAST_SERVICE_COMMAND_WHAT, what);
        if (payload != null)
            intent.putExtra(TcpConstant.SERVICE_BROADCAST_OBJECT1, payload);
        if (secondPayload != null)
            intent.putExtra(TcpConstant.SERVICE_BROADCAST_OBJECT2, secondPayload);

        try{
            sendExBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendExBroadcast(Intent intent){
            // LocalBroadcastManager reaches only receivers in the same process. So in
            // multi-process mode a system broadcast is sent instead, limited to this app's package
            // by setPackage.
            if (App.MULTI_PROCESS_MODEM) {
                intent.setPackage(App.getAppContext().getPackageName());
                App.getAppContext().sendBroadcast(intent);
            } else {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getAppContext());
                lbm.sendBroadcast(intent);
            }
    }
}
