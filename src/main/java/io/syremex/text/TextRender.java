/*
 * Batches glyph quads from a texture atlas into a float vertex buffer and draws them with one
 * GL_TRIANGLES call. Each add writes four vertices of position/UV and color, plus a texture index
 * when more than one texture is allowed. Draw points the shader attributes at that buffer, uploads
 * it and can rewind the counters. MAX_TEXTURES and MIN_ACTIVE_TEXTURE are read at construction, so
 * they must be set before a renderer is created. The compiled default shader is cached statically
 * and shared.
 */
package io.syremex.text;

import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.QuadsMeshRender;
import io.syremex.graphics.textures.Texture;

public class TextRender extends QuadsMeshRender {

	/**
	 * Current vertex color; every vertex written by add copies it, so a color change affects only
	 * quads added afterwards.
	 */
	protected final RGBA rgba = new RGBA(0, 0, 0, 1);

	private static ShaderProgram defaultShader;
	// Increase for support multiple textures passing in a single draw call.
	static int MAX_TEXTURES = 1, MIN_ACTIVE_TEXTURE = 5;
	/**
	 * a_tin stays -1 with a single texture. textures counts filled sampler slots and lastUnit is
	 * the next texture unit to bind, starting at MIN_ACTIVE_TEXTURE.
	 */
	private int a_xyuv, a_rgba, a_tin = -1, textures, lastUnit = MIN_ACTIVE_TEXTURE;
	/**
	 * Captured per instance, so a later setMaxTextures call does not change an existing renderer's
	 * vertex layout.
	 */
	private boolean multiple = MAX_TEXTURES > 1;
	private int[] u_textures = new int[MAX_TEXTURES];
	
	public static void setMaxTextures(int maxNumber) {
		MAX_TEXTURES = maxNumber;
	}

	public static void setMinActiveTexture(int index) {
		MIN_ACTIVE_TEXTURE = index;
	}

	public TextRender(int maxQuads) {
		this(maxQuads, true);
	}
	
	TextRender(int maxQuads, boolean defaultShader) {
		// The second argument matches the 12 or 8 floats each vertex holds here, which are the 48-
		// and 32-byte strides set in draw.
		super(maxQuads, MAX_TEXTURES > 1 ? 12 : 8);

		setShader(defaultShader);

		// Configure same as the global camera
		projection(OGL.projection());
	}

	/**
	 * With usuallyShader true the cached program is reused once it exists; otherwise the sources
	 * are read with the multiple, desktop and gles template values substituted.
	 */
	private void setShader(boolean usuallyShader) {
		if (usuallyShader && defaultShader != null) {
			shader(defaultShader);
			return;
		}

		Map<String, String> map = new Map<String, String>(1);
		map.put("multiple", String.valueOf(multiple));
		map.put("desktop", String.valueOf(OGL.desktop()));
		map.put("gles", String.valueOf(!OGL.desktop()));
		
		TextReader reader = new TextReader(map);

		// With MAX_TEXTURES 4 this selects text_render3.frag; a single texture uses
		// text_render.frag.
		String count = multiple ? String.valueOf(MAX_TEXTURES - 1) : "";

		String vertex = reader.parse("res://shaders/text_render.vert"),
		fragment = reader.parse("res://shaders/text_render" + count + ".frag");

		if (usuallyShader) {
			shader(defaultShader = new ShaderProgram(vertex, fragment));
		} else {
			shader(new ShaderProgram(vertex, fragment));
		}
	}

	void shader(ShaderProgram shader) {
		// The old program is deleted only when it is neither the shared default nor the one being
		// installed.
		if (this.shader != null && this.shader != defaultShader && this.shader != shader) { 
			this.shader.delete();
		}

		this.shader = shader;
		shader.bind();

		// Locations belong to a program, so they are looked up again whenever the shader changes.
		a_xyuv = shader.getAttributeLocation("a_xyuv");
		a_rgba = shader.getAttributeLocation("a_rgba");

		if (multiple) {
			a_tin = shader.getAttributeLocation("a_tin");
		}

		u_projection = shader.getUniformLocation("u_projection");

		for (int i = 0; i < u_textures.length; i++) {
			u_textures[i] = shader.getUniformLocation("u_texture_" + i);
		}
		
		// Configure same as the global camera
		super.projection(OGL.projection());
	}

	boolean addTexture(final Texture texture) {
		// Once all MAX_TEXTURES slots are used, nothing is bound and false is returned.
		if (textures >= MAX_TEXTURES) {
			return false;
		}
		// Slots and units advance together: with MIN_ACTIVE_TEXTURE 5 the first texture goes to
		// unit 5 via u_texture_0, the second to unit 6 via u_texture_1.
		int unit = lastUnit++;
		// glUniform1i sets the sampler of the bound program, so this one must be bound first.
		shader.bind();
		texture.bind(unit);
		OpenGL.glUniform1i(u_textures[textures++], unit);
		return true;
	}

	final boolean multiple() {
		return multiple;
	}

	final int index() {
		return index;
	}

