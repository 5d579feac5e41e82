package co.teldanex.darcade.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import co.teldanex.darcade.components.scenes.GamePlayTest;
import co.teldanex.darcade.firebase.Analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.syremex.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session of a level from the game's start (scenes/level of TestScenes), whose character
 * passes the first checkpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlaySessionTest
{
	@Test
	public void theFirstAreaIsCountedFromTheLevelsStart()
	{
		// The services are static: the main scene starts them anew for this activity.
		Analytics.free();
		// The recorded events are cleared so that index 0 below is this level's first event.
		FirebaseAnalytics.reset();
		Host host = GamePlayTest.start ("level");
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance (host.activity);
		// The test waits for the first logged event.
		host.framesUntil (() -> !analytics.loggedEvents().isEmpty());

		assertEquals ("area_completed", analytics.loggedEvents().get (0).name);
		Bundle params = analytics.loggedEvents().get (0).params;
		// The first area has the id "0".
		assertEquals ("0", params.getString ("area_id"));
		// A duration this small shows that timing began at the level's start, not the game's.
		assertTrue (Long.parseLong (params.getString ("duration")) < 10_000);
		host.finish();
	}
}
