/*
 * Drives a particle emitter whose look comes from the sprite of the node's first child, which
 * serves as a template and is taken out of the scene. onInit copies the public settings into the
 * Emitter, scaling sizes and speeds by the world's pixel ratio. It also builds a texture atlas
 * from the template's animation regions and registers a draw callback that runs after the scene
 * render. With shareEmitter, a node whose uuid differs from id borrows the emitter of the node
 * named by id, and then neither steps, renders nor frees it. emit() and performAction() spawn an
 * emission at a point, and step() advances the particles.
 */
package co.teldanex.darcade.components.animation;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.colors.RGBA;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Geometry;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.particles.Emitter;
import io.syremex.xy.particles.ParticlesRender;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.sprites.Sprites;

public class ParticlesEmitter extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener {

    // OpenGL blend factors used for additive rendering
    private static final int GL_ONE = 1;
    private static final int GL_SRC_ALPHA = 0x0302;

    public String id = "";

    /**
     * When set, id names the node whose emitter is reused; the node whose uuid equals id builds
     * its own.
     */
    public boolean shareEmitter = false;

    public float gravityX, gravityY;
    public int maxEmissions = 4;
    public int particles = 3;
    public boolean colored = true;
    public boolean additive = false;
    public float length = 1;
    public float direction = 0;
    public float area = 360;
    public float distance = 1;
    public String startColor = "255, 255, 255, 1";
    public String endColor = "255, 255, 255, 1";
    public float lifespan = 1;
    public float lifespanVariation = 0;
    public float radius = 1;
    public float radiusVariation = 0;
    public float initialScale = 1;
    public float initialScaleVariation = 0;
    public float finalScale = 1;
    public float finalScaleVariation = 0;
    public float angle = 0;
    public float angleVariation = 0;
    public float speed = 0;
    public float speedVariation = 0;
    public float radialAcceleration = 0;
    public float radialAccelerationVariation = 0;

    /**
     * True only for a borrower, which owns neither emitter nor render, so step() and onDestroyed()
     * skip it.
     */
    private boolean shared = false;

    private Emitter emitter;
    private ParticlesRender render;
    private Runnable afterRender;

    @Override
    public void onInit() {
        // A non-sharing emitter without a sprite child as template has nothing to draw, so the
        // node is removed.
        if (!shareEmitter && (!node().hasChildren() || !node().children().first().hasSprite())) {
            node().removeFromScene();
            return;
        }

        if (shareEmitter && !node().uuid().equals(id)) {
            findByHashString(scene().root(), id, node -> {
                emitter = node.<ParticlesEmitter>component().emitter;
            });
            // If the named node yields no emitter, the code falls through and builds its own,
            // which again needs a sprite child.
            if (emitter != null) {
                if (node().hasChildren()) {
                    scene().removeNode(node().children().first());
                }
                shared = true;
                return;
            }
        }

        if (shareEmitter && (!node().hasChildren() || !node().children().first().hasSprite())) {
            node().removeFromScene();
            return;
        }

        emitter = new Emitter(maxEmissions, particles, colored);

        float pixelRatio = (scene().worldDef() != null) ? scene().worldDef().pixelRatio() : 1f;

        int fps = game().loop().fps();

        emitter.gravity = new Vector(gravityX, gravityY);
        emitter.gravity.mul(pixelRatio);
        // Lifespan is given in seconds and stored in frames: 1 second at 60 fps becomes 60.
        emitter.lifespan[0] = lifespan * fps;
        emitter.lifespan[1] = lifespanVariation;
        emitter.radius[0] = radius * pixelRatio;
        emitter.radius[1] = radiusVariation;
        emitter.initialScale[0] = initialScale;
        emitter.initialScale[1] = initialScaleVariation;
        emitter.finalScale[0] = finalScale;
        emitter.finalScale[1] = finalScaleVariation;
        // Angles are given in degrees and converted to radians, while variations are stored
        // unchanged.
        emitter.angle[0] = MathUtils.toRadians(angle);
        emitter.angle[1] = angleVariation;
        emitter.speed[0] = speed * pixelRatio;
        emitter.speed[1] = speedVariation;
        emitter.radialAcceleration[0] = radialAcceleration * pixelRatio;
        emitter.radialAcceleration[1] = radialAccelerationVariation;
        emitter.area = MathUtils.toRadians(area);
        emitter.direction = MathUtils.toRadians(direction);
        emitter.length = length * pixelRatio;
        emitter.distance = distance;
        if (colored) {
            emitter.initialColor = new RGBA(startColor);
            emitter.finalColor = new RGBA(endColor);
        }
        SceneNode node = node().children().first();
        // The template is kept alive after init but removed from the scene, so it is never drawn
        // itself; only its regions and texture are used.
        node.setKeepAfterInit(true);
        node.removeFromScene();
        SceneNodeSprite sprite = node.sprite();
        Sprites sprites = sprite.animator().animation();
        emitter.atlas = new TextureAtlas(sprites.regions().length);
        for (TextureRegion region : sprites.regions()) {
            emitter.atlas.add(region);
        }
        Texture texture = screen().assets().texture(sprites.getDefinition().textureName);

        // Capacity covers all emissions at once: 4 emissions of 3 particles need 12 slots.
        this.render = new ParticlesRender(maxEmissions * particles, colored);
        this.render.setTexture(texture,sprite.textureIndex());

        // The blend mode is picked once here, so changing additive later does not change the
        // callback.
        this.afterRender = additive ? () -> additiveRender() : () -> normalRender();
        scene().addAfterRender(afterRender);
    }

