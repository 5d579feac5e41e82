/*
 * Static holder for one analytics client; log calls made before init or after free are dropped.
 */
package co.teldanex.darcade.firebase;

import io.syremex.firebase.client.FirebaseAnalytics;

public class Analytics {

    private static FirebaseAnalytics analytics;

    public static void init() {
        if( analytics != null ) return;
        analytics = new FirebaseAnalytics();
        analytics.init();
    }

    public static void log(String[][] data) {
        if( analytics == null ) return;
        analytics.log(data);
    }

    public static void free() {
        analytics = null;
    }
}
