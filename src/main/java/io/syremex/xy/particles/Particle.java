/*
 * Holds per-particle state that Emitter writes in add and updates in next; the Indexable index
 * belongs to the pool.
 */
package io.syremex.xy.particles;

import io.syremex.collections.Indexable;
import io.syremex.math.geometry.Vector;

public class Particle implements Indexable {

    Vector position = new Vector();
    Vector velocity = new Vector();
    RGBTransition color;

    float lifespan;
    float angle;
    int region;
    float rotationSpeed;
    float radius;
    float scale;
    float scaleStep;
    /**
     * Cleared when lifespan runs out; a hidden particle keeps its slot.
     */
    boolean visible;

    private int index;

    @Override
    public final int index() {
        return index;
    }

    @Override
    public final void index(int i) {
        index = i;
    }

}
