/*
 * Runs a scene as a game screen: it builds the scene from a SceneFile, gives it its own GL
 * context, channel and task queue, and forwards lifecycle, step, resize and pointer calls to it.
 * Overlays are registered here and, when their textures fit, moved onto this screen's GL context
 * with a new render that shares its shader and textures. free releases the scene, the overlays'
 * assets and the context if it is still owned.
 */
package io.syremex.xy.scene;

import io.syremex.app.pointer.Pointer;
import io.syremex.collections.Array;
import io.syremex.events.BlockingChannel;
import io.syremex.game.core.FixedStep;
import io.syremex.game.core.VariableStep;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.tasks.Task;
import io.syremex.tasks.TaskQueue;
import io.syremex.util.ArrayUtils;
import io.syremex.xy.GameInstance;
import io.syremex.xy.GameScreen;
import io.syremex.xy.scene.file.Loop;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneAssetsUtils;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.SceneSettings;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.utils.UUID;

public class SceneScreen extends GameScreen {

	/**
	 * Advanced once per variableStep, after the scene step; cancelled by softReload and free.
	 */
	private TaskQueue queue;

	public SceneFile sceneFile;
	private Scene scene;
	private BlockingChannel channel;
	/**
	 * Taken from the constructor's UUID; it is the only identity used by hashCode and equals.
	 */
	private int hashCode;

	/**
	 * Lazily created registry of overlays, searched by findOverlayByName and walked by free.
	 */
	private Array<SceneScreen> overlayScreens;

	private int glContext;
	/**
	 * Cleared when a parent moves this screen onto its own context, so free leaves that shared
	 * context alone.
	 */
	private boolean ownsGlContext = true;

	public SceneScreen(SceneFile sceneFile) {
		this.sceneFile = sceneFile;
		scene = sceneFile.scene();
		scene.setScreen(this);

		UUID uuid = new UUID();
		hashCode = uuid.hashCode();
		channel = BlockingChannel.open(uuid.toString());

		glContext = OGL.createAndSet();
		queue = new TaskQueue(8);
	}

	@Override
	public final SceneScreen overlay() {
		return (SceneScreen) super.overlay();
	}

	public final Scene scene() {
		return scene;
	}

	public final BlockingChannel channel() {
		return channel;
	}

	public final String sceneName() {
		return sceneFile.fileName();
	}

	public final SceneAssets assets() {
		return sceneFile.assets();
	}

	public void queue(Task task) {
		queue.add(task);
	}

	public void queue(final Runnable runnable) {
		queue(new Task(true, true) {
			@Override
			public void run() {
				runnable.run();
			}
		});
	}

	public void queue(final Runnable runnable, final int timeoutInMs) {
		queue(new Task(false, true) {
			private long start = System.currentTimeMillis();
			@Override
			public void run() {
				// start is set when the task is queued; with timeoutInMs 500, a poll at 480 ms
				// does nothing and one at 510 ms runs the runnable and finishes the task.
				if(System.currentTimeMillis() - start >= timeoutInMs) {
					runnable.run();
					finish();
				}
			}
		});
	}

	/**
	 * Reads the overlay's capacity and this render's texture limit first, because the overlay's
	 * render is freed under its own context before that context is removed.
	 */
	private void updateScreenContext(SceneScreen screen) {
		int renderCapacity = screen.scene.render.capacity();
		int maxTextures = scene.render.maxTextures();

		updateSceneNodeSpriteTextureIndex(screen.sceneFile, screen.scene.root());

		OGL.setAndRestore(screen.glContext);
		screen.scene.render.free();

		OGL.remove(screen.glContext);
		screen.glContext = glContext;
		screen.ownsGlContext = false;
		OGL.setAndRestore(glContext);
		OGL.reset();

		// The new render shares this screen's shader and is handed to the overlay's updater, which
		// would otherwise still hold the freed render.
		screen.scene.render = new DirectSceneRender(renderCapacity,
		maxTextures, true, false, ShaderProgram.PrecisionFormat.HIGHP);
		screen.scene.render.setShader(scene.render.shader());
		screen.scene.update.setRender(screen.scene.render);
		screen.scene.setTextures(sceneFile.assets().texturesList);
	}

