/*
 * Sends analytics requests over the "firebase:analytics" channel: the constructor opens the
 * channel, and init() and log() only emit events on it, leaving the actual work to whatever
 * listens there.
 */
package io.syremex.firebase.client;

import io.syremex.events.BlockingChannel;

public class FirebaseAnalytics {

	private static final String PUBLIC_CHANNEL_NAME = "firebase:analytics";
	private static final String INIT_EVENT = "init";
	private static final String LOG_EVENT = "log";
    
    private BlockingChannel channel;
    
    public FirebaseAnalytics() {
    	channel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
    }
    
    public void init() {
    	channel.emit(INIT_EVENT);
    }

    /**
     * ### log(analytics)
     * Sends the given analytics data to be logged.
	 */
    public void log(String[][] analytics) {
    	// The two-dimensional array is passed along as the event data as it is.
    	channel.emit(LOG_EVENT, analytics);
    }
    
}
