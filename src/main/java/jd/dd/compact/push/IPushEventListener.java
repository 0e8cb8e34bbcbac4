/*
 * Lets an app take over showing notifications and receiving push payloads.
 */
package jd.dd.compact.push;

public interface IPushEventListener {
    void showNotification(String title, String content, String extra);
    void onPushReceiveMsg(String json, int fromChannels);
}
