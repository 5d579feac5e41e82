/*
 * Holds one sprite animation: atlas region indices paired with per-frame durations, plus the loop
 * and random-start flags that SpritesAnimator reads. A frame becomes a TextureRegion only through
 * the atlas, so get and regions need a non-null atlas. The constructor that takes only a
 * SpritesFile leaves the atlas and both frame arrays null. free releases the atlas and drops the
 * arrays, and frame lookups fail after that.
 */
package io.syremex.xy.sprites;

import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.xy.sprites.files.SpritesFile;

public class Sprites implements Freeable {

    /**
     * Set from frameRegionIndex.length; SpritesAnimator uses it as the bound when frames wrap.
     */
    public int frames;
    public boolean loop;
    public boolean random;

    /**
     * Package-private so SpritesAnimator can compare elapsed time against each frame's duration.
     */
    float[] frameDuration;
    private int[] frameRegionIndex;
    private TextureAtlas atlas;
    private SpritesFile definition;

    public Sprites(TextureAtlas atlas, SpritesFile def) {
        // The durations are scaled on a copy below, so the SpritesFile keeps its own values.
        this(atlas, def.frameRegionIndex, def.frameDuration.clone(), def.loop,
                def.random);

        for (int i = 0; i < frameDuration.length; i++) {
            // Example: a stored duration of 0.5 with frameRate 4 becomes 2.0, the value
            // SpritesAnimator compares its accumulated dt against.
            frameDuration[i] *= def.frameRate;

        }

        definition = def;
    }

    public Sprites(SpritesFile def) {

        this.definition = def;
    }

    public final SpritesFile getDefinition() {
        return definition;
    }

    public Sprites(TextureAtlas atlas, int[] frameRegionIndex,
                   float[] frameDuration, boolean loop, boolean random) {
        this.atlas = atlas;
        this.frameRegionIndex = frameRegionIndex;
        this.frameDuration = frameDuration;

        this.loop = loop;
        this.random = random;

        frames = frameRegionIndex.length;
    }

    public final int[] getFrames() {
        return frameRegionIndex;
    }

    /**
     * The index is not bounds-checked; frame must lie in 0..frames-1.
     */
    public final int getRegionIndexOfFrame(int frame) {
        return frameRegionIndex[frame];
    }

    public final TextureRegion get(int frame) {
        return atlas.get(frameRegionIndex[frame]);
    }

    public final TextureRegion[] regions() {

        int total = frameRegionIndex.length;
        TextureRegion[] result = new TextureRegion[total];

        for (int i = 0; i < total; i++)
            result[i] = atlas.get(frameRegionIndex[i]);

        return result;
    }

    public final TextureAtlas atlas() {
        return atlas;
    }

    @Override
    public void free() {

        if (atlas != null)
            atlas.free();
        frameRegionIndex = null;
        frameDuration = null;

    }
}
