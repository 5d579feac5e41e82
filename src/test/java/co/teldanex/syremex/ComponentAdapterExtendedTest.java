package co.teldanex.syremex;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: a component whose requirements fail, the SetNodeSnapshot of scenes/gone
 * (TestScenes) naming no node, leaves the scene with its node.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentAdapterExtendedTest {

	@Test
	public void aComponentWhoseRequirementsFailTakesItsNodeOut() {
		Host host = new Host();
		SceneFileUtils.loadAndSet(host.game(), "gone");
		host.framesUntil(() -> host.screen().startsWith("screen: gone"));
		// Another 100 frames let a removal that happens after the first frames show up.
		host.frames(100);

		// Only "kept" shows; the node whose component failed its requirements is gone.
		assertEquals("screen: gone\n  shows: kept", host.screen());
		host.finish();
	}
}
