// Stand-in for OneSignal 3.x OSNotification: holds the payload of a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
