package io.syremex.firebase.client;

import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;

/**
 * Client bridge for rewarded video ads: native ad callbacks arrive on "firebase:rewardedVideoAd"
 * and are re-emitted per unit on REWARDED_VIDEO_ADS_CHANNEL as "<unit>:<state>".
 */
public class FirebaseAds implements Freeable {
	
	private static final String PUBLIC_CHANNEL_NAME = "firebase:rewardedVideoAd";
	
	private static final String CHECK_NETWORK_STATE = "checkIC";
    private static final String GET_NETWORK_STATE = "getIC";
	private static final String INIT_EVENT_NAME = "init";
	private static final String LOAD_EVENT_NAME = "load";
	private static final String SHOW_EVENT_NAME = "show";
	private static final String CLEAR_EVENT_NAME = "clear";
	private static final String ON_READY_EVENT_NAME = "ready";
	private static final String ON_OPEN_EVENT_NAME = "open";
	private static final String ON_CLOSE_EVENT_NAME = "close";
	private static final String ON_LEFT_EVENT_NAME = "left";
	private static final String ON_REWARD_EVENT_NAME = "reward";
	private static final String ON_ERROR_EVENT_NAME = "error";

    public static final String REWARDED_VIDEO_ADS_CHANNEL = "game:rewardedVideoAds";

    private BlockingChannel publicFirebaseAdsChannel;
    private BlockingChannel rewardedVideoAds;

    private Runnable before, after;
    private Callback<Event> onReady;
    private Callback<Event> onOpen;
    private Callback<Event> onLeft;
    private Callback<Event> onClose;
    private Callback<Event> onReward;
    private Callback<Event> onError;
    /**
     * One bucket is reused for every isConnected() query, so concurrent queries would share it.
     */
    private Bucket bucket = new Bucket();

	public FirebaseAds(String unit, boolean test, Map<String, Object> adConfig) {
		this.setFirebaseChannel(unit, test, adConfig);

        rewardedVideoAds = BlockingChannel.open(REWARDED_VIDEO_ADS_CHANNEL);
	}

	@Override
	public void free() {
		cancelFirebaseListeners();

        // Only the per-unit channel is closed here; the public ads channel stays open and gets a
        // clear event from cancelFirebaseListeners.
        rewardedVideoAds.close();
	}
	
	private void setFirebaseChannel(String unit, boolean test, Map<String, Object> adConfig) {
		publicFirebaseAdsChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
		final var $this = this;

		this.onReady = event -> $this.onReadyEvent(event);
		this.onOpen = event -> $this.onOpenEvent(event);
		this.onLeft = event -> $this.onLeftEvent(event);
		this.onClose = event -> $this.onCloseEvent(event);
		this.onReward = event -> $this.onRewardEvent(event);
		this.onError = event -> $this.onErrorEvent(event);

		publicFirebaseAdsChannel.listen(ON_READY_EVENT_NAME, this.onReady);
		publicFirebaseAdsChannel.listen(ON_OPEN_EVENT_NAME, this.onOpen);
		publicFirebaseAdsChannel.listen(ON_LEFT_EVENT_NAME, this.onLeft);
		publicFirebaseAdsChannel.listen(ON_CLOSE_EVENT_NAME, this.onClose);
		publicFirebaseAdsChannel.listen(ON_REWARD_EVENT_NAME, this.onReward);
		publicFirebaseAdsChannel.listen(ON_ERROR_EVENT_NAME, this.onError);

		// The init payload is positional: unit, test flag, ad config, in that order.
		publicFirebaseAdsChannel.emit(INIT_EVENT_NAME, new Object[] { unit, test, adConfig });
	}

	/////////////////////////////////////////////////////
	/////////////// PUBLIC API METHODS //////////////////
	/////////////////////////////////////////////////////

	/**
     * ### checkNetworkState()
     * Asks the ads channel to refresh its connection state (*Is-Connected*).
     */
    public void checkNetworkState() {                                            
        publicFirebaseAdsChannel.emit(CHECK_NETWORK_STATE);
    }

    /**
     * ### isConnected()
     * Returns the connection state (*Is-Connected*): true if online, false if not.
     * Returns true when no state is known.
     */
    public boolean isConnected(){
        publicFirebaseAdsChannel.emit(GET_NETWORK_STATE, bucket);
        
        // Once any answer has been written the bucket keeps it, so a later query with no reply
        // returns the previous state rather than true.
        if(bucket != null && bucket.data != null)
            return (boolean)bucket.getData();
            
        return true;
    }

