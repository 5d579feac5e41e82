package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import io.syremex.graphics.textures.Texture;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.xy.sprites.Sprites;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The assets a scene names: its textures, its sprites files and its component classes.
 * Layout: int texturesCount, that many TextureDefinitions; int spritesCount, that many UTF names
 * (index = SpriteDefinition.spriteNameReference); int classesCount, that many UTF fully qualified
 * class names (index = ComponentDefinition.classNameReference). The maps are filled after reading,
 * by {@link #set()} and GameAssets.
 */
public class SceneAssets implements Freeable, DataFile.Entity {

    /**
     * Sizes the slot table and caps Rendering.renderTextures on read, so it also bounds how many
     * texture units a scene can bind.
     */
    public static final int MAX_TEXTURES_PER_SCENE = 4;
    /** First texture unit of the render slots; slot i is bound to unit TEXTURE_UNIT_INDEX + i. */
    public static final int TEXTURE_UNIT_INDEX = 0;

    /** In file order. */
    public final Array<TextureDefinition> texturesList = new Array<>(MAX_TEXTURES_PER_SCENE);
    /** Slot table: the texture name at each renderIndex in [0, MAX_TEXTURES_PER_SCENE), null if free. */
    public final Array<String> texturesNames = new Array<>(MAX_TEXTURES_PER_SCENE);
    /** By textureName. A HashMap, since lookups may come with a null name. */
    public final Map<String, TextureDefinition> textures = new HashMap<>();
    /** By sprites file name. Loader threads put into it at once, so it is a concurrent map. */
    public final Map<String, Sprites> sprites = new ConcurrentHashMap<>();
    /**
     * File order is kept: position i is the name a sprite's spriteNameReference i points to.
     */
    public final Array<String> spritesNames = new Array<>();
    /**
     * File order is kept: position i is the class a component's classNameReference i points to.
     */
    public final Array<String> classesNames = new Array<>();

    /**
     * How many texture slots the scene's render has, set from its Rendering when the file is read;
     * slots past it are never bound.
     */
    int textureSlots = MAX_TEXTURES_PER_SCENE;

    public SceneAssets() {
        // Makes the slot table full length with every slot free from the start, since
        // SceneAssetsUtils reads it by slot index.
        clearSlots();
    }

    /**
     * Rebuilds {@link #textures} and the {@link #texturesNames} slots from {@link #texturesList}.
     * No GL.
     */
    public void set() {
        textures.clear();
        // Slots are wiped before refilling so a texture no longer in the list leaves no name
        // behind.
        clearSlots();
        for (int i = 0; i < texturesList.size; i++) {
            TextureDefinition def = texturesList.get(i);
            // With two definitions of the same name, the later one in file order is the one the
            // map keeps.
            textures.put(def.textureName, def);
            // Two definitions with the same renderIndex leave the later one's name in that slot.
            texturesNames.safeSet(def.renderIndex, def.textureName);
        }
    }

    public boolean hasTextures() {
        return !texturesList.isEmpty();
    }

    /**
     * The name under which the given Sprites are held, or null.
     */
    public String spritesName(Sprites s) {
        for (Map.Entry<String, Sprites> e : sprites.entrySet()) {
            // Compared by identity, not equals.
            if (e.getValue() == s) return e.getKey();
        }
        return null;
    }

    /**
     * The loaded texture of the given name, or null.
     */
    public Texture texture(String textureName) {
        TextureDefinition def = textures.get(textureName);
        return def == null ? null : def.texture;
    }

    /**
     * The Sprites of the given sprites file name, or null.
     */
    public Sprites sprites(String name) {
        return sprites.get(name);
    }

    /**
     * Forgets every asset. Deleting the textures is GameAssets.deleteScene's part.
     */
    @Override
    public void free() {
        // textureSlots is left as it is; only the next read of a scene file changes it.
        texturesList.empty();
        clearSlots();
        textures.clear();
        sprites.clear();
        spritesNames.empty();
        classesNames.empty();
    }

    private void clearSlots() {
        for (int i = 0; i < MAX_TEXTURES_PER_SCENE; i++) texturesNames.safeSet(i, null);
        // The size is set outright so the table always reports MAX_TEXTURES_PER_SCENE entries,
        // free ones null.
        texturesNames.size = MAX_TEXTURES_PER_SCENE;
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.writeInt(texturesList.size);
        for (int i = 0; i < texturesList.size; i++) f.write(texturesList.get(i));
        writeNames(f, spritesNames);
        writeNames(f, classesNames);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // Emptied first so reading into the same instance again replaces rather than appends.
        texturesList.empty();
        int count = f.readInt();
        for (int i = 0; i < count; i++) {
            TextureDefinition def = f.read(new TextureDefinition());
            texturesList.add(def);
        }
        readNames(f, spritesNames);
        readNames(f, classesNames);
        // Old Sprites are dropped since the names may differ now; set() then rebuilds the texture
        // map and slots from the new list.
        sprites.clear();
        set();
    }

    private static void writeNames(DataFile f, Array<String> names) throws IOException {
        f.writeInt(names.size);
        // Written with writeUTF and read back with readString; the two must stay a pair.
        for (int i = 0; i < names.size; i++) f.writeUTF(names.get(i));
    }

    private static void readNames(DataFile f, Array<String> names) throws IOException {
        // Emptied first, for the same reason as the texture list.
        names.empty();
        int count = f.readInt();
        for (int i = 0; i < count; i++) names.add(f.readString());
    }
}
