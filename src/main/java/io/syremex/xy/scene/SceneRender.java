/*
 * Contract for a renderer that takes scene nodes, sorts them and draws them with a shader,
 * textures and an optional matrix; it is Freeable and must be freed when replaced.
 */
package io.syremex.xy.scene;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.textures.Texture;
import io.syremex.lang.interfaces.Freeable;

public interface SceneRender extends Freeable {

	/**
	 * Read before free() so that a replacement render can be built with the same size.
	 */
	int capacity();
	boolean hasColor();
	int size();
	int maxTextures();

	void addNode(SceneNode node);
	void sort();

	void draw();
	void draw(boolean depth, boolean index);
	void draw(boolean autoInsertDepth, boolean autoIndex, int offset);

	void draw(float[] mvp);
	void draw(float[] mvp, boolean depth, boolean index);
	void draw(float[] mvp, boolean depth, boolean index, int count);

	void empty();
	void emptyBuffer();
	void clear();
	void set();

	void setShader(ShaderProgram shader);
	void projection(float[] matrix);

	void resize(int capacity);

	void setTextureIndex(int textureIndex);
	void setTexture(Texture texture, int unit);
	void setTexture(Texture texture, int unit, int textureIndex);

	ShaderProgram shader();
}
