package io.syremex.graphics.rendering;

import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.geometry.Circle;
import io.syremex.math.geometry.Geometry;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;

/**
 * Renderer that draws textured quads by issuing vertex calls to OpenGL. Use this
 * batch if you have to use different textures.
 * <p>
 * Quad data is interpreted depending on whether {@code hasColor} is true.
 * If no color is defined, no float buffer is set for RGBA data.
 */
public class MultipleTexturesRender extends QuadsMeshRender implements Freeable {

    // Attribute and uniform location constants.
    private static final String ATTRIBUTE_XYUV = "a_xyuv";
    private static final String ATTRIBUTE_TEX_INDEX = "a_tin";
    private static final String ATTRIBUTE_RGBA = "a_rgba";
    private static final String UNIFORM_PROJECTION = "u_projection";
    private static final String UNIFORM_TEXTURE = "u_texture_";

    // Shader attribute locations.
    private int a_xyuv;
    private int a_tin;
    private int a_rgba;

    // Shader uniform locations.
    private final int[] u_textures;

    // Texture index attached to vertex data.
    private int textureIndex = 0;

    private final ShaderProgram.PrecisionFormat precisionFormat;
    private final boolean hasColor;
    private final boolean multiple;

    // Auxiliary data for setting geometry data in flat buffer.
    protected final Vector bottomLeft;
    protected final Vector topLeft;
    protected final Vector topRight;
    protected final Vector bottomRight;

    private final RGBA rgba;

    /**
     * Constructs a default multiple textures batcher.
     *
     * @param numQuads the maximum number of quads that the mesh will store.
     * @param numTextures the maximum number of simultaneous textures.
     * @param hasColor whether we should draw each quad with a RGBA color.
     * @param setShader whether we should set the default shader.
     * @param precision the shaders' precision format.
     */
    public MultipleTexturesRender(final int numQuads, final int numTextures, final boolean hasColor, final boolean setShader, final ShaderProgram.PrecisionFormat precision) {

        // Floats per vertex: 4 for x, y, u, v, then 4 for the texture index slot when there is
        // more than one texture, then 4 for RGBA when colored. For example, multiple and colored
        // gives 12 floats, single and uncolored gives 4. This must match the writes in setQuad and
        // the attribute offsets in draw.
        super(numQuads, numTextures > 1 ? (hasColor ? (4 + 4 + 4) : (4 + 4)) : (!hasColor ? 4 : (4 + 4)));

        // Store generic properties.
        precisionFormat = precision;
        this.hasColor = hasColor;
        // With one texture no index attribute is written or bound, so numTextures of 0 or 1 both
        // give the single texture layout. With 0, u_textures is empty and every setTexture call
        // returns early.
        multiple = numTextures > 1;

        // Allocated before setDefaultShader, because setShader fills one uniform location per
        // slot.
        u_textures = new int[numTextures];
        if (setShader) {
            // Runs before the corner vectors and rgba exist. setShader and projection must not
            // call anything that reads them.
            setDefaultShader();
        }

        // Initialize flat buffer auxiliary data.
        bottomLeft = new Vector();
        topLeft = new Vector();
        topRight = new Vector();
        bottomRight = new Vector();

        // Set white color to the sprite.
        if (this.hasColor) {
            // Only colored renderers own a color. setColor and setQuad check hasColor before
            // touching it, so it stays null otherwise.
            rgba = new RGBA(255, 255, 255, 1.0F);
        } else {
            rgba = null;
        }
    }

    /**
     * Constructs a default non-colored batch, single texture.
     *
     * @param numQuads the maximum number of quads that the mesh will store.
     */
    public MultipleTexturesRender(final int numQuads) {
        this(numQuads, false);
    }

    /**
     * Constructs a default single texture, colored or not batch.
     *
     * @param numQuads the maximum number of quads that the mesh will store.
     * @param hasColor whether we should draw each quad with a RGBA color.
     */
    public MultipleTexturesRender(final int numQuads, final boolean hasColor) {
        this(numQuads, 1, hasColor);
    }

    /**
     * Constructs a default multiple textures batcher with medium precision.
     *
     * @param numQuads the maximum number of quads that the mesh will store.
     * @param numTextures the maximum number of simultaneous textures.
     * @param hasColor whether we should draw each quad with a RGBA color.
     */
    public MultipleTexturesRender(final int numQuads, final int numTextures, final boolean hasColor) {
        this(numQuads, numTextures, hasColor, ShaderProgram.PrecisionFormat.MEDIUMP);
    }

