/*
 * Holds one remote config client with local defaults, fetched at init. The getters cast stored
 * longs to int and fall back to 2 ads or 100 views on any exception, including calls before init
 * when config is null.
 */
package co.teldanex.darcade.firebase;

import io.syremex.collections.Map;
import io.syremex.firebase.client.FirebaseRemoteConfig;

public class RemoteConfig extends FirebaseRemoteConfig {

    public static final String REQUIRED_VIEWS = "cReqViews_";
    public static final String REQUIRED_ADS = "reqAds";

    private static FirebaseRemoteConfig config;

    public static void init() {
        if( config != null ) return;
        config = new FirebaseRemoteConfig();
        Map<String, Object> defaults = new Map<>(2);
        defaults.put(REQUIRED_ADS, 2);
        defaults.put(REQUIRED_VIEWS+"0", 100);
        config.init(defaults);
        config.fetch();
    }

    public static int getRequiredAds() {
        try {
            return (int)config.getLong(REQUIRED_ADS);
        } catch(Exception e) {
            return 2; // Default
        }
    }

    public static int getRequiredViewsForChallenge(int n) {
        try {
            // The key joins the prefix and the challenge index, so challenge 0 reads cReqViews_0,
            // the only index given a default here.
            return (int)config.getLong(REQUIRED_VIEWS+n);
        } catch(Exception e) {
            return 100; // default
        }
    }

    public static void free() {
        config = null;
    }
}
