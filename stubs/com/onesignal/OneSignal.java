// Stand-in for the OneSignal 3.x SDK: keeps the init settings, the tags sent and the notification-opened handler; no push service behind it.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;
        NotificationOpenedHandler openedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            settings = this;
        }
    }

    private static Builder settings;
    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Merges the given tags into the user's tags; an empty value deletes that tag. */
    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = keyValues.optString(key, "");
            try {
                if (value.isEmpty()) tags.remove(key); else tags.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

    /** Test hook: a copy of the tags sent so far. */
    public static synchronized JSONObject getTagsForTests() {
        try {
            return new JSONObject(tags.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Run hook: the user opens a notification carrying this additional data, as the device would report it. */
    public static void handleNotificationOpen(JSONObject additionalData) {
        if (settings == null || settings.openedHandler == null) return;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        settings.openedHandler.notificationOpened(result);
    }
}