    /**
     * Constructs a default multiple textures batcher.
     *
     * @param numQuads the maximum number of quads that the mesh will store.
     * @param numTextures the maximum number of simultaneous textures.
     * @param hasColor whether we should draw each quad with a RGBA color.
     * @param precisionFormat the shaders' precision format.
     */
    public MultipleTexturesRender(final int numQuads, final int numTextures, final boolean hasColor, final ShaderProgram.PrecisionFormat precisionFormat) {
        this(numQuads, numTextures, hasColor, true, precisionFormat);
    }

    /**
     * Returns whether the mesh is drawn with a RGBA color.
     *
     * @return true if the mesh is drawn with a RGBA color, false otherwise.
     */
    public boolean hasColor() {
        return hasColor;
    }

    /**
     * Returns the maximum number of simultaneous textures.
     *
     * @return the maximum number of simultaneous textures.
     */
    public int maxTextures() {
        return u_textures.length;
    }

    /**
     * Returns the current shader, and therefore attributes and uniforms locations.
     *
     * @return the shader program.
     */
    public ShaderProgram shader() {
        return shader;
    }

    /**
     * Sets the default shader program.
     */
    private void setDefaultShader() {

        // Define some compilation flags to apply.
        final Map<String, String> options = new Map<>(1);
        // These flags are passed to TextReader with the shader sources. Each one must be present
        // as "true" or "false" for the shader text to pick its branch.
        options.put("multiple", String.valueOf(multiple));
        options.put("color", String.valueOf(hasColor));
        options.put("highp", String.valueOf(precisionFormat == ShaderProgram.PrecisionFormat.HIGHP));
        options.put("mediump", String.valueOf(precisionFormat == ShaderProgram.PrecisionFormat.MEDIUMP));
        options.put("lowp", String.valueOf(precisionFormat == ShaderProgram.PrecisionFormat.LOWP));
        options.put("desktop", String.valueOf(OGL.desktop()));
        options.put("gles", String.valueOf(!OGL.desktop()));

        // Allocate shader source text reader.
        final TextReader parser = new TextReader(options);

        // Fragment shader file suffix, depending on the number of textures.
        final String aux = multiple ? String.valueOf(u_textures.length - 1) : "";

        // Create, compile and parse the shader.
        final String vs = parser.parse("res://shaders/sprites_render.vert");
        final String fs = parser.parse("res://shaders/sprites_render" + aux + ".frag");
        setShader(new ShaderProgram(vs, fs));
    }

    /**
     * Sets the shader program that will be used for rendering.
     *
     * @param shader the shader program.
     */
    public void setShader(final ShaderProgram shader) {

        // Free current shader.
        if (this.shader != null && this.shader != shader) {
            // The old program is deleted only when it differs from the new one, so passing the
            // current shader again keeps it alive. Afterwards this renderer owns the new program.
            this.shader.delete();
        }

        // Store new program reference.
        this.shader = shader;

        // Bind new shader.
        shader.bind();

        // Get locations for each vertex data attribute.
        a_xyuv = shader.get(ATTRIBUTE_XYUV);
        // Only attributes present in the current layout are looked up. Unused location fields keep
        // their old values.
        if (hasColor) {
            a_rgba = shader.get(ATTRIBUTE_RGBA);
        }
        if (multiple) {
            a_tin = shader.get(ATTRIBUTE_TEX_INDEX);
        }

        // Get locations for each shader uniform constant.
        u_projection = shader.get(UNIFORM_PROJECTION);
        for (int i = 0; i < u_textures.length; i++) {
            // Names are u_texture_0 to u_texture_{N-1}, and they must exist in the fragment
            // shader.
            u_textures[i] = shader.get(UNIFORM_TEXTURE + i);
        }

        // Applies the current context projection so the new shader starts out usable.
        projection(OGL.projection());
    }

    /**
     * Sets a texture uniform.
     *
     * @param texture the texture.
     * @param activeTexture the active texture.
     */
    public void setTexture(final Texture texture, final int activeTexture) {
        setTexture(texture, activeTexture, 0);
    }

