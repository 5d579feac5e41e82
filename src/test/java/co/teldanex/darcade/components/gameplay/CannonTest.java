package co.teldanex.darcade.components.gameplay;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cannon scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class CannonTest
{
	/** A cannon stopped before its first shot fires none. */
	@Test
	public void aCannonStoppedWithNothingInFlightFiresNoMore()
	{
		Host host = new Host();
		SceneFileUtils.loadAndSet (host.game(), "cannon");
		host.framesUntil (() -> host.screen().startsWith ("screen: cannon"));
		host.frames (1000);

		assertEquals ("screen: cannon\n  shows: end", host.screen());
		host.finish();
	}
}
