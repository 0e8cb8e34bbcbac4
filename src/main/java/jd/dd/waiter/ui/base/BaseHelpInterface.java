package jd.dd.waiter.ui.base;

import android.content.Intent;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * Define inteface for service receive and send packet callback
 * 
 *  
 *
 */
public interface BaseHelpInterface {
    
    /**
     * The service has received a packet
     * 
     *  
     * @see jd.cdyjy.jimcore.tcp.protocol.BaseMessage
     */
    public void onServiceReceivedPacket(BaseMessage packet);
    
    /**
     * The service has sent a packet
     * 
     *  
     * @see jd.cdyjy.jimcore.tcp.protocol.BaseMessage
     */
    public void onServiceSentPacket(BaseMessage packet);

    /**
     * Generic command callback; the meaning of object and more depends on the command.
     */
    public void onServiceCommand(int command, Object object, Object more);

    /**
     * Local notify broadcast
     * 
     *  
     * @param intent includes the type of msg
     */
    public void onLocalLightweightNotify(Intent intent);
    
    /**
     * Called when the user cancels the request dialog shown through BaseHelper.
     */
    public void onRequestDialogCancel();
    
}
