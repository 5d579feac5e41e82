package io.syremex.xy.scene.file;

import io.syremex.api.Files;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.Scene;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A scene file, {@code <name>.scene} under the scenes folder: settings, assets and node tree of
 * one scene. Made by the editor; the program only reads it.
 * <p>
 * Layout, big-endian through {@link DataFile} (UTF = 2-byte length + modified UTF-8, bool = 1 byte):
 * <pre>
 * UTF  "%SXSF"                 signature
 * int  1                       version
 * int  settingsBytes           byte length of SceneSettings, so an import can skip them
 * SceneSettings    Rendering   int renderQuads, int renderTextures (at most 4), RGBA clearColor, bool clearColorBuffer
 *                  Loop        int type (0 variable, 1 fixed time step), int fps, int ups
 *                  long randomSeed (0 = leave the random numbers alone)
 *                  bool hasWorld, then WorldDefinition: Vector gravity, float pixelRatio, float timeStep,
 *                                int velocityIterations, int positionIterations, bool allowSleep
 * SceneAssets      int n, n x TextureDefinition: UTF textureName (file name with extension), int renderIndex,
 *                                int minFilter, int magFilter, int wrapS, int wrapT, bool mipmaps
 *                  int n, n x UTF sprites file name   (index = spriteNameReference)
 *                  int n, n x UTF component class     (index = classNameReference, fully qualified)
 * SceneTreeDefinition  int nodesCount (all nodes, root included), root NodeDefinition
 *
 * NodeDefinition   UTF name, UTF uuid, int uuidHash, int groupId, Transform local, int zIndex,
 *                  bool isDisabled, bool shouldKeepAfterInit,
 *                  bool hasSprite     [sprite payload, int spriteNameReference]
 *                  int bodyBits       (1 body, 2 fixture) [BodyDefinition] [FixtureDefinition]
 *                  bool hasComponent  [int classNameReference, field block]
 *                  bool hasChildren   [int count, count x NodeDefinition]
 * sprite payload   int textureIndex, int regionIndex, Size (int width, int height), Transform transform,
 *                  RGBA color, bool inverted, propagate, animate, loop, random, overrideDefaults
 * BodyDefinition   int type (0 static, 1 kinematic, 2 dynamic), bool active, awake, allowSleep,
 *                  fixedRotation, bullet, float gravityScale, linearDamping, angularDamping, bool receiveCollisions
 * FixtureDefinition  int shapeType (0 none, 1 rectangle, 2 circle, 3 polygon), the shape,
 *                  float density, friction, restitution, bool isSensor, int categoryBits, maskBits, groupIndex
 *   rectangle      Vector center, Vector size, float angle
 *   circle         Vector position, float radius
 *   polygon        int n, n x Vector, then bool false when n > 0
 * field block      int byteLen (4 + the bytes of the fields; 0 when count is 0), int count,
 *                  count x (int type (0 String, 1 Float, 2 Integer, 3 Boolean), UTF key, value)
 * Transform        bool hasP, bool hasS, bool hasA, [Vector p] [Vector s] [float a]
 * Vector           float x, float y;   RGBA  int (r, g, b, a bytes from high to low)
 * </pre>
 */
public class SceneFile extends AssetFileAdapter<SceneFile> {

    public static final String EXTENSION = ".scene";

    public Scene scene;

    private final SceneSettings settings = new SceneSettings();
    private final SceneAssets assets = new SceneAssets();
    private final SceneTreeDefinition sceneTreeDefinition = new SceneTreeDefinition();

    /**
     * @param gameAssets the loader that asks for the file; the file keeps nothing of it
     */
    public SceneFile(String fileName, GameAssets gameAssets) {
        super.setFileName(fileName);
    }

    public Scene scene() {
        return scene;
    }

    public SceneSettings settings() {
        return settings;
    }

    public SceneAssets assets() {
        return assets;
    }

    public SceneTreeDefinition sceneTreeDefinition() {
        return sceneTreeDefinition;
    }

    /**
     * Opens {@code dir + fileName() + extension()} for reading from its first byte.
     *
     * @throws FileNotFoundException when there is no such file
     */
    public DataFile readFrom(Files files, String dir) throws Exception {
        // dir is joined as is, so it must end with a separator: "scenes/" and "level1" give
        // "scenes/level1.scene".
        String path = dir + fileName() + extension();
        // Android's Files gives null for a missing asset instead of throwing.
        InputStream stream = files.open(path);
        if (stream == null) throw new FileNotFoundException(path);
        return new DataFile(path).setForReading(stream);
    }

    @Override
    public void write(DataFile f) throws IOException {
        f.writeUTF(signature());
        f.writeInt(version());
        // Must equal the bytes f.write(settings) produces, or skipSceneData stops short of the
        // assets or past their start.
        f.writeInt(settings.getBytesSize());
        f.write(settings);
        f.write(assets);
        f.write(sceneTreeDefinition);
    }

    @Override
    public void read(DataFile f) throws IOException {
        // On a bad header the settings, assets and tree keep their earlier contents; the failure
        // is only logged.
        if (!readHeader(f)) return;
        // The settings length is only needed by an import that skips them.
        f.readInt();
        f.read(settings);
        f.read(assets);
        // Must come after the settings are read; takes the already clamped renderTextures, so 0
        // leaves no free slots.
        assets.textureSlots = settings.rendering.renderTextures;
        f.read(sceneTreeDefinition);
    }

    /**
     * Reads the signature and the version; false, logged, when the file is no scene file this
     * program can read.
     */
    boolean readHeader(DataFile f) throws IOException {
        String sign = f.readString();
        if (!signature().equals(sign)) {
            Logger.error("Scene file " + fileName() + extension() + " has no scene signature.");
            return false;
        }
        int version = f.readInt();
        // Older and equal versions are accepted; only a newer one is refused.
        if (version > version()) {
            Logger.error("Scene file " + fileName() + extension() + " has version " + version
                    + ", newer than " + version() + ".");
            return false;
        }
        return true;
    }

    @Override
    public String extension() {
        return EXTENSION;
    }

    @Override
    public String signature() {
        // Changing it makes every existing scene file fail readHeader.
        return "%SXSF";
    }

    @Override
    public int version() {
        // Raise it when the layout changes; readHeader refuses any file with a higher number.
        return 1;
    }
}
