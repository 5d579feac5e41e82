/*
 * Serves Remote Config requests that arrive on the "firebase:remoteConfig" blocking channel, the
 * same channel name the client-side FirebaseRemoteConfig emits on. The constructor subscribes one
 * handler per event name, and free() unsubscribes those same callback objects. "init" must arrive
 * first: it obtains the Remote Config instance, sets the fetch interval and applies defaults, and
 * until then every other handler returns at once. Each getter handler treats its Bucket as request
 * and reply, reading the key from it and overwriting it with the looked-up value.
 */
package io.syremex.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;

import java.util.HashMap;

class SyremexFirebaseRemoteConfig implements Freeable {

    private static final String PUBLIC_CHANNEL_NAME = "firebase:remoteConfig";
    private static final String INIT_EVENT = "init";
    private static final String FETCH_EVENT = "fetch";
    private static final String STRING_EVENT = "getString";
    private static final String BOOLEAN_EVENT = "getBoolean";
    private static final String LONG_EVENT = "getLong";
    private static final String DOUBLE_EVENT = "getDouble";
    private final BlockingChannel remoteConfigChannel;
    private FirebaseRemoteConfig remoteConfig;
    private final SyremexFirebase firebase;
    /**
     * Kept in fields so that free() hands stopListen the same objects that listen registered.
     */
    private Callback<Event> onInit;
    private Callback<Event> onFetch;
    private Callback<Event> onGetString;
    private Callback<Event> onGetBoolean;
    private Callback<Event> onGetLong;
    private Callback<Event> onGetDouble;

    SyremexFirebaseRemoteConfig(SyremexFirebase firebase) {
        this.firebase = firebase;
        remoteConfigChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
        
        final var $this = this;
        this.onInit = event -> $this.onInit(event);
        this.onFetch = event -> $this.onFetch(event);
        this.onGetString = event -> $this.onGetString(event);
        this.onGetBoolean = event -> $this.onGetBoolean(event);
        this.onGetLong = event -> $this.onGetLong(event);
        this.onGetDouble = event -> $this.onGetDouble(event);
        
        remoteConfigChannel.listen(INIT_EVENT, this.onInit);
        remoteConfigChannel.listen(FETCH_EVENT, this.onFetch);
        remoteConfigChannel.listen(STRING_EVENT, this.onGetString);
        remoteConfigChannel.listen(BOOLEAN_EVENT, this.onGetBoolean);
        remoteConfigChannel.listen(LONG_EVENT, this.onGetLong);
        remoteConfigChannel.listen(DOUBLE_EVENT, this.onGetDouble);
    }

    @Override
    public void free() {
        remoteConfigChannel.stopListen(INIT_EVENT, onInit);
        remoteConfigChannel.stopListen(FETCH_EVENT, onFetch);
        remoteConfigChannel.stopListen(STRING_EVENT, onGetString);
        remoteConfigChannel.stopListen(BOOLEAN_EVENT, onGetBoolean);
        remoteConfigChannel.stopListen(LONG_EVENT, onGetLong);
        remoteConfigChannel.stopListen(DOUBLE_EVENT, onGetDouble);
    }

    private void onInit(Event event) {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds is one hour, the minimum gap Remote Config allows between real network
        // fetches.
        final var config = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        this.remoteConfig.setConfigSettingsAsync(config);
        // The event data must be an io.syremex Map; its entries are copied into a java.util.HashMap
        // because setDefaultsAsync takes a java.util.Map.
        final Map pojo = (Map) event.getData();
        final var defaults = new HashMap<String, Object>();
        pojo.forEach((Map.Iteration<String, Object>) (key, value2) -> { defaults.put(key, value2); return true; });
        this.remoteConfig.setDefaultsAsync(defaults);
    }

    private void onFetch(Event event) {
        // A fetch requested before init is silently dropped.
        if (!loaded())
            return;
        
        // The completion listener is scoped to the activity held by SyremexFirebase; when the task
        // fails, nothing is done here.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this.firebase.activity(), task -> {
			if (task.isSuccessful())
                remoteConfig.activate();
		});
    }

    private void onGetString(Event event) {
        if (!loaded())
            return;

        // For example, the client's getString("welcome") puts "welcome" in the bucket and emits;
        // this handler replaces it with the configured value, which the client reads after emit
        // returns. Before init the bucket still holds the key.
        Bucket bucket = (Bucket) event.getData();
        bucket.setData(remoteConfig.getString((String) bucket.getData()));
    }

    private void onGetBoolean(Event event) {
        if (!loaded())
            return;

        Bucket bucket = (Bucket) event.getData();
        bucket.setData(remoteConfig.getBoolean((String) bucket.getData()));
    }

    private void onGetLong(Event event) {
        if (!loaded())
            return;

        Bucket bucket = (Bucket) event.getData();
        bucket.setData(remoteConfig.getLong((String) bucket.getData()));
    }

    private void onGetDouble(Event event) {
        if (!loaded())
            return;

        Bucket bucket = (Bucket) event.getData();
        bucket.setData(remoteConfig.getDouble((String) bucket.getData()));
    }

    /**
     * Becomes true once onInit has run and stays true, since free() does not clear remoteConfig.
     */
    private boolean loaded() {
        return remoteConfig != null;
    }
    
}
