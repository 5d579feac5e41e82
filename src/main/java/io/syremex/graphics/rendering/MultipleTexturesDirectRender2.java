/*
 * Collects textured quads into one interleaved vertex buffer and draws them as indexed triangles
 * through OpenGL. Callers first set state: the shader, the bound textures, the current color and
 * the texture slot. They then emit rectangles or circles. Each shape computes four corners,
 * rotated about a pivot when its angle is nonzero, and appends four vertices: position, texture
 * coordinates, an optional four-float texture-slot selector and an optional color. draw binds the
 * shader and mesh, points the attributes at the interleaved layout, uploads the written floats and
 * draws six indices per quad. The layout is fixed at construction by hasColor and maxTextures > 1,
 * and the constructor, the vertex writers and the offsets in draw must all agree on it.
 */
package io.syremex.graphics.rendering;

import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.ShaderProgram.PrecisionFormat;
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

import java.nio.Buffer;

public class MultipleTexturesDirectRender2 extends QuadsMeshDirectRender implements Freeable
{
    /**
     * Names looked up in the bound program by setShader, so they must match the declarations in
     * the shader sources.
     */
    private static final String ATTRIBUTE_XYUV = "a_xyuv";
    private static final String ATTRIBUTE_RGBA = "a_rgba";
    private static final String ATTRIBUTE_TEX_INDEX = "a_tin";

    private static final String UNIFORM_PROJECTION = "u_projection";
    /**
     * Prefix followed by the slot number, giving u_texture_0, u_texture_1 and so on, one per
     * texture slot.
     */
    private static final String UNIFORM_TEXTURE = "u_texture_";

    private final PrecisionFormat precisionFormat;
    private final boolean hasColor;
    /**
     * True when there is more than one texture slot, which adds the four-float selector to every
     * vertex.
     */
    private final boolean multiple;
    /**
     * Sampler uniform locations, one per slot; the array length is the maxTextures value returned
     * by maxTextures().
     */
    private final int[] u_textures;

    //Quad corners: a = bottom left, b = top left, c = top right, d = bottom right.
    protected final Vector a;
    protected final Vector b;
    protected final Vector c;
    protected final Vector d;
    protected final Vector uv;
    /**
     * Persistent color written into every vertex; null when the renderer has no color channel.
     */
    private final RGBA rgba;
    private int textureIndex;

    /**
     * Attribute locations filled by setShader; a_rgba and a_tin are only looked up when their
     * channel exists.
     */
    private int a_xyuv;
    private int a_rgba;
    private int a_tin;

    public MultipleTexturesDirectRender2(int maxQuads, boolean hasColor)
    {
        this(maxQuads, 1, hasColor);
    }

    public MultipleTexturesDirectRender2(int maxQuads, int maxTextures, boolean hasColor)
    {
        this(maxQuads, maxTextures, hasColor, true, PrecisionFormat.MEDIUMP);
    }

    public MultipleTexturesDirectRender2(int maxQuads, int maxTextures, boolean hasColor, boolean defaultShader, PrecisionFormat precision)
    {
        // Floats written per vertex: 4 for position and texture coordinates, plus 4 for the
        // selector when multiple, plus 4 for color. For example, maxTextures 3 with color gives
        // 12.
        super(maxQuads, maxTextures > 1 ? (hasColor ? 12 : 8) : hasColor ? 8 : 4);

        textureIndex = 0;
        precisionFormat = precision;
        this.hasColor = hasColor;
        multiple = maxTextures > 1;
        u_textures = new int[maxTextures];

        // Must run after hasColor, multiple, precisionFormat and u_textures are assigned, because
        // building and binding the shader reads all four.
        if (defaultShader) setDefaultShader();

        a = new Vector();
        b = new Vector();
        c = new Vector();
        d = new Vector();
        uv = new Vector();
        rgba = this.hasColor ? new RGBA(255, 255, 255, 1f) : null;
    }

    public MultipleTexturesDirectRender2(int maxQuads)
    {
        this(maxQuads, false);
    }

    public boolean hasColor()
    {
        return hasColor;
    }

    public int maxTextures()
    {
        return u_textures.length;
    }

