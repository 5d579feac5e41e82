/*
 * Passes "log" events from the "firebase:analytics" channel to Firebase Analytics, but only once
 * an "init" event has created the analytics instance; logs that arrive earlier are dropped. Later
 * init events are ignored once the instance exists. free() removes both listeners.
 */
package io.syremex.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;

public class SyremexFirebaseAnalytics implements Freeable {

	private static final String PUBLIC_CHANNEL_NAME = "firebase:analytics";

	private static final String INIT_EVENT = "init";

	private static final String LOG_EVENT = "log";

	private FirebaseAnalytics analytics;

	private final BlockingChannel channel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);

	// ---------------------------------------
	private final Callback<Event> onInitEvent;
	private final Callback<Event> onLogEvent;

	public SyremexFirebaseAnalytics(SyremexFirebase firebase) {
		onInitEvent = (event) -> {
			if (analytics != null) {
				return;
			}

			analytics = FirebaseAnalytics.getInstance(firebase.activity());
			// Collection is switched on each time the instance is created here.
			analytics.setAnalyticsCollectionEnabled(true);
		};

		onLogEvent = (event) -> {
			if (analytics == null) {
				return;
			}
			// Row 0 holds the event name in [0][0], and each later row is a name/value pair. For
			// example {{"level_up"},{"level","3"}} logs level_up with level=3. An empty table
			// throws on table[0].
			String[][] table = (String[][]) event.getData();

			Bundle bundle = new Bundle();

			for (int i = 1, len = table.length; i < len; ++i) {
				bundle.putString(table[i][0], table[i][1]);
			}

			analytics.logEvent(table[0][0], bundle);
		};

		channel.listen(INIT_EVENT, onInitEvent);
		channel.listen(LOG_EVENT, onLogEvent);
	}

	// ---------------------------------------
	@Override
	public void free() {
		channel.stopListen(INIT_EVENT, onInitEvent);
		channel.stopListen(LOG_EVENT, onLogEvent);
	}

}
