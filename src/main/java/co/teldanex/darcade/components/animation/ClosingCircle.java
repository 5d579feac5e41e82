/*
 * Masks the scene to a circle around a point, with a radius that the animation shrinks or grows.
 * Before each scene render, back() writes the circle into the stencil buffer and limits drawing to
 * the inside of the circle, or to the outside when invertMask is set. After the render, front()
 * turns the stencil test off again. step() scales the radius by the animation value and fires the
 * linked actionable once the animation finishes. Unless autoStart is set, the node stays disabled
 * until performAction() enables it, and that disabled flag gates both render callbacks and step().
 */
package co.teldanex.darcade.components.animation;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.colors.RGBA;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.drawing.PreciseShaper;
import io.syremex.math.geometry.Circle;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.easing.ScalarAnimation;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeComponent;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class ClosingCircle extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener {

    // OpenGL enum values used for the stencil mask
    private static final int GL_STENCIL_TEST = 0x0B90;
    private static final int GL_KEEP = 0x1E00;
    private static final int GL_REPLACE = 0x1E01;
    private static final int GL_STENCIL_BUFFER_BIT = 0x0400;
    private static final int GL_COLOR_BUFFER_BIT = 0x4000;
    private static final int GL_EQUAL = 0x0202;
    private static final int GL_NOTEQUAL = 0x0205;
    private static final int GL_ALWAYS = 0x0207;

    /**
     * Parsed by RGBA in onInit and used as the clear colour when cleanColor is set.
     */
    public String color = "0,0,0,1";
    public String function = "sine";
    public String ease = "out";
    public float duration = 2;
    public float radius = 32;

    public boolean cleanColor = true;
    public boolean inverted = false;
    public boolean invertMask = false;
    /**
     * When true, onInit replaces radius with the distance from the node to the centre of the
     * canvas buffer.
     */
    public boolean auto = true;

    public boolean autoStart = false;
    public boolean runOnce = true;
    public String onFinishActionable;

    private Runnable backRender;
    private Runnable frontRender;

    private Circle circle;
    private PreciseShaper shaper;
    private ScalarAnimation animation;
    private RGBA rgba;

    private ActionableComponent actionable;
    /**
     * Keeps the actionable that fired under runOnce so onSceneReset can restore it.
     */
    private ActionableComponent firedActionable;

    @Override
    public void onInit() {
        // Resolves the node named by onFinishActionable and keeps its SceneNodeComponent as the
        // actionable fired at the end; the cast requires that component to implement
        // ActionableComponent.
        findByHashString(scene().root(), onFinishActionable, node -> {
            getComponent(node, SceneNodeComponent.class, component -> {
                actionable = (ActionableComponent) component;
            }, null);
        }, null);

        shaper = new PreciseShaper(0, 64);

        // Runs from 1 to 0 over duration at the loop's fps, so the circle starts at full radius
        // and closes to a point; when inverted is set, reverse() is applied.
        animation = new ScalarAnimation(1, 0, duration, game().loop().fps(), Easing.getModFromString(ease), Easing.getFunctionFromString(function));

        if (inverted) {
            animation.reverse();
        }

        rgba = new RGBA(color);

        backRender = () -> back();
        frontRender = () -> front();

        scene().addBeforeRender(backRender);
        scene().addAfterRender(frontRender);

        if (auto) {
            // Example: an 800x600 buffer gives a centre of (400,300), and a node at (0,0) then
            // gets radius 500.
            Vector.CACHED_1.to(game().canvas().buffer().width, game().canvas().buffer().height);
            Vector.CACHED_1.mul(0.5f);
            radius = node().globalTransform().p.distance(Vector.CACHED_1);
        }

        circle = new Circle(0, 0, radius);
        circle.to(node().globalTransform().p);

        // Starting disabled keeps back(), front() and step() idle until performAction() enables
        // the node.
        if (!autoStart) {
            node().disable();
        }
    }

    @Override
    public void onSceneReset() {
        // Puts the transition back at its start: it registers the render callbacks again, returns
        // the circle to full radius at the node, and restores a shaper and actionable released by
        // a runOnce finish.
        animation.reset();
        scene().addBeforeRender(backRender);
        scene().addAfterRender(frontRender);

        circle.radius = radius;
        circle.to(node().globalTransform().p);

        if (shaper == null) {
            shaper = new PreciseShaper(0, 64);
        }
        if (actionable == null) {
            actionable = firedActionable;
        }

        if (!autoStart) {
            node().disable();
        }
    }

    private void back() {
        // shaper is null after a runOnce finish, so the mask is no longer drawn and the scene
        // renders unmasked.
        if (node() == null || node().isDisabled() || shaper == null) return;

        OpenGL.glEnable(GL_STENCIL_TEST);

        // With REPLACE on pass, each pixel the circle covers gets stencil value 1, the reference
        // value set below.
        OpenGL.glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE);

        if (cleanColor) {
            OpenGL.glClearColor(rgba.r, rgba.g, rgba.b, rgba.a);
            // Clearing the stencil every frame drops the previous circle, so a shrinking radius
            // leaves no old mask behind.
            OpenGL.glClear(GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
        } else {
            OpenGL.glClear(GL_STENCIL_BUFFER_BIT);
        }
        OpenGL.glStencilFunc(GL_ALWAYS, 1, 0xFF);

        OpenGL.glStencilMask(0xFF);

        // Alpha 0 keeps the circle itself invisible; only its stencil write matters.
        shaper.color(1, 1, 1, 0);
        shaper.circle(circle.x, circle.y, circle.radius, 64);
        shaper.draw(scene().matrix());

        // From here the scene draws only where the stencil equals 1 (inside the circle), or where
        // it differs (outside) when invertMask is set; mask 0 stops the scene from changing the
        // stencil.
        OpenGL.glStencilFunc(invertMask ? GL_NOTEQUAL : GL_EQUAL, 1, 0xFF);
        OpenGL.glStencilMask(0x00);
    }

    private void front() {
        if (node() == null || node().isDisabled()) return;

        disableStencilTest();
    }

    public void setOnFinishActionable(ActionableComponent actionable) {
        this.actionable = actionable;
    }

    private void disableStencilTest() {
        // The write mask is restored before disabling, because glClear honours the stencil mask
        // and would otherwise leave the stencil buffer uncleared.
        OpenGL.glStencilMask(0xFF);
        OpenGL.glDisable(GL_STENCIL_TEST);
    }

    @Override
    public void step(float delta) {
        if (node() == null || node().isDisabled()) return;

        // Example: radius 32 and an animation value of 0.25 give a circle of radius 8.
        circle.radius = radius * animation.update(delta);

        if (animation.finished()) {
            if (actionable != null) {
                actionable.performAction();
                // Without runOnce, the actionable is fired again on each step in which finished()
                // reports true.
                if (runOnce) {
                    firedActionable = actionable;
                    actionable = null;
                    shaper.free();
                    shaper = null;
                }
            }
        }
    }

    @Override
    public void onDestroyed() {
        // Runs even without a scene, so the GL stencil test is not left enabled.
        disableStencilTest();

        if (scene() != null) {
            scene().removeBeforeRender(backRender);
            scene().removeAfterRender(frontRender);
            if (shaper != null) {
                shaper.free();
            }
        }
    }

    @Override
    public boolean performAction(Object callback) {
        if (node() == null) return true;

        // A String callback names a node by hash string, and the circle is recentred on that node
        // before this node is enabled.
        if (callback instanceof String) {
            SceneNode node = scene().root().findByHashString((String) callback);
            if (node != null) {
                circle.to(node.globalTransform().p);
            }
        }
        node().enable();

        return true;
    }

    @Override
    public void stopAction() {}

}
