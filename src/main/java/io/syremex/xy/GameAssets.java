package io.syremex.xy;

import io.syremex.api.Files;
import io.syremex.app.App;
import io.syremex.collections.Array;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureLoader;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.CallbackXY;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.tasks.Task;
import io.syremex.tasks.TaskQueue;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.files.AtlasFile;
import io.syremex.xy.sprites.files.SpritesFile;

import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads scene files, textures and sprites, synchronously or on background pools, and tracks each
 * loaded scene's SceneAssets so textures shared between scenes are deleted only when no tracked
 * scene still uses them.
 */
public class GameAssets implements Freeable {

    private String path;
    private final App app;
    private final TaskQueue queue;
    private SceneFactory sceneFactory;
    private final Array<SceneAssets> assets = new Array<>(4);

    private final ThreadPoolExecutor longTasksExecutor;
    private final ThreadPoolExecutor shortTasksExecutor;

    public GameAssets(App app) {
        this.app = app;
        // Tasks queued here run only when next() is called, so GPU uploads and scene callbacks
        // happen on whichever thread drives next(), normally the game loop.
        queue = new TaskQueue(8);
        //Start 4 threads to load textures and data from Scene.
        longTasksExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4,
                new AssetsThreadFactory(9));
        //Starts as many threads as necessary to load Sprites from Textures
        shortTasksExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(
                new AssetsThreadFactory(6));

