package io.syremex.xy.scene;

import io.syremex.files.DataFile;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.file.Rendering;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.SceneTreeDefinition;
import io.syremex.xy.scene.file.WorldDefinition;

import java.io.IOException;

public class EditorScene extends Scene implements DataFile.Entity {

	private boolean loadTextures = true;
	private boolean setRender = true;

	public int renderQuads;
	public int renderTextures;

	public EditorScene() {
		super(false);
	}

	public EditorScene(boolean argSetTextures, boolean argSetRender) {
		super(false);
		loadTextures = argSetTextures;
		setRender = argSetRender;
	}

	public void setWorldDefinition(WorldDefinition argDef) {
		worldDef = argDef;
	}

	@Override
	public SceneNode createNode() {
		return new EditorSceneNode(this);
	}

	@Override
	public EditorSceneNode root() {
		return (EditorSceneNode) root;
	}


	/**
	 * Read version:
	 * <ul>
	 * <li>Scene version (int)
	 * <li>render quads (int)
	 * <li>render textures (int)
	 * <li>EditorSceneNode version (int)
	 * <li>true if definition contains a WorldDefinition (boolean)
	 * <li>WorldDefinition (Only if previous field is true)
	 * <li>root node (EditorSceneNode)
	 * </ul>
	 */
	@Deprecated
	public void read(GameAssets argAssets, DataFile argReader) throws IOException {
		// Scene version and node version are read only to advance the stream; the field order must
		// match the format listed above.
		argReader.readInt();
		renderQuads = argReader.readInt();
		renderTextures = argReader.readInt();
		argReader.readInt();
		if (loadTextures)
			setRender(new DirectSceneRender(renderQuads, renderTextures, true, true, ShaderProgram.PrecisionFormat.HIGHP));
		if (argReader.readBoolean()) setWorldDefinition((WorldDefinition) argReader.read(new WorldDefinition()));
		// The root is read with node format version 1.
		root().read(1, argAssets, argReader);
		root().setComponent();
	}


	@Override
	public int version() {
		return 3;
	}

	/**
	 * Not implemented by the EditorScene, see {@link EditorScene#read(GameAssets, DataFile)}.
	 */
	@Override
	public void read(DataFile argFile) throws IOException {
		//Not implemented
	}

	/**
	 * Not implemented by the EditorScene.
	 */
	@Override
	public void write(DataFile argFile) throws IOException {
		//Not implemented
	}


	@Override
	public void set(SceneFile argScene, boolean argSetRender) {
		sceneFile = argScene;
		// A world definition in the file replaces the current one only when present; otherwise the
		// existing one is kept.
		if (argScene.settings().worldDefinition != null)
			worldDef = argScene.settings().worldDefinition;
		SceneTreeDefinition sceneDef = argScene.sceneTreeDefinition();

		//set the complete definition
		root.set(argScene.assets(), sceneDef.root, 1.0f);



		// When rendering is disabled, the tree is still built but no GL state is touched.
		if (!setRender || !argSetRender) return;


		OGL.reset();
		//setupRender
		Rendering r = argScene.settings().rendering;
		// The quad count is clamped to at least 1 so the render is never created with zero quads.
		int quads = Math.max(1, r.renderQuads);
		int textures = SceneAssets.MAX_TEXTURES_PER_SCENE;


		DirectSceneRender sceneRender = new DirectSceneRender(quads, textures, true, true, ShaderProgram.PrecisionFormat.HIGHP);

		setRender(sceneRender);


		if (argScene.assets().texturesList != null) {
			//we set all textures
			setTextures(argScene.assets().texturesList, SceneAssets.TEXTURE_UNIT_INDEX);
		}

	}


}
