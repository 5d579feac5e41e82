/*
 * Tints the node's sprite with a color picked at random from the enabled red, green, blue and
 * yellow flags, or with black when none is enabled or black is set. It can also scale the sprite
 * to the canvas buffer size. onInit builds the palette and applies the first tint, onSceneReset
 * picks a new tint, and onScreenSizeChange keeps the scale matched to the screen.
 */
package co.teldanex.darcade.components.gui;

import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.math.MathUtils;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class SuperBackground extends ComponentAdapter implements OnSceneResetListener, OnScreenSizeChangeListener
{
    /**
     * Fixed palette order; colors keeps this order for the enabled entries.
     */
    private static final RGB[] RGBY =
    {
        new RGB(248, 35, 62), // Red
        new RGB(81, 236, 40), // Green
        new RGB(0, 169, 255), // Blue
        new RGB(255, 232, 0), // Yellow
    };

    private RGB[] colors;
    private SceneNodeSprite sprite;

    /**
     * Color opacity
     */
    public float alpha = 1;

    /**
     * Is black active?
     */
    public boolean black = false;

    /**
     * Stretch the sprite to the screen size?
     */
    public boolean adjustToBuffer = true;

    public boolean red = true;
    public boolean green = false;
    public boolean blue = true;
    public boolean yellow = true;

    @Override
    public void onInit()
    {
        if( !node().hasSprite() )
        {
            // A background without a sprite has nothing to tint, so the component removes itself
            // and sprite stays null.
            node().destroyComponent();
            return;
        }

        // Running counts: each variable ends as the number of enabled colors up to and including
        // its own, which gives that color's 1-based slot. Example: with red, blue and yellow
        // enabled the values are 1, 1, 2, 3, so colors becomes red, blue, yellow.
        byte canStack = (byte) (red ? 1 : 0);
        byte index1 = (byte) (green ? 1 : 0);
        byte index2 = (byte) (blue ? 1 : 0);
        byte index3 = (byte) (yellow ? 1 : 0);

        index1 += canStack;
        index2 += index1;
        index3 += index2;

        if( index3 > 0 )
        {
            colors = new RGB[index3];

            if( red != false )
            {
                colors[canStack - 1] = RGBY[0];
            }
            if( green != false )
            {
                colors[index1 - 1] = RGBY[1];
            }
            if( blue != false )
            {
                colors[index2 - 1] = RGBY[2];
            }
            if( yellow != false )
            {
                colors[index3 - 1] = RGBY[3];
            }
        }
        else
        {
            // With no colors enabled, colors stays null, so black must be forced for the picks
            // below.
            black = true;
        }

        sprite = node().sprite();
        if( adjustToBuffer )
        {
            // The sprite scale takes the buffer width and height directly.
            sprite.transform.s.to(game().canvas().buffer().width, game().canvas().buffer().height);
        }
        this.sprite.color.to(black ? new RGB(0, 0, 0) : colors[MathUtils.random(0, colors.length)], alpha);
    }

    @Override
    public void onSceneReset()
    {
        // Picks a fresh random color on every reset; alpha is read each time, so changes to it
        // apply here.
        sprite.color.to(black ? new RGB(0, 0, 0) : colors[MathUtils.random(0, colors.length)], alpha);
    }

    @Override
    public void onScreenSizeChange(int width, int height)
    {
        if( !adjustToBuffer )
        {
            return;
        }
        // Covers calls before onInit and calls on a node without a sprite.
        if( sprite == null )
        {
            return;
        }

        sprite.transform.s.x = width;
        sprite.transform.s.y = height;
    }
}
