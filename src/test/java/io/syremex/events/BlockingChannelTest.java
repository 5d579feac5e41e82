/*
 * Tests BlockingChannel, a set of named channels kept in a static registry. open returns the same
 * instance for a name until close or reset. emit calls the listeners for an event id one after
 * another, in the order they were registered, before it returns. The cases cover duplicate
 * registration, changes to the listeners made during a dispatch, removal by instance, closing and
 * resetting, and listeners that throw.
 */
package io.syremex.events;

import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BlockingChannelTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // The registry is static, so reset here keeps channels and listeners from one case
        // reaching the next.
        BlockingChannel.reset();
    }

    @Test
    public void emitRunsEveryListenerInOrderBeforeReturning() {
        BlockingChannel channel = BlockingChannel.open("test:sync");
        Callback<Event> a = e -> calls.add("a:" + e.asString() + ":" + e.error());
        channel.listen("x", a);
        channel.listen("x", e -> calls.add("b"));
        // The same instance registered twice is called twice, so "a" appears before and after "b".
        channel.listen("x", a);
        // emit returns only after its listeners run, so a listener can write a reply into the
        // Bucket passed as data and the caller can read it right after emit.
        channel.listen("ask", e -> e.<Bucket>getData().setData("reply"));

        channel.emit("x", "data", "oops", 0);
        Bucket bucket = new Bucket();
        channel.emit("ask", bucket);

        assertEquals(List.of("a:data:oops", "b", "a:data:oops"), calls);
        assertEquals("reply", bucket.<String>getData());
    }

    @Test
    public void listenersMayEmitListenAndStopListenDuringDispatch() {
        BlockingChannel channel = BlockingChannel.open("test:reentrant");
        Callback<Event> late = e -> calls.add("late");
        Callback<Event> second = e -> calls.add("second");
        channel.listen("nested", e -> calls.add("nested"));
        channel.listen("x", e -> {
            calls.add("first");
            channel.emit("nested");
            channel.listen("x", late);
            // The first run of emit still calls "second" but not "late". The second run reflects
            // both changes.
            channel.stopListen("x", second);
        });
        channel.listen("x", second);

        channel.emit("x");
        // The running dispatch keeps its snapshot; the changes show on the next emit.
        assertEquals(List.of("first", "nested", "second"), calls);
        calls.clear();
        channel.emit("x");
        assertEquals(List.of("first", "nested", "late"), calls);
    }

    @Test
    public void stopListenRemovesOnlyTheSameInstance() {
        BlockingChannel channel = BlockingChannel.open("test:identity");
        Callback<Event> listener = e -> calls.add("listener");
        channel.listen("x", listener);

        // A new lambda with the same body is a different instance, so this removes nothing and the
        // first emit still records "listener".
        channel.stopListen("x", e -> calls.add("listener"));
        channel.emit("x");
        channel.stopListen("x", listener);
        channel.emit("x");

        assertEquals(List.of("listener"), calls);
    }

    @Test
    public void removeListenersCloseAndResetDropListeners() {
        BlockingChannel channel = BlockingChannel.open("test:close");
        assertSame(channel, BlockingChannel.open("test:close"));
        channel.listen("x", e -> calls.add("removed"));
        // removeListeners drops the registrations but leaves the channel open, so the next listen
        // works on the same instance.
        channel.removeListeners();
        channel.emit("x");

        channel.listen("x", e -> calls.add("closed"));
        // After close the listener no longer runs, and open builds a new instance for the name.
        channel.close();
        channel.emit("x");
        BlockingChannel reopened = BlockingChannel.open("test:close");
        assertNotSame(channel, reopened);

        reopened.listen("x", e -> calls.add("reset"));
        BlockingChannel.reset();
        reopened.emit("x");
        // After reset, open gives a channel without the earlier listener, so no emit in this case
        // records anything.
        BlockingChannel.open("test:close").emit("x");

        assertTrue(calls.isEmpty());
    }

    @Test
    public void throwingListenerIsReportedAndLaterListenersStillRun() {
        // Logger.trace emits on the log channel; a failing listener there must not loop.
        BlockingChannel.open(Logger.LOGGING_CHANNEL).listen(Logger.EXCEPTION_EVENT_ID, e -> {
            calls.add("logged");
            throw new IllegalStateException("log listener fails too");
        });
        BlockingChannel channel = BlockingChannel.open("test:throw");
        channel.listen("x", e -> {
            throw new IllegalStateException("listener fails");
        });
        channel.listen("x", e -> calls.add("after"));

        // The failure of the first listener is traced to the log channel, whose own listener
        // throws too. "logged" still appears only once, and the second listener of "x" still runs.
        channel.emit("x");

        assertEquals(List.of("logged", "after"), calls);
    }
}
