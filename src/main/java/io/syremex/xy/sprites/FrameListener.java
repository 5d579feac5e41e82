/*
 * Receives frame-index callbacks as an animation starts, advances and reaches its end.
 */
package io.syremex.xy.sprites;

public interface FrameListener {

    void onFirstFrame(int currentFrame);

    void onFrameChange(int currentFrame);

    void onLastFrame(int currentFrame);

}
