/*
 * Draws a scrolling background image that tiles and changes direction at random on a timer.
 * requirements stops init when the node is disabled or when fallbackImage fails to load. Otherwise
 * it keeps the texture for safeInit, which sizes a quad to the canvas buffer or to canvasWidth by
 * canvasHeight, builds its texture region and starts the timer. Each step advances the timer and
 * adds the current speeds to the x and y offsets. It then shifts the region by those offsets and
 * draws the quad.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.game.util.Interval;
import io.syremex.graphics.rendering.Quad;
import io.syremex.graphics.rendering.QuadRender;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

import java.io.IOException;

public class FanArtBackground extends ComponentAdapterExtended implements OnScreenSizeChangeListener {

    private Texture texture;
    private QuadRender render;
    private Quad quad;

    private float x, y;
    private Interval timer;

    public float horizontalSpeed = 1f;
    public float verticalSpeed = 1f;
    public float directionTimeout = 5f;
    public String fallbackImage;
    public String uri;
    public int canvasWidth = 1280;
    public int canvasHeight = 720;
    public float scalingRatio = 1f;
    public boolean adjustToScreen = false;

    @Override
    public boolean requirements() {
        if (node().isDisabled()) { return false; }

        try {
            // 9728 = nearest filter, 10497 = repeat wrap
            texture = new Texture(game().files().open(game().assets().getPath() + fallbackImage), 9728, 10497);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    @Override
    public void safeInit() {
        final Vector p = node().globalTransform().p;

        quad = new Quad();
        if (adjustToScreen) {
            quad.size(game().canvas().buffer());
        } else {
            quad.size(canvasWidth, canvasHeight);
        }

        float scaled = getTextureScalingRatio();

        quad.region = new TextureRegion(0f, 0f, quad.width * scaled, quad.height * scaled, texture.width, texture.height);

        render = new QuadRender(1, false);
        render.texture(texture, 1);

        final FanArtBackground object = this;
        // The timer calls rotateVelocity each time directionTimeout elapses, and it only advances
        // through timer.next in step.
        timer = new Interval(() -> object.rotateVelocity(), directionTimeout, game().loop().fps());

        // The first direction is randomized right away rather than after the first timeout.
        rotateVelocity();
    }

    /**
     * Scales by the texture's shorter side. A 512 by 1024 texture on a 1280 wide canvas with
     * scalingRatio 1 gives 1 / (512 / 1280) = 2.5. When width and height are equal, the height
     * branch is used.
     */
    private float getTextureScalingRatio() {
        int w = canvasWidth;
        int h = canvasHeight;

        if (adjustToScreen) {
            w = game().canvas().buffer().width;
            h = game().canvas().buffer().height;
        }

        float scaled;
        if (texture.width < texture.height) {
            scaled = (1f / ((float) texture.width / w)) * scalingRatio;
        } else {
            scaled = (1f / ((float) texture.height / h)) * scalingRatio;
        }

        return scaled;
    }

    /**
     * Turns the velocity by a random angle of up to one full turn, so the direction changes while
     * the speed (the vector's length) stays the same. The work goes through the shared
     * Vector.CACHED_1 scratch vector.
     */
    private void rotateVelocity() {
        Vector.CACHED_1.to(horizontalSpeed, verticalSpeed);
        Vector.CACHED_1.rotate(MathUtils.random(6.2831855f));

        horizontalSpeed = Vector.CACHED_1.x;
        verticalSpeed = Vector.CACHED_1.y;
    }

    @Override
    public void onScreenSizeChange(int newWidth, int newHeight) {
        final float scaled = getTextureScalingRatio();

        quad.size(newWidth, newHeight);
        quad.region = new TextureRegion(0f, 0f, quad.width * scaled, quad.height * scaled, texture.width, texture.height);

    }

    @Override
    public void step(float delta) {
        timer.next(delta);

        // x and y are never reset; the repeat wrap chosen at load lets the shifted region keep
        // tiling.
        x += horizontalSpeed * delta;
        y += verticalSpeed * delta;

        // The second argument turns the pixel offset into a fraction of the texture size.
        quad.region.offsetX(x, 1f / texture.width);
        quad.region.offsetY(y, 1f / texture.height);

        render.rect_centered(quad);
        render.draw(scene().matrix());
    }

    @Override
    public void onDestroyed() {
        // A null texture means requirements loaded none, so nothing was set up that needs freeing.
        if (texture == null) {
            return;
        }

        texture.free();
        render.free();
    }
}
