/*
 * Turns two broadcast actions into dispatches on ProtocolDeliveryManager: a service command
 * carrying an int and two serializable extras, or a received packet that is routed by its type
 * field.
 */
package jd.dd.waiter.protocoldelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * 自定义Receiver,用于处理其他进程的广播数据
 */
public class RemoteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (StringUtils.isStringEquals(action, TcpConstant.BROADCAST_SERVICE_COMMAND)) {
                // A missing what gives -1, which is still dispatched; it reaches a manager only if
                // one lists -1.
                int what = intent.getIntExtra("what", -1);
                Serializable extra1 = intent.getSerializableExtra("obj1");
                Serializable extra2 = intent.getSerializableExtra("obj2");
                ProtocolDeliveryManager.dispatchProtocol(what, extra1, extra2, intent);
            } else if (StringUtils.isStringEquals(action, TcpConstant.BROADCAST_PACKET_RECEIVED)) {
                // obj1 is expected to hold a BaseMessage here; when no packet is present, nothing
                // is dispatched.
                BaseMessage packet = (BaseMessage)intent.getSerializableExtra("obj1");
                if (packet != null) {
                    String packetType = packet.type;
                    ProtocolDeliveryManager.dispatchProtocol(packetType, packet, intent);
                }
            }
        }
    }
}
