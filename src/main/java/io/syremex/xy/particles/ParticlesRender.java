/*
 * Batches textured, optionally coloured quads into the vertex buffer of a QuadsMeshDirectRender
 * and draws them with its own shader. circle() works out the four corners of a rotated square,
 * writes 4 or 8 floats per corner and counts quads. draw() binds the shader and mesh, sets the
 * attribute pointers, uploads the written vertices, sets the projection and draws 6 indices per
 * quad. Colour support is fixed at construction and decides both the vertex layout and the shader
 * flags.
 */
package io.syremex.xy.particles;

import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.QuadsMeshDirectRender;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ParticlesRender extends QuadsMeshDirectRender implements Freeable {

    private static final String
        ATTRIBUTE_XYUV = "a_xyuv",
        ATTRIBUTE_RGBA = "a_rgba",
        UNIFORM_PROJECTION = "u_projection",
        UNIFORM_TEXTURE = "u_texture";

    private int
        a_xyuv, a_rgba,
        u_texture;

    /**
     * Decides the vertex size, the shader's colour flag, whether a_rgba is used and which
     * setVertex overload circle calls.
     */
    private final boolean hasColor;

    /**
     * Scratch corners reused by every circle call, so no vectors are created for each quad.
     */
    protected final Vector
        a,
        b,
        c,
        d;

    private FloatBuffer buffer;

    public ParticlesRender(int size) {
        this(size, false);
    }

    public ParticlesRender(int size, boolean hasColor) {
        // Floats per vertex: 8 with colour (position, uv, rgba) and 4 without (position, uv),
        // matching the two setVertex overloads.
        super(size, hasColor ? 3 + 5 : 2 + 2);
        this.hasColor = hasColor;
        setDefaultShader();
        a = new Vector();
        b = new Vector();
        c = new Vector();
        d = new Vector();
        // circle writes straight into the mesh's vertex array, and draw flips and clears it.
        buffer = mesh.getVertices();
    }

    public boolean hasColor() {
        return hasColor;
    }

    public ShaderProgram shader() {
        return shader;
    }

    private void setDefaultShader() {
        // The parser gets the colour, desktop and gles flags as "true"/"false" strings, and both
        // shader sources are read through it.
        final Map<String, String> flags = new Map<>(1);
        flags.put("color", String.valueOf(hasColor));
        flags.put("desktop", String.valueOf(OGL.desktop()));
        flags.put("gles", String.valueOf(!OGL.desktop()));
        TextReader textReader = new TextReader(flags);
        String vertShader = textReader.parse("res://shaders/xy/particles.vert");
        String fragShader = textReader.parse("res://shaders/xy/particles.frag");
        setShader(new ShaderProgram(vertShader, fragShader));
    }

    public void setShader(ShaderProgram shader) {
        // The old program is deleted only when a different one replaces it, so passing the current
        // shader again just re-reads its locations.
        if (this.shader != null && this.shader != shader)
            this.shader.delete();
        this.shader = shader;
        this.shader.bind();
        a_xyuv = this.shader.get(ATTRIBUTE_XYUV);
        // a_rgba is looked up only for the coloured layout; otherwise draw and free never touch
        // it.
        if (hasColor)
            a_rgba = this.shader.get(ATTRIBUTE_RGBA);
        u_projection = this.shader.get(UNIFORM_PROJECTION);
        u_texture = this.shader.get(UNIFORM_TEXTURE);
        projection(OGL.projection());
    }

    /**
     * Points the sampler at a texture unit without binding anything; the other overload binds the
     * texture to that unit first.
     */
    public void setTexture(int texture) {
        shader.bind();
        OpenGL.glUniform1i(u_texture, texture);
    }

    public void setTexture(Texture texture, int unit) {
        shader.bind();
        texture.bind(unit);
        OpenGL.glUniform1i(u_texture, unit);
    }

    /**
     * Corners a to d are the offsets (-r,-r), (-r,r), (r,r) and (r,-r), rotated by rotate around
     * (x, y) with x' = ox*cos - oy*sin and y' = ox*sin + oy*cos. A zero rotation skips the
     * trigonometry, and both branches then give the same corners. color is read only when hasColor
     * is set.
     */
    public final void circle(float x, float y, float radius, float rotate, TextureRegion texture, RGBA color) {
        final float cos, sin;
        if (rotate != 0) {
            cos = MathUtils.cos(rotate);
            sin = MathUtils.sin(rotate);
            a.x = x + (-radius * cos) - (-radius * sin);
            a.y = y + (-radius * sin) + (-radius * cos);
            b.x = x + (-radius * cos) - (radius * sin);
            b.y = y + (-radius * sin) + (radius * cos);
            c.x = x + (radius * cos) - (radius * sin);
            c.y = y + (radius * sin) + (radius * cos);
            d.x = x + (radius * cos) - (-radius * sin);
            d.y = y + (radius * sin) + (-radius * cos);
        } else {
            a.to(x - radius, y - radius);
            b.to(x - radius, y + radius);
            c.to(x + radius, y + radius);
            d.to(x + radius, y - radius);
        }
        // Corner a takes (u.x, v.x) and opposite corner c takes (u.y, v.y), so the region's
        // extremes span the quad diagonally.
        if (hasColor) {
            setVertex(a.x, a.y, texture.u.x, texture.v.x, color.r, color.g, color.b, color.a);
            setVertex(b.x, b.y, texture.u.x, texture.v.y, color.r, color.g, color.b, color.a);
            setVertex(c.x, c.y, texture.u.y, texture.v.y, color.r, color.g, color.b, color.a);
            setVertex(d.x, d.y, texture.u.y, texture.v.x, color.r, color.g, color.b, color.a);
        } else {
            setVertex(a.x, a.y, texture.u.x, texture.v.x);
            setVertex(b.x, b.y, texture.u.x, texture.v.y);
            setVertex(c.x, c.y, texture.u.y, texture.v.y);
            setVertex(d.x, d.y, texture.u.y, texture.v.x);
        }
        // draw uses this count to size the element draw and returns early while it is zero.
        quads++;
    }

    private void setVertex(float x, float y, float u, float v, float r, float g, float b, float a) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(u);
        buffer.put(v);
        buffer.put(r);
        buffer.put(g);
        buffer.put(b);
        buffer.put(a);
    }

    private void setVertex(float x, float y, float u, float v) {
        buffer.put(x);
        buffer.put(y);
        buffer.put(u);
        buffer.put(v);
    }

    public final void draw() {
        draw(OGL.projection(), true, true);
    }

    public final void draw(float[] projection) {
        draw(projection, true, true);
    }

    /**
     * Passes a null projection, so the matrix already set on the shader is kept.
     */
    public final void draw(boolean setVertices, boolean clearQuads) {
        draw(null, setVertices, clearQuads);
    }

    public final void draw(boolean setVertices, boolean clear, int type) {
        draw(null, setVertices, clear, type);
    }

    public final void draw(float[] projection, boolean setVertices, boolean clearQuads) {
        // GL_DYNAMIC_DRAW
        draw(projection, setVertices, clearQuads, 35048);
    }

    public final void draw(float[] projection, boolean setVertices, boolean clearQuads, int type) {
        // An empty batch returns before any GL state is touched.
        if (quads <= 0)
            return;

        shader.bind();
        mesh.bindBuffers();

        OpenGL.glEnableVertexAttribArray(a_xyuv);
        // Both attributes share one stride: xyuv reads 4 floats from byte 0, and rgba reads the
        // next 4 floats from byte 16.
        OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, stride, 0L);
        if (hasColor) {
            OpenGL.glEnableVertexAttribArray(a_rgba);
            OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 4 * 4L);
        }

        if (setVertices) {
            // The index buffer is uploaded only while updateIndexBuffer is set, then reused by
            // later draws.
            if (updateIndexBuffer) {
                mesh.setIndexBufferData(type);
                updateIndexBuffer = false;
            }
            ((Buffer) buffer).flip();
            mesh.setVertexBufferData(type);
            ((Buffer) buffer).clear();
        }

        // A null projection leaves the uniform as it is, for example the one set in setShader.
        if (projection != null) {
            OpenGL.glUniformMatrix4fv(u_projection, false, projection);
        }

        // 4 is GL_TRIANGLES
        mesh.drawElements(4, 0, 6 * quads);

        // Each quad took 6 indices (two triangles) in the call above; leaving quads unchanged lets
        // the same batch be drawn again, for example with setVertices false.
        if (clearQuads)
            quads = 0;
    }

    @Override
    public void free() {
        // Disables the attribute arrays that draw enabled, including a_rgba only when colour is
        // used.
        super.free();
        if (hasColor)
            OpenGL.glDisableVertexAttribArray(a_rgba);
        OpenGL.glDisableVertexAttribArray(a_xyuv);
    }
}