    /**
     * Sets a texture uniform.
     *
     * @param texture the texture.
     * @param activeTexture the active texture.
     * @param textureIndex the index of the texture uniform within the shader.
     */
    public void setTexture(final Texture texture, final int activeTexture, final int textureIndex) {

        // Get out if the texture index is larger than our number of uniforms.
        if (textureIndex >= u_textures.length) {
            // An index at or above maxTextures is ignored silently, with no bind or uniform write.
            // A negative index is not checked here.
            return;
        }

        // Bind the shader to send the texture.
        shader.bind();

        // Bind the texture reference.
        final int unit = activeTexture + textureIndex;
        texture.bind(unit);
        OpenGL.glUniform1i(u_textures[textureIndex], unit);
    }

    /**
     * Sets the current active texture.
     *
     * @param index the current active texture index.
     */
    public final void setTextureIndex(final int index) {
        // Affects only quads written after this call, because tin() copies the value into each
        // vertex as it is written.
        textureIndex = index;
    }

    /**
     * Sets the RGBA color.
     *
     * @param rgba the RGBA color.
     */
    public void setColor(final RGBA rgba) {
        if (hasColor) {
            if (rgba == null) {
                // A null color resets to opaque white.
                this.rgba.to(1.0F, 1.0F, 1.0F, 1.0F);
            } else {
                this.rgba.set(rgba);
            }
        }
    }

    /**
     * Sets the RGBA color.
     *
     * @param rgb the RGB color.
     * @param a the alpha.
     */
    public void setColor(final RGB rgb, final float a) {
        if (hasColor) {
            rgba.to(rgb.r, rgb.g, rgb.b, a);
        }
    }

