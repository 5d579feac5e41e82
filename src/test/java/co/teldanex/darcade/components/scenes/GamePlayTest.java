package co.teldanex.darcade.components.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.syremex.app.Host;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level from the game's start (scenes/level of TestScenes): its character dies on the spikes and
 * comes back at the checkpoint it passed.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest
{
	@Test
	public void aRestartShowsTheNewSessionsRoseOnTheHud()
	{
		Host host = start ("level");
		SceneNode player = node (host, false, "player");
		SceneNode rose = node (host, true, "Filling");
		host.framesUntil (() -> !player.isEnabled());
		// The rose's y at death; the wait below ends once the restart moves it.
		float dead = rose.localTransform().p.y;

		// The restart is called directly on the main class instead of being reached by a tap.
		host.game().<SceneScreen>currentScreen().scene().<GamePlay>getMainClass().onRestartPressed (null);
		host.framesUntil (() -> rose.localTransform().p.y != dead);
		// The new session's rose: 17 consumed lives of 2 ads x 10 lives + 1 (GamePlay's defaults);
		// Rosa moves its 32 high sprite from 250 by half of what it leaves empty
		assertEquals (250 + 16 * (1 - 17 / 21f), rose.localTransform().p.y, 0.001);
		host.finish();
	}

	/** With no character the level stops where set() finds none: it shows no HUD. */
	@Test
	public void withNoCharacterTheLevelStops()
	{
		Host host = start ("lone_level");
		host.frames (200);
		// Neither the scene nor its overlay shows any node.
		assertEquals ("screen: lone_level, overlay: second\n  shows:\n  overlay shows:", host.screen());
		host.finish();
	}

	/**
	 * A CharacterCamera whose culling node has a child without a body leaves culling off and the
	 * level runs on: its character still falls onto the spikes and dies.
	 */
	@Test
	public void aCullingChildWithNoBodyLetsTheLevelRunOn()
	{
		Host host = start ("culled_level");
		SceneNode player = node (host, false, "player");
		host.framesUntil (() -> !player.isEnabled());
		// The death is asserted again rather than trusting that framesUntil met its condition.
		assertFalse (player.isEnabled());
		host.finish();
	}

	/* Helpers .................................. */

	/** The game from its start, once its main scene has started the services, on the scene. */
	public static Host start (String scene)
	{
		Host host = new Host();
		// Waiting for the main scene ensures the services are started before the test scene
		// replaces it.
		host.framesUntil (() -> host.game().<SceneScreen>currentScreen().scene().isReady());
		SceneFileUtils.loadAndSet (host.game(), scene);
		// The comma makes the name end there, so "level" does not match a longer name, and it
		// requires an overlay part.
		host.framesUntil (() -> host.screen().startsWith ("screen: " + scene + ","));
		return host;
	}

	/** The named node of the current scene or of its overlay. */
	public static SceneNode node (Host host, boolean overlay, String name)
	{
		SceneScreen screen = host.game().currentScreen();
		// An overlay node is found in the overlay screen's own scene, not in the main one.
		return (overlay ? screen.overlay() : screen).scene().root().findByName (name);
	}
}
