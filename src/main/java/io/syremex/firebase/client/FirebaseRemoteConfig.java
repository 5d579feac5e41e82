package io.syremex.firebase.client;

import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;

/**
 * Client for the native Remote Config bridge; getters block on the channel and read the answer
 * back from a shared bucket.
 */
public class FirebaseRemoteConfig {

    private static final String PUBLIC_CHANNEL_NAME = "firebase:remoteConfig";
    private static final String INIT_EVENT = "init";
    private static final String FETCH_EVENT = "fetch";
    private static final String STRING_EVENT = "getString";
    private static final String BOOLEAN_EVENT = "getBoolean";
    private static final String LONG_EVENT = "getLong";
    private static final String DOUBLE_EVENT = "getDouble";
    /**
     * Reused by every getter, so the getters are not safe to call from several threads at once.
     */
    private Bucket bucket;
    private BlockingChannel remoteConfigChannel;
    
    public FirebaseRemoteConfig() {
        bucket = new Bucket();
        remoteConfigChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
    }
    
    /**
     * ### init(defaults)
     * Initialises Remote Config and applies the given default values.
     */
    public void init(Map<String,Object> defaults) {
        // Must be emitted before fetch or any getter, or the native side ignores those events.
        remoteConfigChannel.emit(INIT_EVENT, defaults);
    }

    /**
    * ### fetch()
    * Fetches the remote values and activates them.
    */
    public void fetch() {
        remoteConfigChannel.emit(FETCH_EVENT);
    }

    /**
     * ### getString(key)
     * Returns the string value stored under `key` in Remote Config.
    */
    public String getString(String key) {
        // The key goes in and the value comes back in the same bucket.
        bucket.setData(key);
        remoteConfigChannel.emit(STRING_EVENT, bucket);
        return (String)bucket.getData();
    }

    /**
     * ### getBoolean(key)
     * Returns the boolean value stored under `key` in Remote Config.
     */
    public boolean getBoolean(String key) {
        bucket.setData(key);
        remoteConfigChannel.emit(BOOLEAN_EVENT, bucket);
        // Before init the bucket still holds the key String, so this cast throws
        // ClassCastException; the long and double getters behave the same way.
        return (boolean)bucket.getData();
    }

    /**
     * ### getLong(key)
     * Returns the long value stored under `key` in Remote Config.
     */
    public long getLong(String key) {
        bucket.setData(key);
        remoteConfigChannel.emit(LONG_EVENT, bucket);
        return (long)bucket.getData();
    }

    public double getDouble(String key) {
        bucket.setData(key);
        remoteConfigChannel.emit(DOUBLE_EVENT, bucket);
        return (double)bucket.getData();
    }
    
}