    /**
     * Sets the RGBA color.
     *
     * @param r the red level.
     * @param g the green level.
     * @param b the blue level.
     * @param a the alpha.
     */
    public void setColor(final float r, final float g, final float b, final float a) {
        if (hasColor) {
            rgba.to(r, g, b, a);
        }
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param r the screen rectangle.
     * @param a the origin rotation point.
     * @param rotation the rotation angle in degrees.
     * @param tr the texture region.
     */
    public final void rect(final Rectangle r, final Point a, final float rotation, final TextureRegion tr) {
        rect(r.x, r.y, r.width, r.height, a.x, a.y, rotation, tr, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param r the screen rectangle.
     * @param a the origin rotation point.
     * @param rotation the rotation angle in degrees.
     * @param tr the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void rect(final Rectangle r, final Point a, final float rotation, final TextureRegion tr, final RGBA rgba) {
        rect(r.x, r.y, r.width, r.height, a.x, a.y, rotation, tr, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param rectangle the rectangle to draw.
     * @param region the texture region.
     */
    public final void rect(final Rectangle rectangle, final TextureRegion region) {
        rect(rectangle, region, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param rectangle the rectangle to draw.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void rect(final Rectangle rectangle, final TextureRegion region, final RGBA rgba) {
        rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, region, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param region the texture region.
     */
    public final void rect(final float x, final float y, final float width, final float height, final TextureRegion region) {
        rect(x, y, width, height, region, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void rect(final float x, final float y, final float width, final float height, final TextureRegion region, final RGBA rgba) {
        rect(x, y, width, height, x, y, 0.0F, region, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param a the origin rotation point.
     * @param rotation the rotation angle in degrees.
     * @param region the texture region.
     */
    public final void rect(final float x, final float y, final float width, final float height, final Point a, final float rotation, final TextureRegion region) {
        rect(x, y, width, height, a, rotation, region, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param a the origin rotation point.
     * @param rotation the rotation angle in degrees.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void rect(final float x, final float y, final float width, final float height, final Point a, final float rotation, final TextureRegion region, final RGBA rgba) {
        rect(x, y, width, height, a.x, a.y, rotation, region, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param originX the origin x rotation point.
     * @param originY the origin y rotation point.
     * @param rotation the rotation angle in degrees.
     * @param region the texture region.
     */
    public final void rect(final float x, final float y, final float width, final float height, final float originX, final float originY, final float rotation, final TextureRegion region) {
        rect(x, y, width, height, originX, originY, rotation, region, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture.
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the width.
     * @param height the height.
     * @param originX the origin x rotation point.
     * @param originY the origin y rotation point.
     * @param rotation the rotation angle in degrees.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void rect(final float x, final float y, final float width, final float height, final float originX, final float originY, final float rotation, final TextureRegion region, final RGBA rgba) {

        // Determine rectanglular shape vertices.
        if (rotation != 0) {
            // Rotation only goes through Geometry when it is nonzero. At 0 the corners are placed
            // directly and the origin is ignored.
            Geometry.rotateRectangleVertices(x, y, width, height, originX, originY, rotation, bottomLeft, bottomRight, topRight, topLeft);
        } else {
            bottomLeft.to(x, y);
            topLeft.to(x, y + height);
            topRight.to(x + width, y + height);
            bottomRight.to(x + width, y);
        }

        // Set the quad's vertices data.
        setQuad(region, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture of size [x, y, c.diameter, c.diameter] filling.
     *
     * @param c the circular area to draw.
     * @param region the texture region.
     */
    public final void circle(final Circle c, final TextureRegion region) {
        circle(c, region, null);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture of size [x, y, c.diameter, c.diameter] filling.
     *
     * @param c the circular area to draw.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void circle(final Circle c, final TextureRegion region, final RGBA rgba) {
        // The circle's own center is used as the rotation origin.
        circle(c.x, c.y, c.radius, c.diameter, c.x, c.y, c.rotation, region, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture of size [x, y, radius, diameter] filling.
     *
     * @param x the circle origin x.
     * @param y the circle origin y.
     * @param radius the circle radius.
     * @param diameter the circle diameter.
     * @param ax the origin x rotation point.
     * @param ay the origin y rotation point.
     * @param degrees the rotation angle in degrees.
     * @param region the texture region.
     * @param rgba the RGBA color to apply.
     */
    public final void circle(final float x, final float y, final float radius, final float diameter, final float ax, final float ay, final float degrees, final TextureRegion region, final RGBA rgba) {
        circle(x, y, radius, diameter, ax, ay, degrees, region.u.x, region.u.y, region.v.x, region.v.y, rgba);
    }

    /**
     * Sets the quad corner vertex attributes (position, UV's and RGBA values)
     * to a rectangular area texture of size [x, y, radius, diameter] filling.
     *
     * @param x the circle origin x.
     * @param y the circle origin y.
     * @param radius the circle radius.
     * @param diameter the circle diameter.
     * @param ax the origin x rotation point.
     * @param ay the origin y rotation point.
     * @param degrees the rotation angle in degrees.
     * @param u the first U texture coordinate.
     * @param u2 the second U texture coordinate.
     * @param v the first V texture coordinate.
     * @param v2 the second V texture coordinate.
     * @param rgba the RGBA color to apply.
     */
    public final void circle(final float x, final float y, final float radius, final float diameter, final float ax, final float ay, final float degrees, final float u, final float u2, final float v, final float v2, final RGBA rgba) {

        // Determine rectanglular shape vertices.
        if (degrees != 0) {
            // The quad is the circle's bounding square of side diameter, centered on (x, y).
            // diameter is taken as given and is not checked against radius.
            Geometry.rotateRectangleVertices(x - radius, y - radius, diameter, diameter, ax, ay, degrees, bottomLeft, bottomRight, topRight, topLeft);
        } else {
            bottomLeft.to(x - radius, y - radius);
            topLeft.to(x - radius, y + radius);
            topRight.to(x + radius, y + radius);
            bottomRight.to(x + radius, y - radius);
        }

        setQuad(u, u2, v, v2, rgba);
    }

    /**
     * Sets the UV and RGBA data of a texture region.
     *
     * @param region the texture region.
     * @param rgba the RGBA color to apply, or null if no color is needed.
     */
    protected void setQuad(final TextureRegion region, final RGBA rgba) {
        if (region.inverted) {
            // An inverted region swaps the two U coordinates, which mirrors the texture
            // horizontally.
            setQuad(region.u.y, region.u.x, region.v.x, region.v.y, rgba);
        } else {
            setQuad(region.u.x, region.u.y, region.v.x, region.v.y, rgba);
        }
    }

    /**
     * Sets the UV and RGBA data of a texture.
     *
     * @param u the first U texture coordinate.
     * @param u2 the second U texture coordinate.
     * @param v the first V texture coordinate.
     * @param v2 the second V texture coordinate.
     * @param rgba the RGBA color to apply, or null if no color is needed.
     */
    protected void setQuad(final float u, final float u2, final float v, final float v2, final RGBA rgba) {

        // A per-quad color is used for this quad only; without one, the color set through
        // setColor is used.
        if (hasColor && rgba != null) {
            final float r = this.rgba.r, g = this.rgba.g, b = this.rgba.b, a = this.rgba.a;
            this.rgba.set(rgba);
            setQuad(u, u2, v, v2);
            this.rgba.to(r, g, b, a);
        } else {
            setQuad(u, u2, v, v2);
        }
    }

    /**
     * Sets the UV and color data of a texture.
     *
     * @param u the first U texture coordinate.
     * @param u2 the second U texture coordinate.
     * @param v the first V texture coordinate.
     * @param v2 the second V texture coordinate.
     */
    protected void setQuad(final float u, final float u2, final float v, final float v2) {

        // Set each vertex position, UV and color data, one at a time.
        if (multiple) {
            if (hasColor) {
                xy(bottomLeft.x, bottomLeft.y);
                tuv(u, v);
                tin();
                rgba();

                xy(topLeft.x, topLeft.y);
                tuv(u, v2);
                tin();
                rgba();

                xy(topRight.x, topRight.y);
                tuv(u2, v2);
                tin();
                rgba();

                xy(bottomRight.x, bottomRight.y);
                tuv(u2, v);
                tin();
                rgba();
            } else {
                xy(bottomLeft.x, bottomLeft.y);
                tuv(u, v);
                tin();

                xy(topLeft.x, topLeft.y);
                tuv(u, v2);
                tin();

                xy(topRight.x, topRight.y);
                tuv(u2, v2);
                tin();

                xy(bottomRight.x, bottomRight.y);
                tuv(u2, v);
                tin();
            }
        } else {
            if (hasColor) {
                xy(bottomLeft.x, bottomLeft.y);
                tuv(u, v);
                rgba();

                xy(topLeft.x, topLeft.y);
                tuv(u, v2);
                rgba();

                xy(topRight.x, topRight.y);
                tuv(u2, v2);
                rgba();

                xy(bottomRight.x, bottomRight.y);
                tuv(u2, v);
                rgba();
            } else {
                xy(bottomLeft.x, bottomLeft.y);
                tuv(u, v);

                xy(topLeft.x, topLeft.y);
                tuv(u, v2);

                xy(topRight.x, topRight.y);
                tuv(u2, v2);

                xy(bottomRight.x, bottomRight.y);
                tuv(u2, v);
            }
        }

        // No capacity check is made here. Callers must draw before quads exceeds numQuads.
        ++quads;
    }

    /**
     * Sets a vertex data.
     *
     * @param x the x position.
     * @param y the y position.
     * @param u the U texture coordinate.
     * @param v the V texture coordinate.
     * @param r the red component.
     * @param g the green component.
     * @param b the blue component.
     * @param a the alpha.
     * @param texIndex the texture index.
     */
    protected void setVertex(final float x, final float y, final float u, final float v, final float r, final float g, final float b, final float a, final float texIndex) {
        buffer[index++] = x;
        buffer[index++] = y;
        buffer[index++] = u;
        buffer[index++] = v;
        buffer[index++] = texIndex;
        // These three padding floats keep the texture index slot 4 floats wide, matching the
        // stride for the multiple and colored layout. This method always writes 12 floats.
        buffer[index++] = 0.0F;
        buffer[index++] = 0.0F;
        buffer[index++] = 0.0F;
        buffer[index++] = r;
        buffer[index++] = g;
        buffer[index++] = b;
        buffer[index++] = a;
    }

    /**
     * Sets texture index for the current vertex.
     */
    private void tin() {
        buffer[index++] = textureIndex;
        // Skips the 3 padding floats of the texture index slot. This keeps RGBA at float offset 8,
        // which matches byte offset 32 in draw.
        index += 3;
    }

    /**
     * Sets color for the current vertex.
     */
    private void rgba() {
        buffer[index++] = rgba.r;
        buffer[index++] = rgba.g;
        buffer[index++] = rgba.b;
        buffer[index++] = rgba.a;
    }

    /**
     * Draws the added sprites with the current context projection.
     */
    public final void draw() {
        draw(OGL.projection(), true, true);
    }

    /**
     * Draws the added sprites with the given projection and writes
     * new mesh data.
     *
     * @param projection the projection matrix, or null to reuse the previous one.
     */
    public final void draw(final float[] projection) {
        draw(projection, true, true);
    }

    /**
     * Draws the added sprites reusing the previously defined projection.
     *
     * @param writeBuffer if false, data from previous configuration will be
     * used, therefore no new buffer data will be written into the mesh.
     * @param reset whether we should reset the internal counters.
     */
    public final void draw(final boolean writeBuffer, final boolean reset) {
        draw(null, writeBuffer, reset);
    }

    /**
     * Draws the added sprites reusing the previously defined projection.
     *
     * @param writeBuffer if false, data from previous configuration will be
     * used, therefore no new buffer data will be written into the mesh.
     * @param reset whether we should reset the internal counters.
     * @param bufferUsage buffer data layout hint.
     */
    public final void draw(final boolean writeBuffer, final boolean reset, final int bufferUsage) {
        draw(null, writeBuffer, reset, bufferUsage);
    }

    /**
     * Draws the added sprites.
     *
     * @param projection the projection matrix.
     * @param writeBuffer if false, data from previous configuration will be
     * used, therefore no new buffer data will be written into the mesh.
     * @param reset whether we should reset the internal counters.
     */
    public final void draw(final float[] projection, final boolean writeBuffer, final boolean reset) {
        // 35048: GL_STREAM_DRAW buffer usage.
        draw(projection, writeBuffer, reset, 35048);
    }

    /**
     * Draws the added sprites.
     *
     * @param projection the projection matrix.
     * @param writeBuffer if false, data from previous configuration will be
     * used, therefore no new buffer data will be written into the mesh.
     * @param reset whether we should reset the internal counters.
     * @param bufferUsage buffer data layout hint.
     */
    public final void draw(final float[] projection, final boolean writeBuffer, final boolean reset, final int bufferUsage) {

        // Returns without binding or drawing when nothing was added, so the index and quads
        // counters are left untouched.
        if (quads <= 0) {
            return;
        }

        // Bind shader.
        shader.bind();

        // Bind buffers.
        mesh.bindBuffers();

        // Enable position attribute and map it into the vertex buffer object.
        OpenGL.glEnableVertexAttribArray(a_xyuv);
        // Byte offsets are float offsets times 4. For example, the index slot starts at float 4,
        // so byte 16, and the color after it starts at float 8, so byte 32.
        OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, stride, 0L);

        if (multiple) {

            // Enable texture index attribute and map it into the vertex buffer object.
            OpenGL.glEnableVertexAttribArray(a_tin);
            OpenGL.glVertexAttribPointer(a_tin, 4, OpenGL.GL_FLOAT, false, stride, 16L);

            // Enable color attribute, if defined, and map it into the vertex buffer object.
            if (hasColor) {
                OpenGL.glEnableVertexAttribArray(a_rgba);
                OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 32L);
            }
        } else {

            // Enable color attribute, if defined, and map it into the vertex buffer object.
            if (hasColor) {
                OpenGL.glEnableVertexAttribArray(a_rgba);
                // Without the index slot, color follows xyuv directly at byte 16.
                OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 16L);
            }
        }

        // Set new buffer data if needed.
        if (writeBuffer) {
            // Uploads only the floats written so far, from 0 up to index.
            mesh.setVertices(buffer, 0, index);
            mesh.setBuffersData(bufferUsage);
        }

        // Set the projection matrix.
        if (projection != null) {
            // A null projection keeps whatever matrix the shader already holds.
            OpenGL.glUniformMatrix4fv(u_projection, false, projection);
        }

        // Draw (4: GL_TRIANGLES).
        mesh.drawElements(4, 0, quads * 6);

        // Reset work attributes.
        if (reset) {
            // If reset is false, the counters are kept, and the next quads are appended after the
            // current ones.
            index = 0;
            quads = 0;
        }
    }

    @Override
    public void free() {

        super.free();

        if (hasColor) {
            // Only attribute arrays that were enabled for this layout are disabled.
            OpenGL.glDisableVertexAttribArray(a_rgba);
        }
        if (multiple) {
            OpenGL.glDisableVertexAttribArray(a_tin);
        }
        OpenGL.glDisableVertexAttribArray(a_xyuv);
    }
}
