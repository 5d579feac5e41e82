package io.syremex.firebase.client;

import io.syremex.events.BlockingChannel;

/**
 * Client for the "firebase:crashlytics" channel; events are sent with no reply.
 */
public class FirebaseCrashlytics {

    private static String PUBLIC_CHANNEL_NAME = "firebase:crashlytics";
    private BlockingChannel crashlyticsChannel;
    private static String ENABLE_EVENT_NAME = "enableCrashlytics";
    private static String RESET_USED_ID_EVENT_NAME = "resetUserId";


    public FirebaseCrashlytics() {
        crashlyticsChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
    }

    /**
     * ### enabled(boolean)
     * Enables or disables the Firebase Crashlytics service.
     * @param enabled `true` to enable, `false` to disable
     */
    public void enabled(boolean enabled) {
        crashlyticsChannel.emit(ENABLE_EVENT_NAME, enabled);
    }

    /**
     * ### resetUserId()
     * Asks Crashlytics to reset the user ID.
     */
    public void resetUserId() {
        // Sent with null data; the event name alone is the request.
        crashlyticsChannel.emit(RESET_USED_ID_EVENT_NAME, null);
    }
    
}
