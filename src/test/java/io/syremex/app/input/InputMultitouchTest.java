package io.syremex.app.input;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import io.syremex.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: touches on the game's view reach the scene's buttons at the next frame
 * (scenes/main of TestScenes, its "play" button in the middle).
 */
@RunWith(RobolectricTestRunner.class)
public class InputMultitouchTest {

    /** A quick tap, its finger down and up before the next frame, still presses the button. */
    @Test
    public void aTapWithinOneFramePressesTheButton() {
        Host host = new Host();
        // Runs 200 frames so the main scene is ready before any touch.
        host.frames(200);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The centre of the canvas, where the "play" button lies.
        float x = host.canvas.getWidth() / 2f, y = host.canvas.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();

        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events are dispatched before any frame runs. The press must therefore last until
        // the next frame.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        host.framesUntil(() -> host.screen().startsWith("screen: second"));

        assertEquals("screen: second\n  shows: end", host.screen());
        host.finish();
    }
}
