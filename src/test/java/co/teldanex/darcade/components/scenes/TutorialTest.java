package co.teldanex.darcade.components.scenes;

import static co.teldanex.darcade.components.scenes.GamePlayTest.node;
import static co.teldanex.darcade.components.scenes.GamePlayTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import io.syremex.app.Host;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The tutorial from the game's start (scenes/tutorial of TestScenes): its character collects a
 * view, passes the checkpoint and dies on the spikes.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest
{
	/**
	 * This is set by the create listener; JUnit makes a new instance for each test, so it starts
	 * as null.
	 */
	private MediaPlayer music;

	@Test
	public void theHudCountsViewsAndPausesAndADeathGoesBackToTheCheckpoint()
	{
		Host host = start ("tutorial");
		Scene scene = host.game().<SceneScreen>currentScreen().scene();
		SceneNode player = node (host, false, "player");
		// x > 0 means the death's reset has brought the player back to the checkpoint.
		host.framesUntil (() -> player.globalTransform().p.x > 0);
		// The delta is 0 because the reset puts the player exactly at the checkpoint's x.
		assertEquals (node (host, false, "checkpoint").globalTransform().p.x, player.globalTransform().p.x, 0);
		assertEquals ("screen: tutorial, overlay: tutorial_hud\n  shows: player\n  overlay shows: 0 1 2 0 1 2 pause", host.screen());
		// "001": the last digit shows the region of 1, the atlas's second
		assertEquals (32, node (host, true, "Collected").findByName ("2").sprite().region().origin().x, 0);

		// The same centre tap pauses here and resumes from the pause menu below.
		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		assertEquals ("screen: tutorial, overlay: pause_menu", host.screen().split ("\n")[0]);
		// The scale is 0 while paused, so the scene's fixed steps stop; it returns to 1 once
		// resumed.
		assertEquals (0, scene.fixedStepScale(), 0);
		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		assertEquals ("screen: tutorial, overlay: tutorial_hud", host.screen().split ("\n")[0]);
		assertEquals (1, scene.fixedStepScale(), 0);
		host.finish();
	}

	/** The pause button pauses the tutorial's music, and the pause menu's resume plays it again. */
	@Test
	public void resumingAfterAPausePlaysTheMusicAgain()
	{
		// The listener is set before start, so the tutorial's music player is caught when it is
		// created.
		ShadowMediaPlayer.setCreateListener ((player, shadow) -> music = player);
		Host host = start ("tutorial");
		SceneNode player = node (host, false, "player");
		// once back at the checkpoint, where no reset is queued to keep the pause away
		host.framesUntil (() -> player.globalTransform().p.x > 0 && music != null && music.isPlaying());

		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		assertEquals ("screen: tutorial, overlay: pause_menu", host.screen().split ("\n")[0]);
		// Pausing leaves the player PAUSED, not stopped, so resuming can start it again.
		assertEquals (ShadowMediaPlayer.State.PAUSED, shadowOf (music).getState());
		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		assertEquals ("screen: tutorial, overlay: tutorial_hud", host.screen().split ("\n")[0]);
		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (music).getState());
		host.finish();
	}

	/** With no character the tutorial stops where set() finds none: it shows no HUD. */
	@Test
	public void withNoCharacterTheTutorialStops()
	{
		Host host = start ("lone_tutorial");
		host.frames (200);
		// The pause menu overlay is there, yet neither the scene nor the overlay shows any node.
		assertEquals ("screen: lone_tutorial, overlay: pause_menu\n  shows:\n  overlay shows:", host.screen());
		host.finish();
	}
}
