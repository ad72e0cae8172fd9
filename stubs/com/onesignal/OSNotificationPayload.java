// Stand-in for OneSignal 3.x OSNotificationPayload: the custom key/value data sent with a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