	public final void add(AtlasNode node, float x, float y) {
		// Grows before writing so the next quad fits; a full 10-quad buffer grows to 22.
		if (quads >= maxQuads) {
			resize((maxQuads + 1) * 2);
		}

		// Quads are shifted by a tenth of a pixel
		if (multiple) {
			addMultiple(node, x -= .1f, y -= .1f);
		} else {
			addSingle(node, x -= .1f, y -= .1f);
		}
		// draw turns this count into six indices per quad.
		quads++;
	}

	private void addMultiple(AtlasNode node, float x, float y) {

		// Corners go (x,y), (x,y+height), (x+width,y+height), (x+width,y), with u.x/u.y and
		// v.x/v.y as the matching UV bounds.
		xy(x, y);
		tuv(node.region.u.x, node.region.v.x);
		rgba();
		tin(node.textureIndex);

		xy(x, node.height + y);
		tuv(node.region.u.x, node.region.v.y);
		rgba();
		tin(node.textureIndex);

		xy(node.width + x, node.height + y);
		tuv(node.region.u.y, node.region.v.y);
		rgba();
		tin(node.textureIndex);

		xy(x + node.width, y);
		tuv(node.region.u.y, node.region.v.x);
		rgba();
		tin(node.textureIndex);
	}

	/**
	 * Same corner order as addMultiple, without the texture index.
	 */
	private void addSingle(AtlasNode node, float x, float y) {

		xy(x, y);
		tuv(node.region.u.x, node.region.v.x);
		rgba();

		xy(x, node.height + y);
		tuv(node.region.u.x, node.region.v.y);
		rgba();

		xy(node.width + x, node.height + y);
		tuv(node.region.u.y, node.region.v.y);
		rgba();

		xy(x + node.width, y);
		tuv(node.region.u.y, node.region.v.x);
		rgba();
	}

	public final void clear() {
		// Only rewinds the counters; later adds overwrite the old buffer contents.
		quads = index = 0;
	}

	public final void rgba(int red, int green, int blue, float alpha) {
		if (rgba.equals(red, green, blue, alpha)) return;
		rgba.set(red, green, blue, alpha);
	}

	public final void rgba(RGBA rgba) {
		if (this.rgba.equals(rgba) || rgba == null) return;
		this.rgba.to(rgba.r, rgba.g, rgba.b, rgba.a);
	}

	public final void rgba(RGB rgb, float a) {
		if (rgba.equals(rgb, a) || rgb == null) return;
		rgba.to(rgb.r, rgb.g, rgb.b, a);
	}

	private void rgba() {
		buffer[index++] = rgba.r;
		buffer[index++] = rgba.g;
		buffer[index++] = rgba.b;
		buffer[index++] = rgba.a;
	}

	/**
	 * The index fills a whole 4-float attribute; the three zeros keep each vertex at 12 floats.
	 */
	private void tin(float index) {
		buffer[this.index++] = index;
		buffer[this.index++] = 0f;
		buffer[this.index++] = 0f;
		buffer[this.index++] = 0f;
	}

	public final void draw() {
		draw(null);
	}

	public final void draw(float[] projection) {
		draw(projection, true, true);
	}

	public final void draw(boolean upload, boolean reset) {
		draw(null, upload, reset);
	}

	public final void draw(float[] projection, boolean upload, boolean resetIndex) {
		// GL_DYNAMIC_DRAW
		draw(projection, upload, resetIndex, 35048);
	}

	public final void draw(float[] projection, boolean upload, boolean resetIndex, int usage) {

		if (quads <= 0)
			return;

		shader.bind();
		mesh.bindBuffers();

		// Color sits at byte offset 16 after position/UV in both layouts; the texture index adds
		// bytes 32 to 47.
		if (multiple) {
			OpenGL.glEnableVertexAttribArray(a_xyuv);
			OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, 48, 0L);
			OpenGL.glEnableVertexAttribArray(a_rgba);
			OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, 48, 16L);
			OpenGL.glEnableVertexAttribArray(a_tin);
			OpenGL.glVertexAttribPointer(a_tin, 4, OpenGL.GL_FLOAT, false, 48, 32L);
		} else {
			OpenGL.glEnableVertexAttribArray(a_xyuv);
			OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, 32, 0L);
			OpenGL.glEnableVertexAttribArray(a_rgba);
			OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, 32, 16L);
		}

		// With upload false the GPU keeps the last uploaded vertices, so a batch can be redrawn
		// without resending it. index counts floats written.
		if (upload) {
			mesh.setVertices(buffer, 0, index);
			mesh.setBuffersData(usage);
		}

		// A null projection keeps the uniform already set on this program.
		if (projection != null)
			OpenGL.glUniformMatrix4fv(u_projection, false, projection);

		// 4 = GL_TRIANGLES
		mesh.drawElements(4, 0, quads * 6);

		// Keeping the counters lets a later draw repeat the batch or append quads to it.
		if (resetIndex) {
			quads = index = 0;
		}
	}

	@Override
	public void free() {
		OpenGL.glDisableVertexAttribArray(a_xyuv);
		OpenGL.glDisableVertexAttribArray(a_rgba);

		// a_tin is only looked up in the multiple-texture layout.
		if (multiple) {
			OpenGL.glDisableVertexAttribArray(a_tin);
		}

		// The shared default program stays alive for the other renderers.
		if (shader == defaultShader) shader = null;
		super.free();
	}
}
