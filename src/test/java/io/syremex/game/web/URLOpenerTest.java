/*
 * Registers a fake browser activity with Robolectric's shadow package manager so that a VIEW
 * intent for an https URI has a handler. It then loads the weblink scene into a fresh Host's game
 * and steps frames until the activity records a started activity. That intent must be a VIEW
 * action carrying the scene's URL.
 */
package io.syremex.game.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import io.syremex.app.Host;
import io.syremex.xy.scene.file.SceneFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The weblink scene (TestScenes), from the game's start, with a browser installed. */
@RunWith(RobolectricTestRunner.class)
public class URLOpenerTest {

    @Test
    public void openWebLinkOpensItsURLInTheBrowser() throws Exception {
        Host host = new Host();
        // A browser answers VIEW for http(s) URIs only.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(host.activity.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);

        SceneFileUtils.loadAndSet(host.game(), "weblink");
        // The check peeks and so leaves the intent queued, letting getNextStartedActivity below
        // take it.
        host.framesUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org", started.getDataString());
        host.finish();
    }
}
