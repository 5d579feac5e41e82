package io.syremex.xy.scene.file;

import io.syremex.collections.Array;

/**
 * Texture slot bookkeeping for screens that share one render between a scene and its overlay.
 * Slots are the entries of {@code SceneAssets.texturesNames}; a null entry is a free slot.
 */
public final class SceneAssetsUtils {

    private SceneAssetsUtils() {
    }

    /**
     * The first free texture slot the scene's render has, or -1.
     */
    public static int getFreeTextureIndex(SceneAssets assets) {
        // Only slots the render has are offered: with renderTextures 2, slots 2 and 3 are never
        // returned even when empty.
        for (int i = 0; i < slots(assets); i++) {
            if (assets.texturesNames.safeGet(i) == null) return i;
        }
        return -1;
    }

    /**
     * How many of the textures named in another scene's slot table this scene lacks.
     */
    public static int getTexturesDifferences(SceneAssets assets, Array<String> otherTexturesNames) {
        int missing = 0;
        // All slots are scanned, not just the render's, since the other table may use slots this
        // render lacks.
        for (int i = 0; i < SceneAssets.MAX_TEXTURES_PER_SCENE; i++) {
            String name = otherTexturesNames.safeGet(i);
            if (name != null && !hasTexture(assets, name)) missing++;
        }
        return missing;
    }

    /**
     * How many free texture slots the scene's render has.
     */
    public static int getFreeTextureSlots(SceneAssets assets) {
        int free = 0;
        for (int i = 0; i < slots(assets); i++) {
            if (assets.texturesNames.safeGet(i) == null) free++;
        }
        return free;
    }

    private static boolean hasTexture(SceneAssets assets, String name) {
        for (int i = 0; i < SceneAssets.MAX_TEXTURES_PER_SCENE; i++) {
            // name is never null here, so calling equals on it handles free slots.
            if (name.equals(assets.texturesNames.safeGet(i))) return true;
        }
        return false;
    }

    private static int slots(SceneAssets assets) {
        // The cap keeps the loops inside the slot table even if textureSlots is larger.
        return Math.min(assets.textureSlots, SceneAssets.MAX_TEXTURES_PER_SCENE);
    }
}
