package io.syremex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.darcade.firebase.Analytics;
import co.teldanex.darcade.firebase.RemoteConfig;
import co.teldanex.darcade.gameplay.AreaStats;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.ads.metadata.MetaData;

import io.syremex.app.Host;
import io.syremex.app.Plugin;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The firebase plugin loaded by GameActivity from SyremexPlugins, driven through the game's facades:
 * each call travels over the project's channels to the native side and on to the SDK stand-ins.
 * The game runs from its start (io.syremex.app.Host).
 */
@RunWith(RobolectricTestRunner.class)
public class SyremexFirebaseTest {

	private Host host;

	private SyremexFirebase plugin;

	/** The game's main scene (TestScenes) holds a Disclaimer, which starts the services. */
	@Before
	public void launch() {
		// Also run before each case, so state left by an earlier case in the same process is
		// cleared.
		resetServices();
		host = new Host();
		// Once the main scene is ready, its Disclaimer has started the services.
		host.framesUntil(() -> host.game().<SceneScreen>currentScreen().scene().isReady());
		// The plugin stays null if no loaded plugin is a SyremexFirebase, which the first case
		// checks.
		for(Plugin loaded : host.activity.plugins()) {
			if(loaded instanceof SyremexFirebase) {
				plugin = (SyremexFirebase) loaded;
			}
		}
	}

	@After
	public void resetServices() {
		// The facades and the stand-ins are static singletons that outlive a test.
		AdMob.free();
		RemoteConfig.free();
		Analytics.free();
		FirebaseAnalytics.reset();
		FirebaseRemoteConfig.reset();
		com.google.firebase.crashlytics.FirebaseCrashlytics.reset();
		MobileAds.reset();
		AppLovinPrivacySettings.reset();
		MetaData.reset();
	}

	@Test
	public void pluginStartsWithTheActivity() {
		assertNotNull(plugin);
		// The plugin leaves a ".firebase" file in the app's files directory.
		assertTrue(new File(host.activity.getFilesDir(), ".firebase").exists());
		// First start: crash collection stays off until the terms are accepted.
		assertNull(com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().collectionEnabled());
	}

	@Test
	public void remoteConfigAnswersWithItsDefaults() {
		assertEquals(2, RemoteConfig.getRequiredAds());
		// Index 0 has a default of 100.
		assertEquals(100, RemoteConfig.getRequiredViewsForChallenge(0));
		// No default and nothing fetched: Firebase answers 0.
		assertEquals(0, RemoteConfig.getRequiredViewsForChallenge(1));
	}

	@Test
	public void areaStatsReachAnalytics() {
		new AreaStats("2").log(false);

		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(host.activity);
		assertEquals(Boolean.TRUE, analytics.collectionEnabled());
		List<FirebaseAnalytics.LoggedEvent> events = analytics.loggedEvents();
		assertEquals(1, events.size());
		assertEquals("area_completed", events.get(0).name);
		Bundle params = events.get(0).params;
		assertEquals("2", params.getString("chapter_id"));
		// A new AreaStats given only a chapter id reports area "-1" and 0 attempts.
		assertEquals("-1", params.getString("area_id"));
		assertEquals("0", params.getString("attempts"));
		assertEquals("false", params.getString("skipped"));
		// The duration varies between runs, so only its presence is checked.
		assertNotNull(params.getString("duration"));
	}

	@Test
	public void acceptedTermsSwitchCrashReportsOn() {
		com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
		// An Error, as EditorSceneNode traces what it catches as Throwable
		Error failure = new AssertionError("boom");

		Logger.trace("before", failure);
		// Before the terms are accepted, a trace records nothing.
		assertTrue(crashlytics.exceptions().isEmpty());

		// Accepting the terms turns collection on. Only the trace after this reaches Crashlytics.
		new io.syremex.firebase.client.FirebaseCrashlytics().enabled(true);
		Logger.trace("after", failure);

		assertEquals(Boolean.TRUE, crashlytics.collectionEnabled());
		// The user id saved at the first start goes with the reports.
		assertNotNull(crashlytics.userId());
		assertEquals(1, crashlytics.exceptions().size());
		// The recorded failure is the same Throwable instance that was traced.
		assertSame(failure, crashlytics.exceptions().get(0));
	}

	@Test
	public void watchedAdGrantsItsReward() {
		assertEquals("<ADMOB_APP_ID>", MobileAds.applicationId());
		// Consent is passed on to AppLovin and to Unity's "gdpr.consent" metadata.
		assertEquals(Boolean.TRUE, AppLovinPrivacySettings.userConsent());
		assertEquals(Boolean.TRUE, MetaData.committed("gdpr.consent"));
		assertTrue(AdMob.isConnected());
		// The ad reported loaded on a later turn of the main thread, during the frames.
		assertTrue(AdMob.isAvailable());

		List<String> calls = new ArrayList<>();
		AdMob.show(() -> calls.add("close"), () -> calls.add("reward"));

		// The reward callback runs before the close callback.
		assertEquals(List.of("reward", "close"), calls);
		// Showing the ad uses it up.
		assertFalse(AdMob.isAvailable());

		// The plugin loads the unit again after the close.
		host.frame();
		assertTrue(AdMob.isAvailable());
	}

}
