// Stand-in for the phone maker's push service (Meizu): settings of the notifications it shows.
package com.meizu.cloud.pushsdk.notification;

/**
 * Empty here; the Meizu SDK's builder carries notification settings such as the status bar icon.
 */
public class PushNotificationBuilder {
}
