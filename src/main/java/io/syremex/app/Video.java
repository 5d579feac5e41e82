package io.syremex.app;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.game.api.video.ExternalPlayer;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;

/**
 * The Android side of cut-scene video: answers each "request" on the external video channel (sent
 * by io.syremex.game.video.CutSceneVideoPlayer) with a new {@link Player}.
 */
public class Video extends Plugin
{
	/* Fields ................................... */
	private static final String CHANNEL  = "sx:video:external:channel";
	private static final String REQUEST  = "request";
	private static final String RESPONSE = "response";
	private static final String ASSET    = "asset:///";

	private BlockingChannel channel;
	/**
	 * Kept in a field so initialize, release and onDestroy pass this same instance; stopListen
	 * matches by identity, so a fresh lambda would stay registered. The Player is emitted during
	 * the request's dispatch, so the requester hears the response before its emit returns.
	 */
	private final Callback<Event> onRequest = e -> channel.emit (RESPONSE, new Player());

	/* Plugin ................................... */
	@Override
	public void initialize()
	{
		channel = BlockingChannel.open (CHANNEL);
		channel.listen (REQUEST, onRequest);

		activity().addLifecycleListener (this);
	}

	@Override
	public void release()
	{
		// If onDestroy already removed the listener, this finds nothing and leaves the channel
		// unchanged, so calling both is harmless.
		channel.stopListen (REQUEST, onRequest);

		activity().removeLifecycleListener (this);
	}

	/* ActivityLifecycle ........................ */
	@Override
	public void onStart()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
		// Stops answering requests once the activity is destroyed; a later release repeats this
		// without effect.
		channel.stopListen (REQUEST, onRequest);
	}

	@Override
	public void onBackPressed()
	{
	}

	/**
	 * One playback with Android's MediaPlayer, shown full screen by a SurfaceView laid over the
	 * game's content. Everything runs on the UI thread: playback starts once the surface exists, and
	 * the listener hears onStarted when it starts and onFinished once, when it completes, fails, is
	 * tapped away (if cancelable) or loses its surface (the activity went to the background).
	 */
	private class Player implements ExternalPlayer, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		/* Fields ............................... */
		private PlaybackListener listener;
		private boolean cancelable;
		private MediaPlayer mediaPlayer;
		private SurfaceView view;
		private boolean finished;

		/* ExternalPlayer ....................... */
		@Override
		public void setListener (PlaybackListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void setCancelable()
		{
			cancelable = true;
		}

		/**
		 * Takes an asset path, with or without the "asset:///" prefix that PlayVideo puts on Android
		 * (e.g. "asset:///videos/intro.mp4" opens the asset "videos/intro.mp4").
		 */
		@Override
		public void playFromAssets (String fileName)
		{
			// Paths without the prefix are used unchanged, e.g. "videos/intro.mp4" stays as it is.
			final String name = fileName.startsWith (ASSET) ? fileName.substring (ASSET.length()) : fileName;

			// MediaPlayer and the SurfaceView are created and added on the UI thread, where views
			// may be touched.
			activity().runOnUiThread (() -> play (name, true));
		}

		@Override
		public void playFromUri (String uri)
		{
			activity().runOnUiThread (() -> play (uri, false));
		}

		/* Playback ............................. */
		private void play (String source, boolean asset)
		{
			// Created before the try, so finish() can release it when the source fails to load.
			mediaPlayer = new MediaPlayer();

			try {
				if (asset) {
					// Like Audio.music, the asset must be stored uncompressed for openFd.
					AssetFileDescriptor descriptor = Files.assets().openFd (source);
					mediaPlayer.setDataSource (descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					// MediaPlayer keeps what it needs from the descriptor, so it is closed as soon
					// as setDataSource returns.
					descriptor.close();
				} else {
					mediaPlayer.setDataSource (activity(), Uri.parse (source));
				}
			} catch (Exception e) {
				Logger.trace ("syremex: ", "Error loading video: " + source, e);
				// No view exists yet, so finish only releases the player and reports onFinished;
				// onStarted is never heard.
				finish();
				return;
			}

			mediaPlayer.setOnPreparedListener (this);
			mediaPlayer.setOnCompletionListener (this);
			mediaPlayer.setOnErrorListener (this);

			view = new SurfaceView (activity());
			// Above the game's GL surface, which is a SurfaceView too.
			view.setZOrderMediaOverlay (true);
			// Playback waits for surfaceCreated, which follows once addContentView attaches the
			// view.
			view.getHolder().addCallback (this);

			// The view takes every tap, so none reaches the game while the video shows.
			if (cancelable) {
				view.setOnClickListener (v -> finish());
			} else {
				// Clickable without a listener, so taps are consumed but never end the video.
				view.setClickable (true);
			}

			activity().addContentView (view, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		private void finish()
		{
			// Tap, completion, error and surface loss can all arrive here; the flag keeps release
			// and onFinished to a single call.
			if (finished) {
				return;
			}

			finished = true;

			// The view is removed after this call returns, since finish may run inside the view's
			// own surfaceDestroyed.
			if (view != null) {
				// Removed first, so no later surface callback reaches the released player.
				view.getHolder().removeCallback (this);
				view.post (() -> ((ViewGroup) view.getParent()).removeView (view));
			}

			mediaPlayer.release();

			// setListener must have been called before playback ends, or this throws.
			listener.onFinished();
		}

		/* SurfaceHolder.Callback ............... */
		@Override
		public void surfaceCreated (SurfaceHolder holder)
		{
			mediaPlayer.setDisplay (holder);
			// onPrepared arrives later on the UI thread; only then is the player started.
			mediaPlayer.prepareAsync();
		}

		@Override
		public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
		{
		}

		@Override
		public void surfaceDestroyed (SurfaceHolder holder)
		{
			// Losing the surface ends the video for good; it is not resumed when the activity
			// returns.
			finish();
		}

		/* MediaPlayer listeners ................ */
		@Override
		public void onPrepared (MediaPlayer mp)
		{
			mp.start();

			listener.onStarted();
		}

		@Override
		public void onCompletion (MediaPlayer mp)
		{
			finish();
		}

		@Override
		public boolean onError (MediaPlayer mp, int what, int extra)
		{
			Logger.error ("syremex: ", "Video error " + what + ", " + extra);
			// Ends playback on any error, so the listener still hears onFinished.
			finish();

			// Handled here, so MediaPlayer does not call onCompletion too.
			return true;
		}
	}
}
