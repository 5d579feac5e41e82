/*
 * Tracks collected views and the current checkpoint for a tutorial run, telling its listener each
 * new view count and asking it to reset when the player dies. Unlike the gameplay session, it
 * keeps no lives, stats or ads.
 */
package co.teldanex.darcade.gameplay;

import io.syremex.math.MathUtils;

public class TutorialSession {

	private final TutorialSessionEventsListener listener;

	private int viewsCollected;
	private int currentCheckpoint;

	public TutorialSession(TutorialSessionEventsListener listener, int checkpointsCount) {
		this.listener = listener;

		viewsCollected = 0;

		currentCheckpoint = 0;
		currentCheckpoint = MathUtils.clamp(0, 0, checkpointsCount - 1);
	}

	public int getCurrentCheckpoint() {
		return currentCheckpoint;
	}

	public int getViewsCollected() {
		return viewsCollected;
	}

	public void fireViewCollected() {
		viewsCollected += 1;
		listener.onViewsChange(viewsCollected);
	}

	public void fireCheckPointReached(int checkPoint) {
		// Stored as given, with no range check.
		currentCheckpoint = checkPoint;
	}

	public void firePlayerDead() {
		// A death costs nothing here; the listener is only told to reset.
		listener.onReset();
	}

	public interface TutorialSessionEventsListener {

		void onViewsChange(int viewsAmount);

		void onReset();
	}
}