    public ShaderProgram shader()
    {
        return shader;
    }

    private void setDefaultShader()
    {
        // Boolean flags handed to TextReader, which parse uses while reading the shader sources.
        Map<String, String> map = new Map<>(1);
        map.put("multiple", String.valueOf(multiple));
        map.put("color", String.valueOf(hasColor));

        //Fragment shader precision qualifiers.
        map.put("highp", String.valueOf(precisionFormat == PrecisionFormat.HIGHP));
        map.put("mediump", String.valueOf(precisionFormat == PrecisionFormat.MEDIUMP));
        map.put("lowp", String.valueOf(precisionFormat == PrecisionFormat.LOWP));
        map.put("desktop", String.valueOf(OGL.desktop()));
        map.put("gles", String.valueOf(!OGL.desktop()));

        TextReader reader = new TextReader(map);
        // The fragment file is picked by slot count: 4 slots load sprites_render3.frag, and a
        // single slot loads sprites_render.frag.
        String suffix = multiple ? String.valueOf(u_textures.length - 1) : "";
        String vertex = reader.parse("res://shaders/xy/sprites_render.vert");
        String fragment = reader.parse("res://shaders/xy/sprites_render" + suffix + ".frag");
        ShaderProgram shader = new ShaderProgram(vertex, fragment);
        setShader(shader);
    }

    public void setShader(ShaderProgram shader)
    {
        setShader(shader, true);
    }

    public void setShader(ShaderProgram shader, boolean disposePrevious)
    {
        // The old program is deleted only when asked to and when it is a different instance, so
        // passing the current shader again keeps it alive.
        if (this.shader != null && disposePrevious && this.shader != shader) this.shader.delete();
        this.shader = shader;
        // A null shader clears the program and skips the location lookups; draw then cannot be
        // used until another shader is set.
        if (this.shader == null) return;

        this.shader.bind();

        //Retrieve vertex attributes and uniforms locations.
        this.a_xyuv = this.shader.get(ATTRIBUTE_XYUV);
        if (hasColor) this.a_rgba = this.shader.get(ATTRIBUTE_RGBA);
        if (multiple) this.a_tin = this.shader.get(ATTRIBUTE_TEX_INDEX);
        this.u_projection = this.shader.get(UNIFORM_PROJECTION);

        // With 3 slots this looks up u_texture_0, u_texture_1 and u_texture_2.
        for (int i = 0; i < u_textures.length; i++) this.u_textures[i] = this.shader.get(UNIFORM_TEXTURE + i);

        // The program is already bound here, so the context's current projection goes to this
        // program.
        projection(OGL.projection());
    }

    public void setTexture(Texture texture, int textureBaseUnit)
    {
        setTexture(texture, textureBaseUnit, 0);
    }

    public void setTexture(Texture texture, int textureBaseUnit, int index)
    {
        // Slots at or above maxTextures are ignored silently.
        if (index >= u_textures.length) return;

        shader.bind();
        // For example, base unit 0 and index 2 bind the texture to unit 2 and point u_texture_2 at
        // unit 2. The shader is bound first because glUniform1i writes to the current program.
        int unit = textureBaseUnit + index;
        texture.bind(unit);
        OpenGL.glUniform1i(u_textures[index], unit);
    }

    /**
     * Picks the selector slot written into later quads; it only affects output when multiple is
     * true.
     */
    public final void setTextureIndex(int index)
    {
        this.textureIndex = index;
    }

    public void setColor(RGBA color)
    {
        if (!hasColor) return;

        // A null color resets the persistent color to opaque white.
        if (color == null) rgba.to(1, 1, 1, 1);
        else rgba.set(color);
    }

    public void setColor(RGB color, float alpha)
    {
        if (!hasColor) return;
        rgba.to(color.r, color.g, color.b, alpha);
    }

    public void setColor(float r, float g, float b, float a)
    {
        if (!hasColor) return;
        rgba.to(r, g, b, a);
    }

    public void setUV(float u, float v)
    {
        uv.to(u, v);
    }

