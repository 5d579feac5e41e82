/*
 * Plays a video file through an ExternalPlayer obtained over an event channel. The constructor
 * listens for a response and emits a request, and the response handler stores the player carried
 * in the event data. Until that response arrives, isAvailable is false and show does nothing.
 * setListener wraps the caller's listener so each callback runs inside a Task emitted on the
 * internal queue channel. After playback finishes, free stops listening and drops the player.
 */
package io.syremex.game.video;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.game.api.video.ExternalPlayer;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.tasks.Task;

public class CutSceneVideoPlayer implements Freeable {

	private static final String INTERNAL_CHANNEL 			= "sx:i:c";
	private static final String EXTERNAL_CHANNEL 			= "sx:video:external:channel";
	private static final String EXTERNAL_PLAYER_RESPONSE_EVENT 	= "response";
	private static final String EXTERNAL_PLAYER_REQUEST_EVENT 	= "request";

	private final String 						 videoFileURI;
	private       ExternalPlayer 				 player;
	private final BlockingChannel 				 externalChannel;
	private final Callback<Event> 				 onExternalPlayerResponse;
	
	public CutSceneVideoPlayer(String file) {
		this.videoFileURI 			= file;
		this.externalChannel 		= BlockingChannel.open(EXTERNAL_CHANNEL);
		// The handler is kept in a field so free can pass the same instance to stopListen.
		this.onExternalPlayerResponse 	= e -> onExternalPlayerResponse(e);
		
		// Listening is registered before the request is emitted, so a response sent during the
		// emit can still be caught.
		this.externalChannel.listen(EXTERNAL_PLAYER_RESPONSE_EVENT, this.onExternalPlayerResponse);
		this.externalChannel.emit(EXTERNAL_PLAYER_REQUEST_EVENT);
	}

	private void onExternalPlayerResponse(Event e) {
		ExternalPlayer p = (ExternalPlayer) e.getData();

		this.player = p;
	}

	public boolean isAvailable() {
		return this.player != null;
	}
	
	/**
	 * Needs a player: calling this before isAvailable returns true dereferences null.
	 */
	public void setListener(ExternalPlayer.PlaybackListener listener) {
		this.player.setListener(new ExternalPlayer.PlaybackListener() {
			
			@Override
			public void onStarted() {
				final BlockingChannel c = BlockingChannel.open(INTERNAL_CHANNEL);
				
				c.emit("QUEUE", new Task(true, false) {
					
					@Override
					public void run() {
						listener.onStarted();
					}
				});
				
			}
			
			@Override
			public void onFinished() {
				final BlockingChannel c = BlockingChannel.open(INTERNAL_CHANNEL);
				
				c.emit("QUEUE", new Task(true, true) {
					
					@Override
					public void run() {
						listener.onFinished();
					}
				});

				// Freeing here unregisters the response handler and clears the player once
				// playback ends; the queued task keeps its own reference to the caller's listener.
				CutSceneVideoPlayer.this.free();
			}
		});
		
	}

	public void show(boolean cancelable) {
		if(this.player == null) return;

		if(cancelable) this.player.setCancelable();

		this.player.playFromAssets(videoFileURI);
	}

	@Override
	public void free() {
		this.externalChannel.stopListen(EXTERNAL_PLAYER_RESPONSE_EVENT, this.onExternalPlayerResponse);
		
		this.player = null;
	}

}
