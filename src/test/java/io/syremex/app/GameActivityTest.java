package io.syremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: GameActivity builds GamePlayer, which shows the scenes the tests wrote (TestScenes);
 * a tap on the button changes the screen; Back reaches the scene, which keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	@Test
	public void showsTheGamesScenesAndFollowsTapsAndBack()
	{
		Host host = new Host();
		host.frames (200);
		assertEquals ("screen: main\n  shows: background play", host.screen());

		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		host.frames (200);
		assertEquals ("screen: second\n  shows: end", host.screen());

		host.back();
		host.frames (100);
		assertFalse (host.activity.isFinishing());
		assertEquals ("screen: second\n  shows: end", host.screen());
		host.finish();
	}
}
