/*
 * Loads the rotator test scene from the game's start and collects every exception the logger's
 * channel reports while it runs, then checks that none came and that the screen ends showing only
 * "end".
 */
package co.teldanex.darcade.components.animation;

import static org.junit.Assert.assertEquals;

import io.syremex.app.Host;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rotator scene (TestScenes), from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class RotatorTest {

    /** A Rotator on a node with no sprite drops itself, and nothing fails (crash reports hear every trace). */
    @Test
    public void aRotatorWithNoSpriteDropsItselfQuietly() {
        Host host = new Host();
        List<Throwable> traced = new ArrayList<>();
        Callback<Event> onTrace = event -> traced.add(event.getData());
        // Listening starts before the scene loads, so traces from its setup count as well as those
        // from later frames.
        BlockingChannel.open(Logger.LOGGING_CHANNEL).listen(Logger.EXCEPTION_EVENT_ID, onTrace);
        SceneFileUtils.loadAndSet(host.game(), "rotator");
        // Waiting for the ready scene first means the 100 frames that follow run the Rotator
        // itself.
        host.framesUntil(() -> host.screen().startsWith("screen: rotator") && host.game().<SceneScreen>currentScreen().scene().isReady());
        host.frames(100);
        // Stopping needs the same callback instance that was passed to listen, which is why it is
        // kept in a variable.
        BlockingChannel.open(Logger.LOGGING_CHANNEL).stopListen(Logger.EXCEPTION_EVENT_ID, onTrace);

        assertEquals(List.of(), traced);
        assertEquals("screen: rotator\n  shows: end", host.screen());
        host.finish();
    }
}