        //By defult load files from the "assets" folder.
        setPath("res://assets/");
        //By defult create blanc scene objects.
        setSceneFactory(Scene::new);
    }

    public void setSceneFactory(SceneFactory sceneFactory) {
        this.sceneFactory = sceneFactory;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }


    //////////////////
    //   PATHS
    //////////////////

    public String scenesPath() {
        return path + "scenes/";
    }

    public String texturesPath() {
        return path + "textures/";
    }

    public String spritesPath() {
        return path + "sprites/";
    }

    public Files files() {
        return app.files();
    }

    /**
     * Executes task related to Assets.
     */
    public final void next() {
        queue.next();
    }

    private void queue(Task task) {
        queue.add(task);
    }

    private void queue(Runnable runnable) {
        // Wraps a plain Runnable so background threads can hand work to the loop thread through
        // the task queue.
        queue(new Task(true, false) {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * Returns the name under which the given Sprites are registered in any tracked scene, or null.
     */
    public String spritesName(Sprites sprites) {
        // Returns the first match, so if two tracked scenes register the same Sprites object the
        // earlier one's name wins.
        if (assets.isEmpty()) return null;

        for (SceneAssets ac : assets) {
            String name = ac.spritesName(sprites);
            if (name != null) return name;
        }
        return null;
    }

    //////////////////////////
    //   SCENE LOADING
    /////////////////////////

    public SceneFile sceneFile(String fileName) {
        return sceneFile(fileName, null);
    }

    public SceneFile sceneFile(String fileName, Callback<SceneFile> callback) {
        return sceneFile(fileName, true, true, callback, null);
    }

    /**
     * Loads a Syremex Scene file along with its textures and sprites.
     *
     * @param fileName      Path relative to the "scenes" directory.
     * @param loadTextures  True to load the textures, false otherwise.
     * @param activateScene Indicates whether the scene should be activated immediately once it's ready.
     * @return The Scene instance once is loaded.
     */
    public SceneFile sceneFile(String fileName, boolean loadTextures, boolean activateScene) {
        return sceneFile(fileName, loadTextures, activateScene, null);
    }

    public SceneFile sceneFile(String fileName, boolean loadTextures, boolean activateScene,
                               Callback<SceneFile> callback) {
        return sceneFile(fileName, loadTextures, activateScene, callback, null);
    }

    /**
     * Loads a Syremex Scene file along with its textures and sprites.
     *
     * @param fileName       Path relative to the "scenes" directory.
     * @param loadTextures   True to load the textures, false otherwise.
     * @param activateScene  Indicates whether the scene should be activated immediately once it's ready.
     * @param callback       The activity to be executed when the scene is loaded. If is null, then it loads
     *                       synchronous.
     * @param progressMonitor Object to notify loading changes.
     * @return The Scene instance once is loaded.
     */
    public SceneFile sceneFile(String fileName, boolean loadTextures, boolean activateScene,
                               Callback<SceneFile> callback, CallbackXY<Integer, Integer> progressMonitor) {
        // A null callback selects the blocking path and returns the loaded file; any callback
        // selects the pool path and this returns null at once.
        if (callback == null) {
            SceneFile sceneFile = new SceneFile(fileName, this);
            loadScene(sceneFile, loadTextures, activateScene);
            return sceneFile;
        } else {
            loadSceneAsync(fileName, loadTextures, activateScene, callback, progressMonitor);
            return null;
        }
    }

    /**
     * Once a Scene has been properly loaded, this keeps track of the assets referenced
     * in order to later free the textures when there is no more use for them.
     */
    private void keepTrack(SceneAssets assets) {
        // Only scenes that have textures are tracked, so scenes without textures never take part
        // in shared-texture lookups or deletion.
        this.assets.add(assets);
    }

    /**
     * Frees the assets of the specified Scene.
     */
    public void deleteScene(SceneFile sceneFile) {
        SceneAssets sceneAssets = sceneFile.assets();
        // Scenes whose assets were never set, or never tracked, have nothing to free here.
        if (sceneAssets == null) return;

        synchronized (this) {
            if (sceneAssets.texturesList == null) return;
            // Removing first means the sharing check below only sees the other scenes, and
            // deleting a scene twice does nothing the second time.
            if (assets.remove(sceneAssets) == null) return;

            // With other scenes still tracked, each texture is checked for sharing; otherwise every
            // texture of this scene is deleted.
            if (!assets.isEmpty()) {
                int sceneAssetsCount = assets.size();
                int numTextures = sceneAssets.texturesList.size();

                for (int t = 0; t < numTextures; t++) {
                    TextureDefinition refTexture = sceneAssets.texturesList.get(t);
                    boolean delete = true;

                    for (int a = 0; a < sceneAssetsCount; a++) {
                        SceneAssets ac = assets.get(a);
                        int textureCount = ac.texturesList.size();

                        for (int i = 0; i < textureCount; i++) {
                            TextureDefinition tex = ac.texturesList.get(i);
                            // Compared by identity, because a reused texture is the very object
                            // copied from the earlier scene in findLoadedTexture.
                            if (tex.texture == refTexture.texture) {
                                delete = false;
                                break;
                            }
                        }

                        if (!delete) break;
                    }
                    // The null check matters because a texture can already have been deleted and
                    // nulled by an earlier scene sharing it.
                    if (delete && refTexture.texture != null) {
                        refTexture.texture.delete();
                        refTexture.texture = null;
                    }
                }

            } else {
                int numTextures = sceneAssets.texturesList.size();
                for (int t = 0; t < numTextures; t++) {
                    TextureDefinition refTexture = sceneAssets.texturesList.get(t);

                    if (refTexture != null && refTexture.texture != null &&
                            refTexture.texture.id >= 0) {
                        Logger.log("assets.isEmpty() -> Texture '" + refTexture.textureName + "' from " +
                                "scene " + sceneFile.fileName() + " deleted.");
                        refTexture.texture.delete();
                        refTexture.texture = null;
                    }
                }
            }
        }
    }

    private void loadScene(SceneFile sceneFile, boolean loadTextures, boolean activateScene) {
        long startTime = System.nanoTime();
        sceneFile.loadFrom(app.files(), scenesPath());
        loadAssets(sceneFile, loadTextures);
        // Tracking happens after loading so findLoadedTexture only offers textures that are fully
        // decoded.
        if (sceneFile.assets().hasTextures()) keepTrack(sceneFile.assets());

        sceneFile.scene = sceneFactory.create();
        sceneFile.scene.set(sceneFile, activateScene);

        long endTime = System.nanoTime();
    }

    /**
     * Loads Sprites and Textures.
     */
    private void loadAssets(SceneFile sceneFile, boolean loadTextures) {
        SceneAssets sceneAssets = sceneFile.assets();
        synchronized (this) {
            // Under the lock because deleteScene and findLoadedTexture walk the same tracked
            // assets from other threads.
            sceneAssets.set();
        }
        int numTextures = sceneAssets.texturesList == null ? 0 : sceneAssets.texturesList.size();
        int numSprites = sceneAssets.spritesNames == null ? 0 : sceneAssets.spritesNames.size();

        if (numTextures + numSprites == 0) return;

        int t;
        for (t = 0; t < numTextures; t++) { // Loads each texture and the atlas if it has one.
            TextureDefinition refTexture = sceneAssets.texturesList.get(t);
            // Reuses a texture and atlas that a tracked scene already loaded under the same name
            // instead of decoding it again.
            TextureDefinition other = findLoadedTexture(refTexture.textureName);

            if (other != null) {
                refTexture.atlas = other.atlas;
                refTexture.texture = other.texture;
                refTexture.loaded.set(true);
                continue;
            }
            //TODO Check for atlas file before loading.
            refTexture.atlas = new AtlasFile().loadFrom(app.files(), texturesPath(),
                    refTexture.textureName).atlas;

            if (loadTextures) {
                //TODO Throw exception in case the texture could not be loaded.
                refTexture.texture = new Texture();
                try (InputStream stream = app.files().open(texturesPath() + refTexture.textureName)) {
                    // A decode failure is only logged; the empty Texture object stays in place and
                    // is still uploaded below.
                    TextureLoader.decodePNG(refTexture.texture, stream);
                } catch (Exception e) {
                    Logger.trace(e);
                }
            }
        }
        if (sceneAssets.spritesNames == null) {
            return;
        }
        // Loads each sprite definition.
        for (int s = 0; s < numSprites; s++) {
            String spritesName = sceneAssets.spritesNames.get(s);

            SpritesFile spritesFile = new SpritesFile().loadFrom(app.files(), spritesPath(), spritesName);

            // Sprites whose texture is not listed in this scene are skipped and never registered.
            TextureDefinition refTexture = sceneAssets.textures.get(spritesFile.textureName);
            if (refTexture != null) {                       //Adds the new loaded Sprites.
                TextureAtlas atlas = refTexture.atlas;
                Sprites sprites = new Sprites(atlas, spritesFile);
                sceneAssets.sprites.put(spritesName, sprites);
            }
        }
        // GPU upload runs last and on the calling thread, which must therefore own the GL context.
        if (loadTextures) { //Loads all textures into GPU.
            for (t = 0; t < numTextures; t++) {
                TextureDefinition refTexture = sceneAssets.texturesList.get(t);
                refTexture.createTexture();
                refTexture.loadTexture();
            }
        }
    }

    public TextureDefinition findLoadedTexture(String textureName) {
        if (assets.isEmpty()) return null;

        for (SceneAssets ac : assets) {
            if (ac.texturesList == null) continue;

            for (TextureDefinition tex : ac.texturesList) {
                // Entries whose texture is null, such as deleted ones or ones loaded without
                // textures, are never offered for reuse.
                if (textureName.equals(tex.textureName)) {
                    if (tex.texture != null) {
                        return tex;
                    }
                }
            }
        }
        return null;
    }

    private void loadSceneAsync(String fileName, boolean loadTextures, boolean activateScene,
                                Callback<SceneFile> callback, CallbackXY<Integer, Integer> progressMonitor) {
        double startTime = System.nanoTime();
        // Once free() has shut the pool down, the request is dropped and the callback never runs.
        if (longTasksExecutor.isShutdown() || longTasksExecutor.isTerminating()) return;

        longTasksExecutor.execute(() -> {
            SceneFile sceneFile;
            sceneFile = new SceneFile(fileName, this).loadFrom(app.files(), scenesPath());
            loadAssetsAsync(sceneFile, loadTextures, () -> {
                if (sceneFile.assets().hasTextures()) keepTrack(sceneFile.assets());

                double endTime = System.nanoTime();

                sceneFile.scene = sceneFactory.create();
                sceneFile.scene.set(sceneFile, activateScene);

                // Runs on the loop thread, since this whole block is queued by assetLoaded.
                callback.run(sceneFile);
            }, progressMonitor);
        });
    }

    /**
     * Loads Sprites and Textures.
     */
    private void loadAssetsAsync(SceneFile sceneFile, boolean loadTextures, Runnable onLoaded,
                                 CallbackXY<Integer, Integer> progress) {
        SceneAssets sceneAssets = sceneFile.assets();
        synchronized (this) {
            sceneAssets.set();
        }
        int numTextures = sceneAssets.texturesList == null ? 0 : sceneAssets.texturesList.size();
        int numSprites = sceneAssets.spritesNames == null ? 0 : sceneAssets.spritesNames.size();
        int numAssets = numTextures + numSprites;
        // Even with nothing to load, completion still goes through the queue so the callback
        // always runs on the loop thread.
        if (numAssets == 0) {
            queue(onLoaded);
            return;
        }
        // Counters are atomic because texture and sprite tasks finish on several pool threads at
        // once.
        AtomicInteger completedAssets = new AtomicInteger(0);
        AtomicInteger completedTextures = new AtomicInteger(0);

        Runnable assetLoaded = () -> {
            int progressValue = completedAssets.incrementAndGet();
            if (progress != null) progress.run(numAssets /*max*/, progressValue);

            // Reached exactly once, when the last of numTextures + numSprites completions arrives;
            // e.g. 3 textures and 2 sprites queue the upload on the fifth.
            if (progressValue >= numAssets) { // If all assets the been loaded to RAM.
                // Send to main thread queue to create and upload all textures to GPU.
                queue(() -> {
                    for (int t = 0; loadTextures && t < numTextures; t++) {
                        TextureDefinition refTexture = sceneAssets.texturesList.get(t);
                        refTexture.createTexture();
                        refTexture.loadTexture();
                    }
                    onLoaded.run();
                });
            }
        };
        // Loads Sprites on background worker threads once the textures have been loaded.
        Runnable onAllTexturesLoaded = () -> {
            if (sceneAssets.spritesNames == null) return;
            if (shortTasksExecutor.isShutdown() || shortTasksExecutor.isTerminating()) return;

            for (int s = 0; s < numSprites; s++) {
                String spritesName = sceneAssets.spritesNames.get(s);
                shortTasksExecutor.execute(() -> {
                    SpritesFile spritesFile =
                            new SpritesFile().loadFrom(app.files(), spritesPath(), spritesName);

                    // Sprites start only after every texture task has reported, so the atlas for
                    // their texture name is set by then.
                    TextureDefinition refTexture = sceneAssets.textures.get(spritesFile.textureName);
                    if (refTexture != null) {
                        TextureAtlas atlas = refTexture.atlas;
                        Sprites sprites = new Sprites(atlas, spritesFile);
                        sceneAssets.sprites.put(spritesName, sprites);
                    }

                    assetLoaded.run();
                });
            }
        };
        Runnable onTextureLoaded = () -> {
            assetLoaded.run();
            // Sprite loading begins on the completion that brings the texture count up to
            // numTextures, or at once when the scene has no textures.
            if (completedTextures.incrementAndGet() >= numTextures) onAllTexturesLoaded.run();
        };
        if (numTextures == 0) onAllTexturesLoaded.run();
        //TODO Reuse texture loading in loadAssets and loadAssetsAsync.
        for (int t = 0; t < numTextures; t++) { // Loads each texture and the atlas if it has one.
            TextureDefinition refTexture = sceneAssets.texturesList.get(t);
            TextureDefinition other = findLoadedTexture(refTexture.textureName);

            if (other != null) {
                refTexture.atlas = other.atlas;
                refTexture.texture = other.texture;
                refTexture.loaded.set(true);
                // A reused texture counts as loaded immediately, on this pool thread.
                onTextureLoaded.run();
                continue;
            }
            // Skipping a texture here means its completion is never counted, so the scene callback
            // never fires.
            if (longTasksExecutor.isShutdown() || longTasksExecutor.isTerminating()) continue;
            longTasksExecutor.execute(() -> {
                //TODO Check for missing atlas file before loading.
                refTexture.atlas = new AtlasFile().loadFrom(app.files(), texturesPath(),
                        refTexture.textureName).atlas;

                if (loadTextures) {
                    //TODO Throw exception in case the texture could not be loaded.
                    refTexture.texture = new Texture();
                    try (InputStream stream = app.files().open(texturesPath() + refTexture.textureName)) {
                        TextureLoader.decodePNG(refTexture.texture, stream);
                    } catch (Exception e) {
                        Logger.trace(e);
                    }
                }
                // Completion is reported whether or not the texture was decoded.
                onTextureLoaded.run();
            });
        }
    }

    /////////////////////////////////
    //     Free all the assets
    ////////////////////////////////

    @Override
    public void free() {
        // Pools stop before the queue is cancelled so running loads cannot queue new upload tasks
        // afterwards.
        longTasksExecutor.shutdownNow();
        shortTasksExecutor.shutdownNow();

        queue.cancel();
        for (SceneAssets s : assets) {
            s.free();
        }
        assets.empty();
    }

    public interface SceneFactory {
        Scene create();
    }

    static class AssetsThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each pool gets its own number in its thread names.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final int priority;
        private final String namePrefix;

        AssetsThreadFactory(int priority) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when there is one, else the creating
            // thread's group.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement());
            // Daemon threads keep unfinished loads from holding the JVM open at exit.
            if (!t.isDaemon())
                t.setDaemon(true);
            // The long-task pool runs at priority 9, above the cached sprite pool at 6.
            t.setPriority(priority);
            return t;
        }
    }
}