    /**
     * ### setAdUnit()
     * Requests loading of the given ad unit.
     */
	public void setAdUnit(String unit) {
		publicFirebaseAdsChannel.emit(LOAD_EVENT_NAME, unit);
	}

    /**
     * ### show()
     * Requests showing the given ad unit. Actions set with `onOpened()` and `onClosed()`
     * run when the ad opens and closes.
     */
	public void show(String unit) {
		publicFirebaseAdsChannel.emit(SHOW_EVENT_NAME, unit);
	}

	/////////////////////////////////////////////////////
	///////////////// PRIVATE METHODS ///////////////////
	/////////////////////////////////////////////////////	

	private void cancelFirebaseListeners() {
		publicFirebaseAdsChannel.stopListen(ON_READY_EVENT_NAME, this.onReady);
		publicFirebaseAdsChannel.stopListen(ON_OPEN_EVENT_NAME, this.onOpen);
		publicFirebaseAdsChannel.stopListen(ON_LEFT_EVENT_NAME, this.onLeft);
		publicFirebaseAdsChannel.stopListen(ON_CLOSE_EVENT_NAME, this.onClose);
		publicFirebaseAdsChannel.stopListen(ON_REWARD_EVENT_NAME, this.onReward);
		publicFirebaseAdsChannel.stopListen(ON_ERROR_EVENT_NAME, this.onError);

		publicFirebaseAdsChannel.emit(CLEAR_EVENT_NAME);
	}

	/**
	 * The native event carries the ad unit name as its string; appending ":ready" builds the key
	 * that onReady(unit, ...) listens on.
	 */
	private void onReadyEvent(Event event) { rewardedVideoAds.emit(event.asString() + ":ready", null); }

	private void onOpenEvent(Event event) { 
		rewardedVideoAds.emit(event.asString() + ":opened", null);
		// The global before hook runs after the per-unit ":opened" listeners, for every unit.
		if (before != null) before.run();
	}

	private void onLeftEvent(Event event) { rewardedVideoAds.emit(event.asString() + ":clicked", null); }

	private void onCloseEvent(Event event) { 
		rewardedVideoAds.emit(event.asString() + ":closed", null);
		if (after != null) after.run();
	}

	private void onRewardEvent(Event event) { 
		rewardedVideoAds.emit(event.asString() + ":reward", null);
	}

	private void onErrorEvent(Event event) { 
		// The error text from the native event is forwarded so onError listeners receive it
		// through event.error().
		rewardedVideoAds.emit(event.asString() + ":error", null, event.error(), 0);
	}

    /**
     * ### onOpened(return_function)
     * Invoked when the ad opens
     */
	public void onOpened(Runnable action) { before = action; }

    /**
     * ### onClosed(return_function)
     * Invoked when the ad closes
     */
	public void onClosed(Runnable action) { after = action; }

    /**
     * ### onReady(return_function)
     * Fired when the ad has finished loading and it is ready to show an ad
     */
	public void onReady(String unit, Runnable action) {
		// Listeners added here are never removed, and each call adds another, so one action can
		// fire several times per event.
		rewardedVideoAds.listen(unit + ":ready", event -> action.run());
	}

    /**
     * ### onOpened(return_function)
     * Fired when an ad opened
     */
	public void onOpened(String unit, Runnable action) {
		rewardedVideoAds.listen(unit + ":opened", event -> action.run());
	}

    /**
     * ### onClicked(return_function)
     * Fired when the ad was clicked by a player
     */
	public void onClicked(String unit, Runnable action) {
		rewardedVideoAds.listen(unit + ":clicked", event -> action.run());
	}

    /**
     * ### onClosed(return_function)
     * Fired when the ad has closed
     */
	public void onClosed(String unit, Runnable action) {
		rewardedVideoAds.listen(unit + ":closed", event -> action.run());
	}

    /**
     * ### onError(return_function)
     * Fired when the ad reports an error
     */
	public void onError(String unit, Callback<String> action) {
		rewardedVideoAds.listen(unit + ":error", event -> action.run(event.error()));
	}

    /**
     * ### onReward(return_function)
     * Fired when the ad gave a reward to the user
     */
	public void onReward(String unit, Runnable action) {
		rewardedVideoAds.listen(unit + ":reward", event -> action.run());
	}
    
}
