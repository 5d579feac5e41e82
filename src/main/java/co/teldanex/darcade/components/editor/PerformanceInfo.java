/*
 * Tracks frame timing. next records the time since its previous call divided by 1000, and once a
 * second of wall time has passed it publishes the frame count as fps. step or fixedStep runs the
 * next callback, depending on the fixedStep field. The report helpers format the object count, fps
 * and frame time for a channel or for the log.
 */
package co.teldanex.darcade.components.editor;

import io.syremex.events.BlockingChannel;
import io.syremex.log.Logger;
import io.syremex.xy.scene.ComponentAdapter;

public class PerformanceInfo extends ComponentAdapter {

    private Runnable next;
    private BlockingChannel channel;

    private long prev;
    private long last;
    private double ms;
    private int fps, frames;

    public String eventChannel = "ScenePlayer";
    public String eventName = "performance";
    public boolean log = true;
    public boolean fixedStep = false;
    public boolean countObjects = true;

    @Override
    public void onInit() {
        node().removeFromScene();
    }

    @Override
    public void step(float dt) {
        if( fixedStep ) {
            return;
        }

        next.run();
    }

    @Override
    public void fixedStep() {
        if( !fixedStep ) {
            return;
        }

        next.run();
    }

    public void next() {
        final long now = System.currentTimeMillis();
        // delta is measured from the start of the current one-second window, not from the previous
        // frame.
        final long delta = now - prev;

        ms = (now - last) / 1000d;
        frames++;
        last = now;

        // Example: frames counted over a 1016 ms window become fps. prev then advances by the full
        // 1016, so the next window starts at now.
        if( delta >= 1000 ) {
            fps = frames;
            frames = 0;
            prev += delta;
        }
    }

    private void nextEmit() {
        next();

        if( countObjects ) {
            channel.emit(eventName, "objects: " + scene().nodesCount() + ", fps: " + fps + ", time: " + ms + "ms");
        } else {
            channel.emit(eventName, "fps: " + fps + ", time: " + ms + "ms");
        }
    }

    private void nextLog() {
        next();

        if( countObjects ) {
            Logger.log("objects: " + scene().nodesCount() + ", fps: " + fps + ", time: " + ms + "ms");
        } else {
            Logger.log("fps: " + fps + ", time: " + ms + "ms");
        }
    }
}