    public final void rect(Rectangle rectangle, Point pivot, float angleRad, TextureRegion textureRegion)
    {
        rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, pivot.x, pivot.y, angleRad, textureRegion, null);
    }

    public final void rect(Rectangle rect, Point pivot, float angleDegrees, TextureRegion textureRegion, RGBA color)
    {
        rect(rect.x, rect.y, rect.width, rect.height, pivot.x, pivot.y, angleDegrees, textureRegion, color);
    }

    public final void rect(Rectangle rectangle, TextureRegion textureRegion)
    {
        rect(rectangle, textureRegion, null);;
    }

    public final void rect(Rectangle rectangle, TextureRegion textureRegion, RGBA color)
    {
        rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, textureRegion, color);
    }

    public final void rect(float x, float y, float width, float height, TextureRegion textureRegion)
    {
        rect(x, y, width, height, textureRegion, null);
    }

    public final void rect(float x, float y, float width, float height, TextureRegion textureRegion, RGBA color)
    {
        // The pivot is the corner itself and the angle is 0, so the quad is axis-aligned.
        rect(x, y, width, height, x, y, 0, textureRegion, color);
    }

    public final void rect(float x, float y, float width, float height, Point pivot, float angleRad, TextureRegion textureRegion)
    {
        rect(x, y, width, height, pivot, angleRad, textureRegion, null);
    }

    public final void rect(float x, float y, float width, float height, Point pivot, float angleRad, TextureRegion textureRegion, RGBA color)
    {
        rect(x, y, width, height, pivot.x, pivot.y, angleRad, textureRegion, color);
    }

    public final void rect(float x, float y, float width, float height, float pivotX, float pivotY, float angleRad, TextureRegion textureRegion)
    {
        rect(x, y, width, height, pivotX, pivotY, angleRad, textureRegion, null);
    }

    public final void rect(float x, float y, float width, float height, float pivotX, float pivotY, float angleRad, TextureRegion textureRegion, RGBA color)
    {
        // The corners are passed to the rotation helper in the order a, d, c, b.
        if (angleRad != 0) Geometry.rotateRectangleVertices(x, y, width, height, pivotX, pivotY, angleRad, a, d, c, b);
        else
        {
            // For example, x 10, y 20, width 30 and height 40 give a (10,20), b (10,60), c (40,60)
            // and d (40,20).
            a.to(x, y);
            b.to(x, y + height);
            c.to(x + width, y + height);
            d.to(x + width, y);
        }

        setQuad(textureRegion, color);
    }

    public final void circle(Circle circle, TextureRegion textureRegion)
    {
        circle(circle, textureRegion, null);
    }

    public final void circle(Circle circle, TextureRegion textureRegion, RGBA color)
    {
        // The circle rotates about its own center by circle.rotation.
        circle(circle.x, circle.y, circle.radius, circle.diameter, circle.x, circle.y, circle.rotation, textureRegion, color);
    }

    public final void circle(float x, float y, float radius, float diameter, float pivotX, float pivotY, float angleRad, TextureRegion textureRegion, RGBA color)
    {
        float u1, v1, u2, v2;
        // The region's u vector gives the horizontal range and v the vertical range, matching
        // setQuad's (left, right, bottom, top). The inverted flag is not read on this path.
        u1 = textureRegion.u.x;
        v1 = textureRegion.u.y;
        u2 = textureRegion.v.x;
        v2 = textureRegion.v.y;

        circle(x, y, radius, diameter, pivotX, pivotY, angleRad, u1, v1, u2, v2, color);
    }

    public final void circle(float x, float y, float radius, float diameter, float pivotX, float pivotY, float angleRad, float u1, float v1, float u2, float v2, RGBA color)
    {
        // The bounding square is used; diameter only matters in the rotated branch, while the
        // unrotated branch uses radius alone.
        if (angleRad != 0) Geometry.rotateRectangleVertices(x - radius, y - radius, diameter, diameter, pivotX, pivotY, angleRad, a, d, c, b);
        else
        {
            // For example, center (50,50) with radius 10 gives a (40,40) and c (60,60).
            a.to(x - radius, y - radius);
            b.to(x - radius, y + radius);
            c.to(x + radius, y + radius);
            d.to(x + radius, y - radius);
        }

        setQuad(u1, v1, u2, v2, color);
    }

    protected void setQuad(TextureRegion texture, RGBA color)
    {
        // Inverted swaps the two horizontal coordinates. With u = (0.2, 0.5), left becomes 0.5 and
        // right 0.2, mirroring the image across the quad.
        if (texture.inverted) setQuad(texture.u.y, texture.u.x, texture.v.x, texture.v.y, color);
        else setQuad(texture.u.x, texture.u.y, texture.v.x, texture.v.y, color);
    }

    protected void setQuad(float left, float right, float bottom, float top, RGBA color)
    {
        if (hasColor && color != null)
        {
            // A per-call color is applied only to this quad. The persistent color is saved and
            // restored so the setColor state is the same afterwards.
            float r0 = rgba.r, g0 = rgba.g, b0 = rgba.b, a0 = rgba.a;
            rgba.set(color);
            setQuad(left, right, bottom, top);
            rgba.to(r0, g0, b0, a0);
        }
        else setQuad(left, right, bottom, top);
    }

    /**
     * left and right are the texture x, bottom and top the texture y. Corner a samples
     * (left, bottom) and corner c samples (right, top).
     */
    protected void setQuad(float left, float right, float bottom, float top)
    {
        // The write order per vertex (xy, uv, selector, color) must match the byte offsets set in
        // draw.
        if (multiple)
        {
            if (hasColor)
            {
                xy(a.x, a.y);
                tuv(left, bottom);
                tin();
                rgba();

                xy(b.x, b.y);
                tuv(left, top);
                tin();
                rgba();

                xy(c.x, c.y);
                tuv(right, top);
                tin();
                rgba();

                xy(d.x, d.y);
                tuv(right, bottom);
                tin();
                rgba();
            }
            else
            {
                xy(a.x, a.y);
                tuv(left, bottom);
                tin();

                xy(b.x, b.y);
                tuv(left, top);
                tin();

                xy(c.x, c.y);
                tuv(right, top);
                tin();

                xy(d.x, d.y);
                tuv(right, bottom);
                tin();
            }
        }
        else
        {
            if (hasColor)
            {
                xy(a.x, a.y);
                tuv(left, bottom);
                rgba();

                xy(b.x, b.y);
                tuv(left, top);
                rgba();

                xy(c.x, c.y);
                tuv(right, top);
                rgba();

                xy(d.x, d.y);
                tuv(right, bottom);
                rgba();
            }
            else
            {
                xy(a.x, a.y);
                tuv(left, bottom);

                xy(b.x, b.y);
                tuv(left, top);

                xy(c.x, c.y);
                tuv(right, top);

                xy(d.x, d.y);
                tuv(right, bottom);
            }
        }

        // draw turns this count into six indices per quad, so it must rise once for each four
        // vertices written.
        quads++;
    }

    /**
     * Writes a single vertex with explicit values. When multiple, the selector slot comes from the
     * vertex argument rather than textureIndex.
     */
    protected void setVertex(float x, float y, float u, float v, float r, float g, float b, float a, int vertex)
    {
        mesh.vertices.put(x);
        mesh.vertices.put(y);
        mesh.vertices.put(u);
        mesh.vertices.put(v);
        if (multiple)
        {
            // Callers must pass vertex 0 to 3; any other value matches no case and writes no
            // selector floats, which shifts the colors of every later vertex.
            switch (vertex)
            {
            case 0:
                mesh.vertices.put(1);
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                break;
            case 1:
                mesh.vertices.put(0);
                mesh.vertices.put(1);
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                break;
            case 2:
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                mesh.vertices.put(1);
                mesh.vertices.put(0);
                break;
            case 3:
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                mesh.vertices.put(0);
                mesh.vertices.put(1);
                break;
            }
        }
        if (hasColor)
        {
            mesh.vertices.put(r);
            mesh.vertices.put(g);
            mesh.vertices.put(b);
            mesh.vertices.put(a);
        }
    }

    private void tin()
    {
        // The selector is one-hot: textureIndex 2 writes 0, 0, 1, 0. Any index outside 0 to 3
        // writes all zeros.
        mesh.vertices.put(textureIndex == 0 ? 1 : 0);
        mesh.vertices.put(textureIndex == 1 ? 1 : 0);
        mesh.vertices.put(textureIndex == 2 ? 1 : 0);
        mesh.vertices.put(textureIndex == 3 ? 1 : 0);
    }

    private void rgba()
    {
        mesh.vertices.put(rgba.r);
        mesh.vertices.put(rgba.g);
        mesh.vertices.put(rgba.b);
        mesh.vertices.put(rgba.a);
    }

    /**
     * Uses the context's current projection, uploads the batch and empties it.
     */
    public final void draw()
    {
        draw(OGL.projection(), true, true);
    }

    public final void draw(float[] projection)
    {
        draw(projection, true, true);
    }

    public final void draw(boolean updateVertexBuffer, boolean resetQuads)
    {
        // A null projection skips the uniform upload, so the matrix last set on the program stays
        // in use.
        draw(null, updateVertexBuffer, resetQuads);
    }

    public final void draw(boolean updateVertexBuffer, boolean resetQuads, int usage)
    {
        draw(null, updateVertexBuffer, resetQuads, usage);
    }

    public final void draw(float[] projection, boolean updateVertexBuffer, boolean resetQuads)
    {
        //35048 = GL_DYNAMIC_DRAW
        draw(projection, updateVertexBuffer, resetQuads, 35048);
    }

    public final void draw(float[] projection, boolean updateVertexBuffer, boolean resetQuads, int usage)
    {
        // An empty batch does nothing: no binding and no upload.
        if (quads <= 0) return;

        shader.bind();
        // The shader and buffers are bound before the attribute pointers, since each pointer
        // refers to the array buffer bound when it is set.
        mesh.bindBuffers();

        //Enable all the attributes
        OpenGL.glEnableVertexAttribArray(a_xyuv);
        // Position and texture coordinates are the first four floats (16 bytes) of each vertex.
        OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, stride, 0L);

        if (multiple)
        {
            OpenGL.glEnableVertexAttribArray(a_tin);
            // The selector follows at byte 16, so the color moves to byte 32.
            OpenGL.glVertexAttribPointer(a_tin, 4, OpenGL.GL_FLOAT, false, stride, 16L);

            if (hasColor)
            {
                OpenGL.glEnableVertexAttribArray(a_rgba);
                OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 32L);
            }
        }
        else
        {
            if (hasColor)
            {
                OpenGL.glEnableVertexAttribArray(a_rgba);
                // Without a selector, the color sits right after position and texture coordinates
                // at byte 16.
                OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 16L);
            }
        }

        // When false, the GPU keeps its previous vertex data, and the client buffer is neither
        // flipped nor cleared, so later writes append to it.
        if (updateVertexBuffer)
        {
            // The index data is uploaded once, the first time a flagged draw runs, and is then
            // reused.
            if (updateIndexBuffer)
            {
                mesh.setIndexBufferData(usage);
                updateIndexBuffer = false;
            }

            ((Buffer) mesh.vertices).flip();
            // flip limits the upload to the floats written since the last clear, and clear
            // afterwards rewinds the buffer for the next batch.
            mesh.setVertexBufferData(usage);
            ((Buffer) mesh.vertices).clear();
        }

        if (projection != null) OpenGL.glUniformMatrix4fv(u_projection, false, projection);

        //Draw indexed vertices (4 = GL_TRIANGLES)
        mesh.drawElements(4, 0, quads * 6);

        // The element count above is two triangles per quad, so 10 quads draw 60 indices. Keeping
        // the count with resetQuads false lets the same batch be drawn again.
        if (resetQuads) quads = 0;
    }

    @Override
    public void free()
    {
        super.free();
        // Disables only the attribute arrays draw enables for this layout.
        if (hasColor) OpenGL.glDisableVertexAttribArray(a_rgba);
        if (multiple) OpenGL.glDisableVertexAttribArray(a_tin);
        OpenGL.glDisableVertexAttribArray(a_xyuv);
    }
}