	/**
	 * Walks the tree depth first and gives each animated sprite its texture's render index in this
	 * screen's assets; the parameter is the overlay's file, while this.sceneFile holds the target
	 * assets.
	 */
	private void updateSceneNodeSpriteTextureIndex(SceneFile sceneFile, SceneNode node) {
		if(node == null) return;

		if(node.hasSprite() && node.sprite().animator() != null) {
			Sprites sprites = node.sprite().animator().animation();
			if(sprites != null) {
				String textureName = sprites.getDefinition().textureName;
				int renderIndex;
				SceneAssets assets = this.sceneFile.assets();
				TextureDefinition assetsTextureDefinition = assets.textures.get(textureName);
				if(assetsTextureDefinition == null) renderIndex = -1;
				else renderIndex = assetsTextureDefinition.renderIndex;
				// An unknown texture takes a free slot, with its definition copied from the
				// overlay's assets and textures rebound; with no free slot the sprite falls back
				// to index 0.
				if(renderIndex == -1) {
					renderIndex = SceneAssetsUtils.getFreeTextureIndex(assets);
					if(renderIndex == -1) renderIndex = 0;
					else {
						assets.texturesNames.safeSet(renderIndex, textureName);
						assetsTextureDefinition = sceneFile.assets().textures.get(textureName);
						assets.textures.put(textureName, assetsTextureDefinition);
						assets.texturesList.add(assetsTextureDefinition);
						scene.setTextures(assets.texturesList, SceneAssets.TEXTURE_UNIT_INDEX);
					}
				}
				node.sprite().setTextureIndex(renderIndex);
			}
		}

		if(node.hasChildren()) {
			for(SceneNode n : node.children()) {
				updateSceneNodeSpriteTextureIndex(sceneFile, n);
			}
		}
	}

	/**
	 * Merges only when the difference count is zero or fits the free slots; with 3 differences and
	 * 2 free slots, the overlay keeps its own context.
	 */
	private void changeTexturesIndexes(SceneScreen screen) {
		int diff = SceneAssetsUtils.getTexturesDifferences(sceneFile.assets(), screen.sceneFile.assets().texturesNames);
		if(diff == 0) updateScreenContext(screen);
		else if(diff > 0) {
			int free = SceneAssetsUtils.getFreeTextureSlots(sceneFile.assets());
			if(free >= diff) updateScreenContext(screen);
		}
	}

	public final void setOverlay(SceneScreen screen) {
		setOverlay(screen, true, true, true);
	}
	
	public final void setOverlay(SceneScreen screen, boolean freePrevious, boolean initialize, boolean forceTextureAdjusting) {
		setOverlay(screen, freePrevious, initialize, forceTextureAdjusting, null);
	}
	
	public final void setOverlay(SceneScreen screen, boolean freePrevious, boolean initialize, boolean forceTextureAdjusting, Runnable onInitialized) {
		setOverlay(screen, freePrevious, true, initialize, forceTextureAdjusting, onInitialized);
	}

	public final void setOverlay(SceneScreen screen, boolean freePrevious, boolean resetScene,
	boolean initialize, boolean forceTextureAdjusting) {
		setOverlay(screen, freePrevious, resetScene, initialize, forceTextureAdjusting, null);
	}

	public final void setOverlay(SceneScreen screen, boolean freePrevious, boolean resetScene,
	boolean initialize, boolean forceTextureAdjusting, Runnable onInitialized) {
		if(screen == null) {
			/* In this case, when freePrevious is false, then setting overlay
			 * to null here will have no effect. User should use his own
			 * method to manage memory assigned to each scene overlays or
			 * use 'setOverlay(screen, true, ...' to free them automatically.
			 */
			if(freePrevious) {
				if(overlay() != null) {
					overlay().free();
					if(overlayScreens != null) {
						overlayScreens.remove(overlay());
					}
				}
			}
		}
		else {
			// Each screen is registered once, matched by equals, before the superclass attaches
			// it.
			if(overlayScreens == null) overlayScreens =
					new Array<SceneScreen>(1);
			if(!overlayScreens.contains(screen)) overlayScreens.add(screen);
			
			setOverlay(screen, freePrevious, initialize, onInitialized);

			if(resetScene) screen.scene().reset();
			if(scene != null && forceTextureAdjusting) changeTexturesIndexes(screen);
		}
	}
	
	/**
	 * Registers and attaches without a reset, then always tries the context merge when a scene
	 * exists.
	 */
	public final void initOverlay(SceneScreen screen) {
		if(screen == null) return;
		if(overlayScreens == null) overlayScreens =
				new Array<SceneScreen>(1);
		if(!overlayScreens.contains(screen)) overlayScreens.add(screen);
		
		initOverlay(screen, null);
		if(scene != null) changeTexturesIndexes(screen);
	}

	public final Task softReload() { return softReload(null); }

	/**
	 * Only builds the task; the caller must run it or queue it.
	 */
	public final Task softReload(final Runnable onReload) {
		return new Task(true, false) {
			@Override
			public void run() {
				if(overlay() != null) {
					// Detaches the overlay without freeing it, then drops pending tasks,
					// listeners, game state and input.
					setOverlay(null, false, false, false);
				}
				queue.cancel();
				channel.removeListeners();
				removeListeners();
				game().empty();
				game().input().cancel();
				try {
					scene.reload(onReload);
				// Rebinding is skipped if reload throws; the exception is logged.
				resetTexturesIN();
				} catch(Exception e) { Logger.trace(e); }
				System.gc();
			}
		};
	}

	@Override
	public final void reset() {
		if(scene != null) scene.reset();
	}

