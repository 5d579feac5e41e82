/*
 * Interpolates one colour per burst: Emitter calls set once in add and next every frame, and
 * renders from as the current colour.
 */
package io.syremex.xy.particles;

import io.syremex.collections.Indexable;
import io.syremex.colors.RGBA;

public class RGBTransition implements Indexable {

    RGBA from = new RGBA();
    RGBA to = new RGBA();

    private int index;

    @Override
    public final int index() {
        return index;
    }

    @Override
    public final void index(int i) {
        index = i;
    }

    public int set(RGBA from, RGBA to, float lifespan) {
        this.from.set(from);
        this.to.set(to);
        // to is then passed to split with the start colour and lifespan; next adds it to from,
        // scaled by delta.
        this.to.split(this.from, lifespan);
        return index;
    }

    public RGBA get() {
        return from;
    }

    public void next(float delta) {
        from.add(to, delta);
    }
}
