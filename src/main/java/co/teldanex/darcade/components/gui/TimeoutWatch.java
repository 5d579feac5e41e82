/*
 * Runs a countdown in seconds shown on three digit sprites, playing an optional sound on each tick
 * and toggling show and hide animations. set(seconds, sound, onDone) creates a Counter whose
 * change callback redraws the remaining seconds and, when the counter is done, runs onDone and
 * hides. step advances that counter only while isRunning is true. onReady looks up the animations
 * and a SoundsPool, then calls onSceneReset, which stops the countdown and both animations.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.components.actions.Animate;
import co.teldanex.darcade.components.editor.SoundsPool;
import co.teldanex.darcade.framework.Counter;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.api.audio.Sound;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneResetListener;

/**
 * Displays how much time is left until an event occurs
 *
 */
public class TimeoutWatch extends ComponentAdapterExtended implements OnSceneResetListener
{
    private final int DIGITS = 3;

    public int timeout = 300;

    private final SceneNode[] nodes = new SceneNode[DIGITS];
    private final int[] numbers = new int[DIGITS];

    private boolean isRunning = false;
    private Counter counter;

    private Animate showAnimation;
    private Animate hideAnimation;

    private Sound sound;
    private SoundsPool soundPool;
    
    @Override
    public void safeInit()
    {
        // Digit nodes named "0", "1" and "2" under "Numbers" hold the hundreds, tens and units.
        findByName(node(), "Numbers", digitsNode -> {
            nodes[0] = digitsNode.findByName("0");
            nodes[1] = digitsNode.findByName("1");
            nodes[2] = digitsNode.findByName("2");
        }, Logger::error);

        if( nodes[0] == null || nodes[1] == null || nodes[2] == null )
        {
            // set(int) needs all three digit nodes, so the watch removes its node when any is
            // missing.
            node().removeFromScene();
        }
        else
        {
            set(timeout, null, () -> Logger.log("finished"));
        }
    }

    @Override
    public void onReady()
    {
        findByName(node(), "Hide Animation", hideNode -> getComponent(hideNode, Animate.class, hideAnimation -> this.hideAnimation = hideAnimation, null));
        findByName(node(), "Show Animation", showNode -> getComponent(showNode, Animate.class, showAnimation -> this.showAnimation = showAnimation, null));

        setSoundPool();

        onSceneReset();
    }

    public void setSoundPool()
    {
        // An overlay screen searches the scene of the game's current screen for the pool, not its
        // own scene.
        if( screen().isOverlay() )
        {
            SceneScreen currentScreen = (SceneScreen) game().currentScreen();
            soundPool = currentScreen.scene().root().findComponentByClass(SoundsPool.class, true);
        }
        else
        {
            soundPool = scene().root().findComponentByClass(SoundsPool.class, true);
        }
    }

    @Override
    public void onSceneReset()
    {
        isRunning = false;

        if( showAnimation != null )
        {
            showAnimation.stopAction();
        }
        if( hideAnimation != null )
        {
            hideAnimation.stopAction();
        }
    }

    public void cancel()
    {
        // Stops the countdown without running onDone.
        isRunning = false;

        hide();
    }

    public void set(int seconds, String sound, Runnable onDone)
    {
        // Each call replaces the counter, so callbacks of the previous one no longer fire through
        // step.
        counter = new Counter(seconds, 1L);
        counter.onChange(elapsedSeconds -> {

            if( this.sound != null )
            {
                this.sound.play();
            }

            set(seconds - elapsedSeconds);

            // onDone must be non-null by the time the counter finishes.
            if( counter.done() )
            {
                onDone.run();

                isRunning = false;

                hide();
            }
        });
        counter.start();

        // The sound is looked up only while none is loaded, so a later call with a different name
        // keeps the first sound; a null pool, as before onReady, leaves it unset.
        if( this.sound == null && soundPool != null  && sound != null )
        {
            this.sound = soundPool.get(sound);
        }

        isRunning = true;

        show();
    }

    public void set(int value)
    {
        numbers[0] = 0;
        numbers[1] = 0;
        numbers[2] = 0;

        // Clamped to three digits; zero or negative values show 000. Example: 42 fills from the
        // right as 0, 4, 2.
        if( value > 999 ) value = 999;
        if( value > 0 )
        {
            int index = DIGITS - 1;
            while( value > 0 )
            {
                numbers[index] = value % 10;
                --index;
                value /= 10;
            }
        }

        for( int i = 0, len = numbers.length; i < len; ++i )
        {
            // Each digit is passed as the sprite region index.
            nodes[i].sprite().setRegion(numbers[i]);
        }
    }

    private void hide()
    {
        if( hideAnimation != null )
        {
            hideAnimation.performAction();
        }
    }

    private void show()
    {
        // Stops a running hide first so both animations don't act at once.
        if( hideAnimation != null )
        {
            hideAnimation.stopAction();
        }

        if( showAnimation != null )
        {
            showAnimation.performAction();
        }
    }

    @Override
    public void step(float delta)
    {
        if( !isRunning )
        {
            return;
        }

        // delta is not passed on; the counter is advanced once per step call.
        counter.next();
    }

    public boolean isRunning()
    {
        return isRunning;
    }
}
