/*
 * Wraps one ads client in static state, created once by init and cleared by free so init can run
 * again. Ready callbacks set adReady and closing clears it, so isAvailable reports whether an ad
 * is loaded. Opening pauses audio; closing resumes it and runs the game loop at once. show
 * attaches per-call reward and close callbacks before showing.
 */
package co.teldanex.darcade.firebase;

import io.syremex.firebase.client.FirebaseAds;
import io.syremex.xy.GameInstance;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMob {

    private static final String APP_ID = "<ADMOB_APP_ID>";
    private static final String AD_UNIT = "<ADMOB_AD_UNIT_ID>";

    private static FirebaseAds ads;
    private static final String UNIT = AD_UNIT;
    private static final AtomicBoolean adReady = new AtomicBoolean(false);

    public static void init(final GameInstance xy) {
        if( ads != null ) return;
        ads = new FirebaseAds(APP_ID, true, null);
        ads.checkNetworkState();
        ads.setAdUnit(UNIT);
        ads.onOpened(() -> {
            if( xy.audio().isAvailable() ) xy.audio().pause();
        });
        ads.onClosed(new Runnable() {
            @Override
            public void run() {
                adReady.set(false);
                if( xy.audio().isAvailable() ) xy.audio().resume();
                xy.loop().now();
            }
        });
        ads.onReady(UNIT, new Runnable() {
            @Override
            public void run() {
                adReady.set(true);
            }
        });
    }

    public static boolean isAvailable() {
        return adReady.get();
    }

    public static void checkNetworkState() {
        if( ads == null ) return;
        ads.checkNetworkState();
    }

    public static boolean isConnected() {
        // Before init, or after free, this reports connected.
        if( ads == null ) return true;
        return ads.isConnected();
    }

    public static void show(final Runnable onClose, final Runnable onReward) {
        if( ads == null ) {
            // Without a client, onClose still runs so callers continue, and onReward is never
            // called.
            onClose.run();
            return;
        }
        ads.onReward(UNIT, onReward);
        ads.onClosed(UNIT, onClose);
        ads.show(UNIT);
    }

    public static void free() {
        if( ads != null )
            ads.free();
        ads = null;
    }
}
