/*
 * Stands in for a SceneRender that draws nothing: every mutator and draw overload is empty, and
 * the queries report no color, a null shader, and zero size, texture count and capacity. A scene
 * can therefore run its update loop without producing draw output.
 */
package io.syremex.xy.scene;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.textures.Texture;

public class EmptySceneRender implements SceneRender {

	@Override public boolean hasColor() { return false; }

	@Override public void addNode(SceneNode sceneNode) { }

	@Override public void clear() { }

	@Override public void resize(int newSize) { }

	@Override public void set() { }

	@Override public void sort() { }

	@Override public void projection(float[] matrix) { }

	@Override public void draw() { }

	@Override public void draw(boolean check, boolean force) { }

	@Override public void draw(boolean check, boolean force, int offset) { }

	@Override public void draw(float[] matrix) { }

	@Override public void draw(float[] matrix, boolean check, boolean force) { }

	@Override public void draw(float[] matrix, boolean check, boolean force, int offset) { }

	@Override public void free() { }

	@Override public void setShader(ShaderProgram shader) { }

	/**
	 * Callers that use the shader must handle this null return.
	 */
	@Override public ShaderProgram shader() { return null; }

	/**
	 * Always zero, because addNode stores nothing.
	 */
	@Override public int size() { return 0; }

	@Override public void setTexture(Texture texture, int index) { }

	@Override public void setTexture(Texture texture, int index, int specialIndex) { }

	@Override public void setTextureIndex(int index) { }

	@Override public int maxTextures() { return 0; }

	@Override public void empty() { }

	@Override public void emptyBuffer() { }

	@Override public int capacity() { return 0; }

}
