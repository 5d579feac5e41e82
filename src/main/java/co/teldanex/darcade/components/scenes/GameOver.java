/*
 * Runs the game-over overlay. When the scene is ready, it finds the image, text, sound and
 * continue nodes by hash string. If the image and text sprites cannot share frame indices, it
 * removes its own node. Otherwise it listens on the screen channel for "tryAgain" and passes
 * presses to the continue listener, at most once every 2000 ms. Each scene reset picks one random
 * frame, shows it in both sprites and plays the sound child with the same index. The gameplay
 * session's onGameOver decides whether the ad-continue button stays enabled.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.actions.PlaySound;
import co.teldanex.darcade.gameplay.GamePlaySession;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.SceneMainClass;

public class GameOver extends ComponentAdapterExtended implements SceneMainClass, OnSceneReadyListener, OnSceneResetListener, GamePlaySession.OnGameOverListener
{
    private SceneNode imageNode;
    private SceneNode textNode;
    private SceneNode continuePcNode;
    private SceneNode continueAdNode;
    private SceneNode soundsNode;
    private SceneNode attempts;
    private Callback<Event> onContinue;
    private Callback<Event> onRestart;
    private Callback<Event> onContinuePressedListener;
    /**
     * Starts at construction time, so a "tryAgain" within 2000 ms of construction is also ignored.
     */
    private long lastContinuePressedTime = System.currentTimeMillis();

    public String image;
    public String text;
    public String continuePc;
    public String continueAd;
    public String sounds;

    @Override
    public void onSceneReady()
    {
        imageNode = scene().root().findByHashString(image);
        textNode = scene().root().findByHashString(text);
        soundsNode = scene().root().findByHashString(sounds);

        // The nodes are captured through callbacks, so these fields are set only when the
        // callbacks run.
        findByHashString(scene().root(), continueAd, node -> continueAdNode = node);

        findByHashString(scene().root(), continuePc, node ->
        {
            continuePcNode = node;
            // A child named "Numbers" under the continue node is kept as attempts and hidden
            // straight away.
            findByName(continuePcNode, "Numbers", child ->
            {
                attempts = child;
                attempts.disable();
            });
        });

        // The continue node is taken out of the scene, which leaves the ad-continue button as the
        // one shown.
        continuePcNode.removeFromScene();
        continueAdNode.enable();

        boolean areImagesValid = true;

        // update() uses one frame index for both sprites, so their animations must have equal
        // frame counts. With 5 image frames and 4 text frames, index 4 would have no text frame.
        if (imageNode == null || textNode == null
                || !imageNode.hasSprite()
                || !textNode.hasSprite()
                || imageNode.sprite().animator().animation().frames != textNode.sprite().animator().animation().frames)
        {
            areImagesValid = false;
        }

        if (!areImagesValid)
        {
            // Without valid sprites this component takes its node out of the scene, and no
            // "tryAgain" listener is registered.
            node().removeFromScene();
            return;
        }

        onContinue = event ->
        {
            long about = System.currentTimeMillis();
            // Presses less than 2000 ms after the last accepted one are dropped. With the last
            // press at 10000, a press at 11500 is ignored and one at 12000 is accepted and becomes
            // the new reference.
            if ( about - lastContinuePressedTime < 2000) return;
            lastContinuePressedTime = about;
            if (onContinuePressedListener != null)
                onContinuePressedListener.run(event);
        };
        screen().channel().listen("tryAgain", onContinue);
    }

    @Override
    public void safeInit()
    {

    }

    /**
     * The restart callback is registered directly on the channel with no throttle; the field keeps
     * it so onDestroyed can remove it.
     */
    public void onRestartPressed(Callback<Event> onRestart)
    {
        this.onRestart = onRestart;
        screen().channel().listen("restart", this.onRestart);
    }

    /**
     * Only stored here; the throttled onContinue wrapper reads it when each press arrives, so it
     * can be set before or after onSceneReady.
     */
    public void onContinuePressed(Callback<Event> onContinuePressedListener)
    {
        this.onContinuePressedListener = onContinuePressedListener;
    }

    @Override
    public void onDestroyed()
    {
        if (onRestart != null)
            screen().channel().stopListen("restart", onRestart);
        screen().channel().stopListen("tryAgain", onContinue);
    }

    @Override
    public void onSceneReset()
    {
        // Every scene reset picks a new random frame for the image, text and sound.
        update();
    }

    public void hideContinue()
    {
        continueAdNode.disable();
    }

    private void update()
    {
        // One random index, drawn from the image animation's frame count, selects the image frame,
        // the text frame and the sound child together.
        int frame = MathUtils.random(imageNode.sprite().animator().animation().frames);

        if (soundsNode != null)
        {
            // The child at this index must carry a PlaySound component. A missing child or a
            // different component falls to the catch, which logs a warning while the frame is
            // still shown.
            try
            {
                ((PlaySound) soundsNode.children().get(frame).component()).performAction();
            }
            catch (Exception e)
            {
                Logger.warn("GameOver#update(): Couldn't play sound for go " + frame);
            }
        }

        imageNode.sprite().setRegionFromFrame(frame);
        textNode.sprite().setRegionFromFrame(frame);

        // Both the global and the local scale are set to 2. A sprite taller than 124 is then drawn
        // at 1.4 instead.
        imageNode.globalTransform().s.to(2);
        imageNode.scale().to(2);

        if (imageNode.spriteHeight() > 124)
            imageNode.scale().to(1.4f);
    }

    @Override
    public void onGameOver(int continues)
    {
        // Any positive continue count enables the ad-continue button, and zero or less disables
        // it. Exceptions here, such as a missing node, are swallowed.
        try
        {
            if (continues > 0)
                continueAdNode.enable();
            else
                continueAdNode.disable();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onSceneReloadInit()
    {

    }

    @Override
    public void onSceneReloadReady()
    {

    }
}
