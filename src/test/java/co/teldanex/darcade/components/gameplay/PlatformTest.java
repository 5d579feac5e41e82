package co.teldanex.darcade.components.gameplay;

import static co.teldanex.darcade.components.scenes.GamePlayTest.node;
import static co.teldanex.darcade.components.scenes.GamePlayTest.start;
import static org.junit.Assert.assertTrue;

import io.syremex.app.Host;
import io.syremex.xy.scene.SceneNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Platforms from the game's start: scenes/conveyor of TestScenes, the tutorial with a conveyor belt
 * "belt" under a "box" that every scene reset puts back over it, at rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest
{
	/**
	 * After the scene reset of the character's death on the spikes, the static conveyor belt still
	 * pushes the box that falls back onto it.
	 */
	@Test
	public void aConveyorBeltStillPushesAfterAReset()
	{
		Host host = start ("conveyor");
		SceneNode player = node (host, false, "player");
		SceneNode box = node (host, false, "box");
		// Taken before the reset; the reset puts the box back at this x.
		float x = box.globalTransform().p.x;
		// the reset brings the player to the checkpoint, and the box back to x
		host.framesUntil (() -> player.globalTransform().p.x > 0);
		// framesUntil alone does not fail, so the reset is asserted here.
		assertTrue ("no reset", player.globalTransform().p.x > 0);
		// 1500 frames give the belt time to carry the box.
		host.frames (1500);
		// in pixels: a quarter of a world unit
		assertTrue ("the box stays at " + box.globalTransform().p.x + " from " + x, box.globalTransform().p.x > x + 8);
		host.finish();
	}
}