    @Override
    public void draw(Shaper shaper, float[] matrix, SceneNode node) {
        // Outlines the emission area for this node only: a full circle when area is 360, otherwise
        // an arc joined to the centre by two lines.
        if (!node().equals(node)) return;

        shaper.color(0, 255, 0, 1);
        Vector p = node().globalTransform().p;
        if (MathUtils.floatEquals(area, 360)) {
            shaper.drawCircle(p, length, 32);
        } else {
            arc(shaper, p.x, p.y, length, direction, area);
        }
        shaper.draw(matrix);
    }

    public final void arc(Shaper shaper, float x, float y, float radius, float start, float angle) {
        start = MathUtils.toRadians(start);
        angle = MathUtils.toRadians(angle);

        // The arc's span in whole degrees; a span of 0 is either a full turn (start 0 with angle
        // 2π, or the reverse), drawn as 360, or an empty arc, which draws nothing.
        int degrees = (int) MathUtils.toDegrees(Geometry.angleBetweenAngles(start, start + angle));
        if (degrees == 0) {
            if (start == 0 && angle == 6.2831855f || start == 6.2831855f && angle == 0) {
                degrees = 360;
            } else {
                return;
            }
        }
        // This reduces to about radius segments whatever the span; for example, radius 32 gives 32
        // segments.
        int segments = (int) (degrees / ((float) degrees / radius));

        float x1 = MathUtils.cos(start) * radius + x;
        float y1 = MathUtils.sin(start) * radius + y;
        shaper.startPath(x1, y1);

        for (int i = 1; i <= segments; i++) {
            float a = start + ((float) i / (float) segments) * angle;
            x1 = MathUtils.cos(a) * radius + x;
            y1 = MathUtils.sin(a) * radius + y;
            shaper.pathTo(x1, y1);
        }
        // Lines from both ends of the arc to the centre turn the arc into a wedge.
        shaper.line(MathUtils.cos(start) * radius + x ,MathUtils.sin(start) * radius + y, x, y);
        shaper.line(x1, y1, x, y);
    }

    @Override
    public void onSceneReset() {
        // Borrowers leave the shared emitter to the node that owns it.
        if (!shared && emitter != null) {
            emitter.stop();
        }
    }

    private void additiveRender() {
        if (render == null || node().isDisabled()) return;

        // Source alpha plus one adds the particle colour onto what is already drawn;
        // OGL.blendSrc() is called right after the draw.
        OpenGL.glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        render.draw(scene().matrix());
        OGL.blendSrc();
    }

    private void normalRender() {
        if (render == null || node().isDisabled()) return;

        render.draw(scene().matrix());
    }

    public final void stop() {
        if (emitter != null) {
            emitter.stop();
        }
    }

    public final void emit (Vector p) {
        // Reads the field once into a local, so the null check and the add use the same emitter.
        final Emitter emitter = this.emitter;
        if (emitter == null) return;

        emitter.add(p.x, p.y);
    }

    @Override
    public final void step(float delta) {
        if (shared) return;

        // Advances the particles by delta and fills render with them.
        emitter.next(render, delta);
    }

    @Override
    public void onDestroyed() {
        // Borrowers skip cleanup because the owner frees the emitter and render.
        if (shared) return;

        if (emitter == null) return;
        if (render != null) {
            render.free();
        }
        emitter = null;
        render = null;
        scene().removeAfterRender(afterRender);
    }

    @Override
    public boolean performAction(Object callback) {
        if (node() == null) return true;

        // Each action spawns one emission at the node's current world position.
        emit(node().globalTransform().p);
        return true;
    }

    @Override
    public void stopAction() {}

}
