package io.syremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: GameActivity builds GamePlayer, which shows the scenes the tests wrote (TestScenes)
 * and steps their components; a tap on the button sends an event over the game channel, which
 * changes the screen; Back reaches the scene, which keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	@Test
	public void showsTheGamesScenesAndFollowsTapsAndBack()
	{
		Host host = new Host();
		host.frames (200);
		assertEquals ("screen: main\n  shows: background wheel play", host.screen());

		SceneNode wheel = host.game().<SceneScreen>currentScreen().scene().root().findByName ("wheel");
		assertTrue (wheel.sprite().transform.a > 0);

		host.tap (host.canvas.getWidth() / 2f, host.canvas.getHeight() / 2f);
		host.framesUntil (() -> host.screen().startsWith ("screen: second"));
		assertEquals ("screen: second\n  shows: end", host.screen());

		host.back();
		host.frames (100);
		assertFalse (host.activity.isFinishing());
		assertEquals ("screen: second\n  shows: end", host.screen());
		host.finish();
	}

	/** Scene files are content added apart from the program: a missing one leaves an empty screen. */
	@Test
	public void aMissingSceneFileLeavesTheGameRunning()
	{
		Host host = new Host();
		SceneFileUtils.loadAndSet (host.game(), "absent");
		host.framesUntil (() -> host.screen().startsWith ("screen: absent"));
		host.frames (100);

		assertEquals ("screen: absent\n  shows:", host.screen());
		host.finish();
	}

	/** The activity's pause before the GL surface exists waits for no frame, as none runs then. */
	@Test
	public void aPauseBeforeTheSurfaceReturns() throws InterruptedException
	{
		GameActivity activity = Robolectric.buildActivity (GameActivity.class).setup().get();
		Canvas canvas = activity.findViewById (activity.getResources().getIdentifier ("syremex_view", "id", activity.getPackageName()));
		Thread pause = new Thread (canvas::onPause);
		pause.setDaemon (true);
		pause.start();
		pause.join (10_000);

		assertFalse (pause.isAlive());
	}
}
