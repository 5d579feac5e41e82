/*
 * Holds a scene's node tree under a root built in set(), together with the updater, renderer,
 * culling and optional physics world, and drives them each frame. set(SceneFile, boolean) binds a
 * scene file: it builds the root from the tree definition, sizes the active list and installs a
 * render. init then creates bodies when a world definition exists, and runs the initializer either
 * at once or in timed slices before marking the scene ready. fixedStep records body transforms and
 * steps the world. variableStep flushes the removal and culling queues under isLocked, advances
 * the updater and draws between the before- and after-render callbacks.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.events.BlockingChannel;
import io.syremex.files.DataFile;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.textures.Texture;
import io.syremex.lang.interfaces.DataHolder;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.tasks.Task;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.Rendering;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.SceneFileUtils;
import io.syremex.xy.scene.file.SceneSettings;
import io.syremex.xy.scene.file.SceneTreeDefinition;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.scene.file.WorldDefinition;

public class Scene implements Freeable, DataHolder {
    /**
     * Read when the no-argument constructor and reload run: true picks FlatSceneUpdater, false
     * picks TreeSceneUpdater.
     */
    public static boolean USE_FLAT_UPDATER = true;

    /**
     * Parents of removed nodes waiting for their cleanRemoved call; removeNode adds each parent
     * once, and the step methods drain the queue before updating.
     */
    Array<SceneNode> cleanRemovedQueue = new Array<>(512);
    /**
     * Nodes SceneCulling currently treats as active. It is only allocated in set(SceneFile,
     * boolean), so fixedStep and reload need that call first.
     */
    Array<SceneNode> activeList;
    private float[] matrix = new float[16];
    private float fixedStepScale = 1.0f;
    private float stepScale = 1.0f;
    /**
     * isLocked is true while the updater or fixed step walks the tree, and it is passed to culling
     * as the defer flag so activation changes are queued rather than applied mid-iteration.
     * isReady turns true only when initialization finishes.
     */
    boolean isLocked = false, isReady = false;
    private Object data;
    /**
     * Callbacks that variableStep runs just before and just after render.draw; both lists are
     * created on first add.
     */
    private Array<Runnable> backRender;
    private Array<Runnable> frontRender;

    /**
     * Scene textures indexed by render index, with capacity SceneAssets.MAX_TEXTURES_PER_SCENE,
     * kept alongside the copies bound into the render.
     */
    Array<Texture> textures;
    private Array<OnSceneResetListener> onSceneReset;
    private Array<OnScreenSizeChangeListener> onScreenSizeChange;
    /*package*/ SceneFile sceneFile;

    SceneMainClass mainClass;
    WorldDefinition worldDef;
    private SceneScreen gameScreen;
    SceneNode root;
    SceneUpdater update;
    SceneRender render;
    SceneCulling culling;
    SceneWorld world;
    SceneInitializer initializer;

    public Scene() {
        this(USE_FLAT_UPDATER);
    }

    /**
     * Listener lists live outside set() so they survive its re-run; reload empties them explicitly
     * instead.
     */
    public Scene(boolean useFlat) {
        onSceneReset = new Array<>(128);
        onScreenSizeChange = new Array<>(24);

        set(useFlat);
    }

    /**
     * Builds the scene and installs a high-precision DirectSceneRender of the given quad and
     * texture capacity at once, instead of waiting for set(SceneFile, boolean).
     */
    public Scene(int maxQuads, int maxTex, boolean pixelPerfect, boolean useFlat) {
        this(useFlat);

        setRender(new DirectSceneRender(maxQuads, maxTex, pixelPerfect, true, ShaderProgram.PrecisionFormat.HIGHP));
    }

    /**
     * Rebuilds root, initializer, updater, culling and texture list from scratch; reload calls it
     * again, so every reference held to the old root or updater goes stale.
     */
    private void set(boolean useFlat) {
        root = createNode();
        root.setName("Scene");
        root.setUUID();

        root.setKeepAfterInit(true);

        initializer = new SceneInitializer();

        update = useFlat ? new FlatSceneUpdater(this) : new TreeSceneUpdater(this);
        culling = new SceneCulling(this);
        textures = new Array<>(SceneAssets.MAX_TEXTURES_PER_SCENE);
    }

    public final SceneAssets assets() {
        return sceneFile.assets();
    }

    /**
     * The updater keeps its own render reference, so this must be called again whenever update is
     * replaced, as set(SceneFile, boolean) and reload do.
     */
    void setRender(SceneRender render) {
        this.render = render;
        update.setRender(render);
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    public void setMainClass(SceneMainClass mainClass) {
        this.mainClass = mainClass;
    }

    void setScreen(SceneScreen screen) {
        this.gameScreen = screen;
    }

    void addOnSceneResetListener(OnSceneResetListener component) {
        onSceneReset.add(component);
    }

    void addOnScreenSizeChangeListener(OnScreenSizeChangeListener component) {
        onScreenSizeChange.add(component);
    }

    void removeOnSceneResetListener(OnSceneResetListener component) {
        onSceneReset.remove(component);
    }

    void removeOnScreenSizeChangeListener(OnScreenSizeChangeListener component) {
        onScreenSizeChange.remove(component);
    }

    /*package*/ final void addNode(SceneNode node) {
        initializer.add(node);
    }

    /*package*/ final void componentCreated(SceneNodeComponent component, boolean isRestored) {
        // Set scene component (if this is a scene)
        if (!isRestored && component instanceof SceneMainClass) {
            setMainClass((SceneMainClass) component);
        }

        // Register callback to receive scene reset events
        if (component instanceof OnSceneResetListener) {
            addOnSceneResetListener((OnSceneResetListener) component);
        }

        // Register callback to receive resize events
        if (component instanceof OnScreenSizeChangeListener) {
            addOnScreenSizeChangeListener((OnScreenSizeChangeListener) component);
        }
    }

    /**
     * The isLocked flag decides whether culling applies the change now or queues it for the next
     * culling.update.
     */
    final void activateNode(SceneNode node) {
        culling.activateNode(node, isLocked);
    }

    final void deactivateNode(SceneNode node) {
        culling.deactivateNode(node, isLocked);
    }

    /**
     * The try sits outside the loop, so an exception from one listener is logged and the remaining
     * listeners are skipped. Null entries are ignored.
     */
    private void fireOnSceneReset() {
        try {
            for (int i = 0, s = onSceneReset.size; i < s; i++) {
                OnSceneResetListener listener = onSceneReset.get(i);
                if (listener != null) {
                    listener.onSceneReset();
                }
            }
        } catch (Exception e) {
            Logger.trace(e);
        }
    }

    private void fireOnScreenSizeChange(int width, int height) {
        for (int i = 0, s = onScreenSizeChange.size; i < s; i++) {
            OnScreenSizeChangeListener listener = onScreenSizeChange.get(i);

            // A listener that is a SceneNodeComponent is only called once its _ready flag is set;
            // any other listener is always called. Exceptions here are not caught.
            if ((!(listener instanceof SceneNodeComponent)) || (((SceneNodeComponent) listener)._ready)) {
                listener.onScreenSizeChange(width, height);
            }
        }
    }

    /**
     * A node without a parent, such as the root, is left alone. The node is detached and its
     * parent queued once for cleanRemoved; each child then goes through removeNode too, which
     * detaches it from this node and queues this node.
     */
    public final void removeNode(SceneNode node) {
        SceneNode parent = node.parent();

        if (parent == null) {
            return;
        }

        parent.remove(node, true);

        if (!cleanRemovedQueue.contains(parent)) {
            cleanRemovedQueue.add(parent);
        }

        if (node.children != null) {
            for (int i = 0, s = node.children.size; i < s; i++) {
                removeNode(node.children.get(i));
            }
        }
    }

    SceneNode createNode() {
        return new SceneNode(this);
    }

    /**
     * No duplicate check: adding the same action twice makes it run twice per frame.
     */
    public void addBeforeRender(Runnable action) {
        if (backRender == null) {
            backRender = new Array<>(2);
        }

        backRender.add(action);
    }

    public void addAfterRender(Runnable action) {
        if (frontRender == null) {
            frontRender = new Array<>(2);
        }

        frontRender.add(action);
    }

    public void removeBeforeRender(Runnable action) {
        if (backRender == null) {
            return;
        }

        // remove is only reached when the action is present; removeAfterRender calls remove
        // directly.
        if (backRender.indexOf(action) >= 0) {
            backRender.remove(action);
        }
    }

    public void removeAfterRender(Runnable action) {
        if (frontRender == null) {
            return;
        }

        frontRender.remove(action);
    }

    /**
     * The new node is attached under the given root before the file is read, so on a read or parse
     * failure the error is logged and an empty, still attached node is returned. The pixel ratio
     * comes from the scene's own world definition, or 1 without one.
     */
    public SceneNode importScene(String scnPath, GameAssets assets, SceneNode root) {
        SceneFile sFile = new SceneFile(scnPath, assets);
        SceneNode node = root.add(createNode());
        DataFile file;

        try {
            file = sFile.readFrom(assets.files(), assets.scenesPath());
        } catch (Exception e) {
            Logger.trace(e);
            return node;
        }

        SceneTreeDefinition treeDef;
        float pixelRatio = worldDef != null ? worldDef.pixelRatio() : 1.0f;

        // Try-with-resources closes the file whether parsing succeeds or throws.
        try (DataFile closable = file) {

            // Only the tree definition is read from the imported file; its scene data section is
            // skipped.
            SceneFileUtils.skipSceneData(sFile, closable);
            treeDef = sFile.sceneTreeDefinition();
            closable.read(treeDef);

            node.set(sFile.assets(), treeDef.root, pixelRatio);
            // Bodies are only created when this scene already has a physics world; otherwise body
            // definitions are not turned into bodies here.
            if (world != null) {
                createNodeBody(node, pixelRatio);
            }

            node.onInit();
        } catch (Exception e) {
            Logger.trace(e);
        }

        return node;
    }

    /**
     * Depth-first walk that asks the world for a body only for nodes with a bodyDef. pixelRatio is
     * forwarded unchanged; culling passes -1 here.
     */
    void createNodeBody(SceneNode node, float pixelRatio) {
        // Create bodies for this node and all of its children
        if (node.bodyDef != null) {
            world.createNodeBody(node, pixelRatio);
        }

        if (!node.hasChildren()) {
            return;
        }

        for (int i = 0, s = node.children.size; i < s; i++) {
            createNodeBody(node.children.get(i), pixelRatio);
        }
    }

    /**
     * Unchecked cast: a caller that asks for the wrong type gets a ClassCastException where the
     * value is used, not here.
     */
    @Override
    public final <T> T getData() {
        return (T) data;
    }

    public final <T extends SceneMainClass> T getMainClass() {
        return (T) mainClass;
    }

    public final float[] matrix() {
        return matrix;
    }

    public final float fixedStepScale() {
        return fixedStepScale;
    }

    public final float variableStepScale() {
        return this.stepScale;
    }

    public final SceneScreen screen() {
        return gameScreen;
    }

    public final SceneRender render() {
        return render;
    }

    public final SceneWorld world() {
        return world;
    }

    public final WorldDefinition worldDef() {
        return worldDef;
    }

    public final Array<Texture> textures() {
        return textures;
    }

    public SceneNode root() {
        return root;
    }

    public final boolean isReady() {
        return isReady;
    }

    /**
     * Counts the root plus every descendant. For example, a root with two children, one of which
     * has three children, gives 1 + (2 + 3) = 6.
     */
    public final int nodesCount() {
        int count = 1;

        if (root != null && root.hasChildren()) {
            count += childCount(root);
        }

        return count;
    }

    /**
     * Requires node.children to be non-null. Direct children are counted first, then the
     * descendants of any child that has a children list.
     */
    private int childCount(SceneNode node) {
        int count = node.children.size;

        for (int i = 0, s = node.children.size; i < s; i++) {
            SceneNode n = node.children.get(i);

            if (n.children != null) {
                count += childCount(n);
            }
        }

        return count;
    }

    final void setGlobalTransform(SceneNode node) {
        // Assumes node.parent is non-null, so it cannot be used on the root.
        update.preciseTransform(node, node.parent.global, node.local, node.global);
    }

    /**
     * Does nothing once the root is disabled, for example after free. OGL.reset runs before the
     * texture is stored and bound to the render at the given index.
     */
    public void setTexture(Texture texture, int textureUnit, int index) {
        if (root.isDisabled) {
            return;
        }

        OGL.reset();
        textures.set(index, texture);

        render.setTexture(texture, textureUnit, index);
    }

    public void setTextures(Array<TextureDefinition> textureDefinitions, int textureUnit) {
        if (root.isDisabled) {
            return;
        }

        OGL.reset();

        TextureDefinition definition;

        for (int i = 0, s = textureDefinitions.size; i < s; i++) {
            definition = textureDefinitions.get(i);
            textures.set(definition.renderIndex, definition.texture);

            // A null texture is still stored in the scene list, clearing that slot, but it is
            // never sent to the render.
            if (definition.texture != null) {
                render.setTexture(definition.texture, textureUnit, definition.renderIndex);
            }
        }
    }

    /**
     * Only updates the scene's texture list: no render binding and no disabled-root check.
     */
    public void setTextures(Array<TextureDefinition> textureDefinitions) {
        TextureDefinition definition;

        for (int i = 0, s = textureDefinitions.size; i < s; i++) {
            definition = textureDefinitions.get(i);
            textures.set(definition.renderIndex, definition.texture);
        }
    }

    /**
     * The fixed scale is passed to world.step. The variable scale multiplies each frame delta; for
     * example, 0.016 with scale 0.5 becomes 0.008.
     */
    public final void setFixedStepScale(float scale) {
        this.fixedStepScale = scale;
    }

    public final void setVariableStepScale(float scale) {
        this.stepScale = scale;
    }

    /**
     * A lighter frame than variableStep: it keeps driving a working initializer, then skips
     * culling, locking, step scaling and the before and after callbacks, and draws with the
     * caller's matrix instead of the scene's.
     */
    public final void variableStepOnly(float[] matrix, float delta, double interpolation) {
        if (initializer.isWorking()) {
            initializer.update();
        }

        if (root.isDisabled) {
            return;
        }

        // Clean-up removed children
        if (cleanRemovedQueue.size > 0) {
            for (int i = 0, s = cleanRemovedQueue.size; i < s; i++) {
                SceneNode node = cleanRemovedQueue.get(i);

                node.cleanRemoved();
                // The slot is nulled so the backing array no longer refers to the node.
                cleanRemovedQueue.list[i] = null;
            }

            cleanRemovedQueue.clear();
        }

        update.next(delta, interpolation);
        render.draw(matrix, true, true);
    }

    /**
     * The whole frame is skipped while the initializer is still working or the root is disabled.
     */
    public final void variableStep(float delta, double interpolation) {
        if (initializer.isWorking()) {
            return;
        }

        if (root.isDisabled) {
            return;
        }

        // While locked, activate and deactivate requests are queued and applied by culling.update
        // at the start of the next frame.
        isLocked = true;
        cleanRemoved();
        culling.update();

        delta *= stepScale;

        update.next(delta, interpolation);

        // Unlocked before the render callbacks, so activation changes they make are applied at
        // once.
        isLocked = false;

        if (backRender != null) {
            for (int i = 0, s = backRender.size; i < s; i++) {
                backRender.get(i).run();
            }
        }

        render.draw(matrix, true, true);

        if (frontRender != null) {
            for (int i = 0, s = frontRender.size; i < s; i++) {
                frontRender.get(i).run();
            }
        }

        if (world != null) {
            world.debugDraw();
        }
    }

    /**
     * Does not check whether the root is disabled, and needs activeList from set(SceneFile,
     * boolean).
     */
    public final void fixedStep() {
        if (initializer.isWorking()) {
            return;
        }

        isLocked = true;

        // Store previous body transform for interpolation
        for (int i = 0, s = activeList.size; i < s; i++) {
            SceneNode node = activeList.get(i);

            // Saves the body transform before world.step moves it, so interpolation has both the
            // previous and the new pose.
            if (node.shouldInterpolate) {
                node.prevTransform.to(node.body.transform);
            }

            if (node.component != null) {
                node.component.fixedStep();
            }
        }

        isLocked = false;

        // The world steps after every active component's fixedStep and outside the lock.
        if (world != null) {
            world.step(fixedStepScale);
        }
    }

    private void cleanRemoved() {
        if (cleanRemovedQueue.size > 0) {
            for (int i = 0, s = cleanRemovedQueue.size; i < s; i++) {
                SceneNode node = cleanRemovedQueue.get(i);

                node.cleanRemoved();
                cleanRemovedQueue.list[i] = null;
            }

            cleanRemovedQueue.clear();
        }
    }

    /**
     * A new world is created only when a world definition exists, replacing any previous
     * reference. Bodies for the whole tree are built before the initializer runs. A positive
     * timeout spreads initialization over slices; zero or less does it at once. With no root, a
     * stack trace is printed and the callback never runs.
     */
    void init(Runnable readyCallback, int initTimeout) {
        isReady = false;
        world = worldDef != null ? new SceneWorld(this) : null;

        if (world != null) {
            createNodeBody(root, worldDef.pixelRatio);
        }

        if (root != null) {
            initializer.reset();

            if (initTimeout > 0) {
                initInParts(readyCallback, initTimeout);
            } else {
                initAtOnce(readyCallback);
            }
        } else {
            (new RuntimeException("Trying to initialize an already freed scene.")).printStackTrace();
        }
    }

    /**
     * Queues a task on the blocking channel. Each run advances the initializer for one slice
     * bounded by the timeout. Once the initializer stops working the task calls finish, and
     * onFinished flushes removals, marks the scene ready and runs the callback.
     */
    private void initInParts(final Runnable readyCallback, int initTimeout) {
        initializer.setUpdateTimeout(initTimeout);

        BlockingChannel.open("sx:i:c").emit("QUEUE", new Task(false, true) {
            @Override
            public void run() {
                if (initializer.isWorking()) {
                    initializer.update();
                } else {
                    finish();
                }
            }

            @Override
            public void onFinished() {
                cleanRemoved();
                // The removal queue starts with capacity 512 and is shrunk after the first flush.
                cleanRemovedQueue.shrink();

                isReady = true;

                if (readyCallback != null) {
                    readyCallback.run();
                }

                screen().game().loop().now();
            }
        });
    }

    private void initAtOnce(final Runnable readyCallback) {
        // Runs all initialization synchronously, then finishes the same way the sliced path's
        // onFinished does.
        initializer.initAtOnce();

        cleanRemoved();
        cleanRemovedQueue.shrink();

        isReady = true;

        if (readyCallback != null) {
            readyCallback.run();
        }

        screen().game().loop().now();
    }

    public final void resize(int width, int height) {
        fireOnScreenSizeChange(width, height);
    }

    public void resume() {
        gameScreen.game().loop().now();
    }

    public void pause() {
        // Override
    }

    /**
     * Ignored until init has finished. Pending culling changes and the world are updated first;
     * reset listeners fire only while the root is enabled, and pending input is cancelled.
     */
    public void reset() {
        if (!isReady) {
            return;
        }

        culling.update();

        if (world != null) {
            world.update();
        }

        if (root.isEnabled()) {
            fireOnSceneReset();
        }

        gameScreen.game().input().cancel();
        gameScreen.game().loop().now();
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Rebuilds from the settings and assets of the bound scene file: the world and root are freed,
     * the data and every queue and listener list emptied, and set() re-run. The existing render is
     * kept and its textures rebound. The main class survives and is re-registered, and init runs
     * in slices with a timeout of 16.
     */
    public void reload(Runnable callback) {
        SceneSettings settings = sceneFile.settings();
        SceneAssets sAssets = sceneFile.assets();

        // Free physics world
        if (world != null) {
            world.free();
            world = null;
        }

        // Free root
        root.unsafeFree(false);

        isLocked = false;
        data = null;

        float pixelRatio = 1;

        // Without a world definition the ratio stays 1 and worldDef keeps its previous value.
        if (settings.worldDefinition != null) {
            pixelRatio = (worldDef = settings.worldDefinition).pixelRatio;
        }

        if (backRender != null) {
            backRender.empty();
        }

        if (frontRender != null) {
            frontRender.empty();
        }

        cleanRemovedQueue.empty();
        // activeList is emptied, not reallocated, so it must already exist from set(SceneFile,
        // boolean).
        activeList.empty();
        onSceneReset.empty();
        onScreenSizeChange.empty();

        // Prepare
        set(USE_FLAT_UPDATER);

        // Create root
        root.set(sAssets, sceneFile.sceneTreeDefinition().root, pixelRatio);
        activeList.shrink();

        if (sAssets.hasTextures()) {
            Array<TextureDefinition> textures = sAssets.texturesList;

            for (int i = 0, s = textures.size; i < s; i++) {
                TextureDefinition definition = textures.get(i);

                this.textures.set(definition.renderIndex, definition.texture);
                render.setTexture(definition.texture, SceneAssets.TEXTURE_UNIT_INDEX, definition.renderIndex);
            }
        }

        // Bind render to the new updater
        setRender(render);

        // The listener lists were emptied above, so the surviving main class is added back by hand
        // before its reload hooks run.
        if (mainClass != null) {
            if (mainClass instanceof OnSceneResetListener) {
                onSceneReset.add((OnSceneResetListener) mainClass);
            }

            if (mainClass instanceof OnScreenSizeChangeListener) {
                onScreenSizeChange.add((OnScreenSizeChangeListener) mainClass);
            }

            mainClass.onSceneReloadInit();
        }

        init(() -> {
            if (callback != null) {
                callback.run();
            }

            if (mainClass != null) {
                mainClass.onSceneReloadReady();
            }

        }, 16);
    }

    @Override
    public void free() {
        // The root is marked disabled before it is freed, so later variableStep and setTexture
        // calls return early.
        if (root.isEnabled()) {
            root.isDisabled = true;
            root.unsafeFree(true);
        }

        if (render != null) {
            render.free();
        }

        if (world != null) {
            world.free();
        }

        update = null;
        render = null;
        matrix = null;
        world = null;
        textures = null;

        initializer.free();

        onSceneReset = null;
        onScreenSizeChange = null;
        activeList = null;
    }

    /**
     * Must run before init, fixedStep or reload, since it allocates activeList and installs the
     * render.
     */
    public void set(SceneFile sFile, boolean hasTextures) {
        this.sceneFile = sFile;

        SceneSettings settings = sceneFile.settings();
        SceneAssets sAssets = sceneFile.assets();

        // Small trees override the constructor's choice: 200 nodes gets a TreeSceneUpdater, while
        // 300 keeps whichever updater the constructor picked.
        if (sFile.sceneTreeDefinition().nodesCount <= 256) {
            update = new TreeSceneUpdater(this);
        }

        float pixelRatio = 1;

        if (settings.worldDefinition != null) {
            pixelRatio = (worldDef = settings.worldDefinition).pixelRatio;
        }

        SceneTreeDefinition treeDefinition = sFile.sceneTreeDefinition();

        // Create root
        activeList = new Array<>(treeDefinition.nodesCount);

        root.set(sAssets, treeDefinition.root, pixelRatio);

        // mainClass may have been assigned by componentCreated while root.set built the nodes; the
        // component definition on its node is then cleared.
        if (mainClass != null) {
            ((SceneNodeComponent) mainClass).node().definition.componentDefinition = null;
        }

        // Resize node list
        activeList.shrink();

        // A real render is only built when both the quad and texture counts are non-zero;
        // otherwise an EmptySceneRender is installed.
        if (settings.rendering.renderTextures != 0 && settings.rendering.renderQuads != 0) {
            OGL.reset();

            Rendering rSettings = settings.rendering;
            System.gc();

            SceneRender render = new DirectSceneRender(rSettings.renderQuads, rSettings.renderTextures, true, true,
                    ShaderProgram.PrecisionFormat.HIGHP);

            // Textures are stored and bound only when the caller says the assets carry them.
            if (hasTextures) {
                Array<TextureDefinition> textures = sAssets.texturesList;

                for (int i = 0, s = textures.size; i < s; i++) {
                    TextureDefinition definition = textures.get(i);

                    this.textures.set(definition.renderIndex, definition.texture);
                    render.setTexture(definition.texture, SceneAssets.TEXTURE_UNIT_INDEX, definition.renderIndex);
                }
            }

            // Called last so the updater, possibly replaced above, gets the new render.
            setRender(render);
        } else {
            setRender(new EmptySceneRender());
        }
    }
}
