/*
 * Contract for a platform video player that plays from a URI or an asset file, can be made
 * cancelable, and reports start and finish to one listener.
 */
package io.syremex.game.api.video;

public interface ExternalPlayer {

	public interface PlaybackListener {
		public void onStarted();
		
		public void onFinished();
	}
	
	public void setListener(PlaybackListener listener);
	
	public default void setCancelable() {
		// Nothing
	}
	
	public void playFromUri(String uri);
	
	public void playFromAssets(String fileName);
}
