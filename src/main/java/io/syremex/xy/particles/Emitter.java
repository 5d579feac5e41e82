/*
 * Spawns bursts of pooled particles around a point, then ages, moves and draws them each frame.
 * add(x, y) takes count particles from the pool and randomizes each one from the {base, variance}
 * fields. next(render, delta) first steps the colour transitions, then updates every visible
 * particle, passes live ones to ParticlesRender.circle and hides those whose lifespan has run out.
 * Hidden particles stay in the list, and stop() resets it. Nothing is drawn until an atlas is set.
 */
package io.syremex.xy.particles;

import io.syremex.collections.PoolList;
import io.syremex.colors.RGBA;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;

public class Emitter {

    public RGBA initialColor;
    public RGBA finalColor;
    public Vector gravity = new Vector();
    public float area;
    public float direction;
    /**
     * Each two-element range holds a base value and a variance fraction that value() applies, so
     * {1, 0} always yields exactly 1.
     */
    public float[] lifespan = new float[]{1, 0};
    public float[] radius = new float[]{1, 0};
    public float[] initialScale = new float[]{1, 0};
    public float[] finalScale = new float[]{1, 0};
    public float[] angle = new float[]{0, 0};
    public float[] speed = new float[]{0, 0};
    public float[] radialAcceleration = new float[]{0, 0};
    /**
     * length scales how far from the add point a particle spawns, along its emission angle;
     * distance is the fraction of length used, and -1 picks a random fraction for each particle.
     */
    public float length;
    public float distance;
    public TextureAtlas atlas;

    protected final PoolList<Particle> list;
    protected PoolList<RGBTransition> colors;

    private int particles;
    private boolean colored;

    public Emitter(int capacity, int count, boolean colored) {
        particles = count;
        this.colored = colored;
        // The pool holds capacity * count particles, room for capacity bursts of count particles
        // each; the colour pool gets one entry per burst because each add call takes one
        // transition.
        list = new PoolList<>(new Particle[capacity * count], Particle::new);
        if (colored) {
            colors = new PoolList<>(new RGBTransition[capacity], RGBTransition::new);
        }
    }

    public void stop() {
        list.reset();
    }

    public void add(float x, float y) {
        RGBTransition color = null;
        if (colored) {
            // One transition per burst, shared by all its particles, running from initialColor to
            // finalColor over the base lifespan without variance.
            color = colors.get();
            color.set(initialColor, finalColor, lifespan[0]);
        }
        for (int n = 0; n < particles; n++) {
            final Particle particle = list.get();
            particle.visible = true;

            particle.color = color;
            particle.region = atlas == null ? 0 : (int) (atlas.size() * MathUtils.random());
            particle.lifespan = value(lifespan);
            particle.radius = value(radius);
            particle.scale = value(initialScale);
            // The scale change per unit of time is chosen so that scale reaches the final value as
            // lifespan ends; initial 1, final 0 and lifespan 2 give -0.5.
            particle.scaleStep = (value(finalScale) - particle.scale) / particle.lifespan;
            // Spreads emission across area, centred on direction: with direction 0, area 1 and a
            // random fraction of 0.25, the angle is 0 - 0.5 + 0.25 = -0.25.
            final float angle = direction - (area * 0.5f) + (area * MathUtils.random());
            final float cos = MathUtils.cos(angle);
            final float sin = MathUtils.sin(angle);
            final float l = length * (distance == -1f ? MathUtils.random() : distance);
            final float s = value(speed);
            particle.velocity.to(s * cos, s * sin);
            // The spawn point is offset by l along the same angle as the velocity, so particles
            // start on a ring around (x, y), or anywhere within it when distance is -1.
            particle.position.to((l * cos) + x, (l * sin) + y);
            particle.angle = value(this.angle);
            particle.rotationSpeed = value(radialAcceleration) * MathUtils.randomSign();
        }
    }

    /**
     * Returns the base array[0] when the variance array[1] is 0; otherwise it adds base times a
     * factor from MathUtils.random(-1f, 1f) times variance, so {2, 0.5} gives 3 at factor 1 and 1
     * at factor -1.
     */
    private float value(float[] array) {
        if (array[1] == 0)
            return array[0];
        return array[0] + (array[0] * MathUtils.random(-1f, 1f) * array[1]);
    }

    public void next(ParticlesRender particlesRender, float delta) {
        // Every quad needs a region from the atlas, so without one the particles neither age nor
        // move.
        if (atlas != null && !list.isEmpty()) {
            if (colored) {
                // Each transition is stepped once per frame here, not once per particle, because
                // all particles of a burst share it.
                final int count = colors.size();
                for (int n = 0; n < count; n++) {
                    colors.get(n).next(delta);
                }
            }
            final int count = list.size();
            for (int n = 0; n < count; n++) {
                final Particle particle = list.get(n);
                if (particle.visible) {
                    // Hidden particles are skipped but keep their slot; a live particle is aged
                    // and moved before it is drawn.
                    particle.lifespan -= delta;
                    if (particle.lifespan > 0) {
                        particle.velocity.add(gravity, delta);
                        particle.position.add(particle.velocity, delta);
                        particle.angle += particle.rotationSpeed * delta;
                        particle.scale += particle.scaleStep * delta;
                        // The drawn half-size is the base radius times the current scale.
                        final float radius = particle.radius * particle.scale;
                        if (colored) {
                            particlesRender.circle(
                                particle.position.x, particle.position.y,
                                radius, particle.angle,
                                atlas.get(particle.region), particle.color.from
                            );
                        } else {
                            particlesRender.circle(
                                particle.position.x, particle.position.y,
                                radius, particle.angle,
                                atlas.get(particle.region), null
                            );
                        }
                    } else {
                        // Once hidden, a particle is never drawn again until the pool hands it out
                        // anew.
                        particle.visible = false;
                    }
                }
            }
        }
    }


}