	@Override
	public final void init(Runnable onInitialized, int loadingDelay) {
		// An overlay rebinds textures only when setAndRestore returns true; the base screen
		// rebinds whenever its assets have textures.
		boolean overlay = isOverlay();
		boolean setTextures = assets().hasTextures();
		
		if(overlay) setTextures = OGL.setAndRestore(glContext);
		else {
			OGL.set(glContext);
			OGL.restore();
		}

		if(setTextures) resetTextures();

		GameInstance game = game();
		OGL.config2D(game.canvas().buffer(), true, false); 
		// Only the base screen applies the clear colour, loop and seed settings.
		if(!overlay) setGameConfig(game);

		scene.init(() -> {
			if(onInitialized != null) onInitialized.run();
			System.gc(); }, loadingDelay);
	}

	@Override
	public final void resize(int w, int h) {
		if(scene == null) return;

		boolean overlay = isOverlay();
		boolean setTextures = assets().hasTextures();

		if(overlay) {
			// An overlay that shares the current screen's context skips rebinding.
			setTextures = (glContext !=
				((SceneScreen)game().currentScreen()).glContext)
				&& OGL.setAndRestore(glContext);
		}
		else if(OGL.set(glContext)) OGL.restore();
		
		OGL.glViewport(w, h);
		if(setTextures) resetTextures();
		
		scene.resize(w, h);
	}

	@Override
	public final void variableStep(float delta, double alpha) {
		if(scene == null) return;

		// Textures are rebound before the scene step, and queued tasks advance after it.
		resetTexturesIN();
		scene.variableStep(delta, alpha);
		queue.next();
	}

	private void setGameConfig(GameInstance game) {
		SceneSettings conf = sceneFile.settings();
		OGL.glClearColor(conf.rendering.clearColor);
		// A fixed loop uses both fps and ups; any other loop type gets a variable loop with fps
		// only.
		if(conf.loop.type == Loop.FIXED_TIME_STEP)
			game.setLoop(new FixedStep(game, conf.loop.fps, conf.loop.ups));
		else { game.setLoop(new VariableStep(game, conf.loop.fps)); }
		game.setClearColorBuffer(conf.rendering.clearColorBuffer);

		// A seed of 0 leaves seeding unchanged.
		if(conf.randomSeed != 0) MathUtils.setRandomSeed(conf.randomSeed);
	}

	private void resetTexturesIN() {
		if(!OGL.setAndRestore(glContext)) return;
		resetTextures();
	}

	private void resetTextures() {
		Array<TextureDefinition> texturesList = sceneFile.assets().texturesList;
		if(texturesList != null) sceneFile.scene.setTextures(texturesList, SceneAssets.TEXTURE_UNIT_INDEX);
	}

	@Override public final void fixedStep() { if(scene != null) scene.fixedStep(); }
	@Override public final void paused() { if(scene != null) scene.pause(); }
	@Override public final void resumed() { if(scene != null) scene.resume(); }
	@Override public final boolean onBackPressed() { return scene != null ? scene.onBackPressed() : false; }

	@Override
	public final void adjustPointer(Pointer pointer) {
		if(scene == null) return;
		float[] mvp = scene.matrix();
		// Without a scene matrix the pointer stays as it was.
		if(mvp == null) return;
		OGL.unproject(pointer, OGL.getViewport(), mvp);
	}

	@Override
	public void free() {
		// scene is set to null after a successful free, so a repeat call returns here.
		if(scene == null) return;
		
		OGL.setAndRestore(glContext);

		GameInstance gameInstance = game();
		if(gameInstance != null && gameInstance.assets() != null)
			gameInstance.assets().deleteScene(sceneFile);

		try {
			scene.free();
			queue.cancel();
			scene = null;
		} catch (Exception e) { Logger.trace(e); }

		if(overlayScreens != null) {
			for(SceneScreen os : overlayScreens) {
				// Each overlay's context is made current before its assets are deleted; its
				// channel closes only when game assets exist.
				OGL.setAndRestore(os.glContext);
				if(gameInstance != null && gameInstance.assets() != null) {
					gameInstance.assets().deleteScene(os.sceneFile);
					os.channel.close();
				}
			}
		}
		
		channel.close();
		super.free();
		// Removed last and only if owned, since an adopted overlay shares its parent's context.
		if(ownsGlContext) OGL.remove(glContext);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		// Two screens are equal when their UUID-based hashes match.
		if(!(o instanceof SceneScreen)) return false;
		else return hashCode == o.hashCode();
	}
	
	public SceneScreen findOverlayByName(String sceneFileName) {
		if(ArrayUtils.isNullOrEmpty(overlayScreens)) return null;
		// Names are lowered and the argument is not, so only a lower-case sceneFileName can match.
		for(SceneScreen os : overlayScreens)
			if(sceneFileName.equals(os.sceneName().toLowerCase())) return os;
		return null;
	}
}
