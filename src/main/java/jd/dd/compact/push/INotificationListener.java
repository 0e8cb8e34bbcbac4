/*
 * Reports the channel a push notification was clicked from, with its content.
 */
package jd.dd.compact.push;

public interface INotificationListener {
    void onNotificationClicked(int fromChanenl, Object content);
}
