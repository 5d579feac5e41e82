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

/**
 * Rendering quads mesh.
 */
public class MultipleTexturesDirectRender extends QuadsMeshDirectRender implements Freeable {

    /**
     * Written into every vertex by tin(), so it must be set before the quads that use that slot
     * are added.
     */
    private int textureIndex = 0;
    /** Bottom-left vertex */
    protected final Vector a;
    /** Top-left vertex */
    protected final Vector b;
    /** Top-right vertex */
    protected final Vector c;
    /** Bottom-right vertex */
    protected final Vector d;
    protected final Vector uv;
    private final int[] u_textures;
    private int a_xyuv;
    private int a_tin;
    private int a_rgba;
    private final RGBA rgba;
    private final boolean hasColor;
    private final boolean multiple;
    private final PrecisionFormat precisionFormat;
    private static final String ATTRIBUTE_XYUV = "a_xyuv";
    private static final String ATTRIBUTE_TEX_INDEX = "a_tin";
    private static final String ATTRIBUTE_RGBA = "a_rgba";
    private static final String UNIFORM_PROJECTION = "u_projection";
    private static final String UNIFORM_TEXTURE = "u_texture_";

    /**
     * Create direct mesh render.
     * @param size Max quads count
     * @param textures Max textures count
     * @param color Is color mesh
     * @param precision GLSL precision format
     */
    public MultipleTexturesDirectRender (int size, int textures, boolean color, PrecisionFormat precision) {
        // Floats per vertex: xyuv (4), plus the texture index padded to 4 when there are several
        // textures, plus rgba (4) when color is on. One texture with no color gives 4, and several
        // textures with color give 12.
        super(size, textures > 1 ? (color ? 12 : 8) : (!color ? 4 : 8));
        this.precisionFormat = precision;
        hasColor = color;
        multiple = textures > 1;
        u_textures = new int[textures];
        setDefaultShader();
        a = new Vector();
        b = new Vector();
        c = new Vector();
        d = new Vector();
        uv = new Vector();
        // Left null without color; every color path checks hasColor first, and rgba() is only
        // called when color is on.
        if (hasColor) rgba = new RGBA(255, 255, 255, 1f);
        else rgba = null;
    }

    /**
     * Create direct mesh render
     * @param size Max quads count
     */
    public MultipleTexturesDirectRender (int size) {this(size, false);}

    /**
     * Create direct mesh render
     * @param size Max quads count
     * @param color Is color mesh
     */
    public MultipleTexturesDirectRender (int size, boolean color) {this(size, 1, color);}

    /**
     * Create direct mesh render
     * @param size Max quads count
     * @param textures Max textures count
     * @param color Is color mesh
     */
    public MultipleTexturesDirectRender (int size, int textures, boolean color) {this(size, textures, color, PrecisionFormat.MEDIUMP);}


    /**
     * Check if the render has color
     * @return TRUE - if has color
     */
    public boolean hasColor() {return hasColor;}

    /**
     * Get max count of textures
     * @return Max count of textures
     */
    public int maxTextures() {return u_textures.length;}

    /**
     * Get shader program
     * @return Shader program
     */
    public ShaderProgram shader() {return shader;}

    /**
     * Set default shader
     */
    private void setDefaultShader () {
        Map<String, String> data = new Map<>(1);
        data.put("multiple", String.valueOf(multiple));
        data.put("color", String.valueOf(hasColor));
        data.put("highp", String.valueOf(precisionFormat == PrecisionFormat.HIGHP));
        data.put("mediump", String.valueOf(precisionFormat == PrecisionFormat.MEDIUMP));
        data.put("lowp", String.valueOf(precisionFormat == PrecisionFormat.LOWP));
        data.put("desktop", String.valueOf(OGL.desktop()));
        data.put("gles", String.valueOf(!OGL.desktop()));
        TextReader reader = new TextReader(data);
        // With several textures the fragment shader file is chosen by count: 4 textures load
        // sprites_render3.frag.
        String postfix = multiple ? String.valueOf(u_textures.length - 1) : "";
        String vert = reader.parse("res://shaders/sprites_render.vert");
        String frag = reader.parse("res://shaders/sprites_render" + postfix + ".frag");
        setShader(new ShaderProgram(vert, frag));
    }

    /**
     * Set shader
     * @param program Shader program
     */
    public void setShader (ShaderProgram program) {
        // Deletes the old program unless the same one is set again, so a shader handed in here is
        // owned by this render afterwards.
        if (shader != null && shader != program) shader.delete();
        shader = program;
        shader.bind();
        a_xyuv = shader.get(ATTRIBUTE_XYUV);
        if (hasColor) a_rgba = shader.get(ATTRIBUTE_RGBA);
        // Attribute locations are looked up only for features this render was built with; the
        // others stay 0.
        if (multiple) a_tin = shader.get(ATTRIBUTE_TEX_INDEX);
        u_projection = shader.get(UNIFORM_PROJECTION);
        for (int i = 0; i < u_textures.length; i++) {u_textures[i] = shader.get(UNIFORM_TEXTURE + i);}
        // Runs after the program is bound, so the projection uniform goes to the new shader.
        projection(OGL.projection());
    }

    /**
     * Bind texture to unit and set it for the first texture slot
     * @param unit Texture unit
     */
    public void setTexture (Texture texture, int unit) {setTexture(texture, unit, 0);}

    /**
     * Bind texture to unit shifted by slot index and set it for the slot
     * @param unit Texture unit
     * @param index Texture slot index
     */
    public void setTexture (Texture texture, int unit, int index) {
        // Slot indexes past the texture count are ignored without a message.
        if (index >= u_textures.length) return;
        shader.bind();
        // The unit actually used is the base unit plus the slot, for example unit 0 with slot 2
        // binds to unit 2, and the sampler uniform gets that same number.
        unit += index;
        texture.bind(unit);
        OpenGL.glUniform1i(u_textures[index], unit);
    }

    /**
     * Set actual texture index
     * @param index Texture slot index
     */
    public final void setTextureIndex (int index) {textureIndex = index;}

    /**
     * Set global color
     * @param color RGBA color
     */
    public void setColor (RGBA color) {
        if (hasColor) {
            // Null resets to opaque white.
            if (color == null) {this.rgba.to(1f, 1f, 1f, 1f);}
            else {this.rgba.set(color);}
        }
    }

    /**
     * Set global color
     * @param color RGB color
     * @param alpha Alpha component
     */
    public void setColor (RGB color, float alpha) {if (hasColor) rgba.to(color.r, color.g, color.b, alpha);}

    /**
     * Set global color
     * @param r Red component
     * @param g Green component
     * @param b Blue component
     * @param a Alpha component
     */
    public void setColor (float r, float g, float b, float a) {if (hasColor) rgba.to(r, g, b, a);}

    /**
     * Set UV
     * @param u U-coordinate
     * @param v V-coordinate
     */
    public void setUV (float u, float v) {uv.to(u, v);}

    /**
     * Rectangle
     * @param rectangle Rectangle
     * @param origin Center coordinates
     * @param rotation Rotation degree
     * @param u Texture region
     */
    public final void rect (Rectangle rectangle, Point origin, float rotation, TextureRegion u) {rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, origin.x, origin.y, rotation, u, null);}

    /**
     * Rectangle
     * @param rectangle Rectangle
     * @param origin Center coordinates
     * @param rotation Rotation degree
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void rect (Rectangle rectangle, Point origin, float rotation, TextureRegion u, RGBA rgba) {rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, origin.x, origin.y, rotation, u, rgba);}

    /**
     * Rectangle
     * @param rectangle Rectangle
     * @param u Texture region
     */
    public final void rect (Rectangle rectangle, TextureRegion u) {rect(rectangle, u, null);}

    /**
     * Rectangle
     * @param rectangle Rectangle
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void rect (Rectangle rectangle, TextureRegion u, RGBA rgba) {rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, u, rgba);}

    /**
     * Rectangle
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param u Texture region
     */
    public final void rect (float x, float y, float width, float height, TextureRegion u) {rect(x, y, width, height, u, null);}

    /**
     * Rectangle
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void rect (float x, float y, float width, float height, TextureRegion u, RGBA rgba) {rect(x, y, width, height, x, y, 0f, u, rgba);}

    /**
     * Rectangle by points
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param origin Center coordinates
     * @param rotation Rotation degree
     * @param u Texture region
     */
    public final void rect(float x, float y, float width, float height, Point origin, float rotation, TextureRegion u) {rect(x, y, width, height, origin, rotation, u, null);}

    /**
     * Rectangle by points
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param origin Center coordinates
     * @param rotation Rotation degree
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void rect(float x, float y, float width, float height, Point origin, float rotation, TextureRegion u, RGBA rgba) {rect(x, y, width, height, origin.x, origin.y, rotation, u, rgba);}

    /**
     * Rectangle by points
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param originX X-coordinate of rotation center
     * @param originY Y-coordinate of rotation center
     * @param rotation Rotation degree
     * @param u Texture region
     */
    public final void rect (float x, float y, float width, float height, float originX, float originY, float rotation, TextureRegion u) {rect(x, y, width, height, originX, originY, rotation, u, null);}

    /**
     * Rectangle by points
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param width Width
     * @param height Height
     * @param originX X-coordinate of rotation center
     * @param originY Y-coordinate of rotation center
     * @param rotation Rotation degree
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void rect (float x, float y, float width, float height, float originX, float originY, float rotation, TextureRegion u, RGBA rgba) {
        // Corners are passed in the order a, d, c, b to match the rotate helper; a is bottom-left,
        // then b, c and d go clockwise.
        if (rotation != 0f) Geometry.rotateRectangleVertices(x, y, width, height, originX, originY, rotation, a, d, c, b);
        else {
            a.to(x, y);
            b.to(x, y + height);
            c.to(x + width, y + height);
            d.to(x + width, y);
        }
        // A null color turns into opaque white inside setQuad.
        setQuad(u, rgba);
    }

    /**
     * Circle
     * @param circle Circle
     * @param u Texture region
     */
    public final void circle (Circle circle, TextureRegion u) {circle(circle, u, null);}

    /**
     * Circle
     * @param circle Circle
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void circle (Circle circle, TextureRegion u, RGBA rgba) {circle(circle.x, circle.y, circle.radius, circle.diameter, circle.x, circle.y, circle.rotation, u, rgba);}

    /**
     * Circle
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param radius Radius
     * @param diameter Diameter
     * @param originX X-coordinate of rotation center
     * @param originY Y-coordinate of rotation center
     * @param rotation Rotation degree
     * @param u Texture region
     * @param rgba RGBA color
     */
    public final void circle (float x, float y, float radius, float diameter, float originX, float originY, float rotation, TextureRegion u, RGBA rgba) {circle(x, y, radius, diameter, originX, originY, rotation, u.u.x, u.u.y, u.v.x, u.v.y, rgba);}

    /**
     * Circle
     * @param x X-coordinate
     * @param y Y-coordinate
     * @param radius Radius
     * @param diameter Diameter
     * @param originX X-coordinate of rotation center
     * @param originY Y-coordinate of rotation center
     * @param rotation Rotation degree
     * @param uX U-coordinate of the left side
     * @param uY U-coordinate of the right side
     * @param vX V-coordinate of the bottom side
     * @param vY V-coordinate of the top side
     * @param rgba RGBA color
     */
    public final void circle (float x, float y, float radius, float diameter, float originX, float originY, float rotation, float uX, float uY, float vX, float vY, RGBA rgba) {
        // The circle is drawn as its bounding square, diameter on each side, holding the texture
        // region.
        if (rotation != 0f) Geometry.rotateRectangleVertices(x - radius, y - radius, diameter, diameter, originX, originY, rotation, a, d, c, b);
        else {
            a.to(x - radius, y - radius);
            b.to(x - radius, y + radius);
            c.to(x + radius, y + radius);
            d.to(x + radius, y - radius);
        }
        setQuad(uX, uY, vX, vY, rgba);
    }

    /**
     * Set quad to mesh
     * @param u Texture region
     * @param rgba RGBA color
     */
    protected void setQuad (TextureRegion u, RGBA rgba) {
        // An inverted region swaps the left and right U values, which mirrors the quad
        // horizontally.
        if (u.inverted) {this.setQuad(u.u.y, u.u.x, u.v.x, u.v.y, rgba);}
        else {this.setQuad(u.u.x, u.u.y, u.v.x, u.v.y, rgba);}
    }

    /**
     * Set quad to mesh with UV and color
     * @param u_uv U-coordinate of the left side
     * @param v_uv U-coordinate of the right side
     * @param uv V-coordinate of the bottom side
     * @param vv V-coordinate of the top side
     * @param rgba RGBA color of this quad only. The color set through setColor if <b>[null]</b>.
     */
    protected void setQuad(float u_uv, float v_uv, float uv, float vv, RGBA rgba) {
        if (hasColor && rgba != null) {
            float r = this.rgba.r, g = this.rgba.g, b = this.rgba.b, a = this.rgba.a;
            this.rgba.set(rgba);
            setQuad(u_uv, v_uv, uv, vv);
            this.rgba.to(r, g, b, a);
        }
        else setQuad(u_uv, v_uv, uv, vv);
    }

    /**
     * Set quad to mesh
     * @param u_uv U-coordinate of the left side
     * @param v_uv U-coordinate of the right side
     * @param uv V-coordinate of the bottom side
     * @param vv V-coordinate of the top side
     */
    protected void setQuad (float u_uv, float v_uv, float uv, float vv) {
        // Attributes are written in the same order that draw() gives as offsets: xyuv at 0, then
        // the texture index at 16 bytes, then rgba at 32 bytes with several textures, or 16
        // without.
        if (multiple) {
            if (hasColor) {
                xy(a.x, a.y);  tuv(u_uv, uv);  tin();  rgba();
                xy(b.x, b.y);  tuv(u_uv, vv);  tin();  rgba();
                xy(c.x, c.y);  tuv(v_uv, vv);  tin();  rgba();
                xy(d.x, d.y);  tuv(v_uv, uv);  tin();  rgba();
            } else {
                xy(a.x, a.y);  tuv(u_uv, uv);  tin();
                xy(b.x, b.y);  tuv(u_uv, vv);  tin();
                xy(c.x, c.y);  tuv(v_uv, vv);  tin();
                xy(d.x, d.y);  tuv(v_uv, uv);  tin();
            }
        } else {
            if (hasColor) {
                xy(a.x, a.y);  tuv(u_uv, uv);  rgba();
                xy(b.x, b.y);  tuv(u_uv, vv);  rgba();
                xy(c.x, c.y);  tuv(v_uv, vv);  rgba();
                xy(d.x, d.y);  tuv(v_uv, uv);  rgba();
            } else {
                xy(a.x, a.y);  tuv(u_uv, uv);
                xy(b.x, b.y);  tuv(u_uv, vv);
                xy(c.x, c.y);  tuv(v_uv, vv);
                xy(d.x, d.y);  tuv(v_uv, uv);
            }
        }
        // Nothing checks quads against the mesh size; going past capacity makes the vertex buffer
        // put fail.
        quads++;
    }

    protected void setVertex(float x, float y, float u, float v, float r, float g, float b, float a, float pointSize) {
        mesh.vertices.put(x); mesh.vertices.put(y);
        mesh.vertices.put(u); mesh.vertices.put(v);
        // Lays out 12 floats per vertex, the stride used with several textures and color on.
        mesh.vertices.put(pointSize); mesh.vertices.put(0f); mesh.vertices.put(0f); mesh.vertices.put(0f);
        mesh.vertices.put(r); mesh.vertices.put(g); mesh.vertices.put(b); mesh.vertices.put(a);
    }

    /**
     * The index is stored as a float and padded to a 4-float attribute.
     */
    private void tin () {mesh.vertices.put(textureIndex); mesh.vertices.put(0f); mesh.vertices.put(0f); mesh.vertices.put(0f);}
    private void rgba () {mesh.vertices.put(rgba.r); mesh.vertices.put(rgba.g); mesh.vertices.put(rgba.b); mesh.vertices.put(rgba.a);}
    public final void draw() {draw(OGL.projection(), true, true);}
    public final void draw(float[] projection) {draw(projection, true, true);}
    public final void draw(boolean upload, boolean reset) {draw(null, upload, reset);}
    public final void draw(boolean upload, boolean reset, int usage) {draw(null, upload, reset, usage);}
    // 35048 = GL_DYNAMIC_DRAW
    public final void draw(float[] projection, boolean upload, boolean reset) {draw(projection, upload, reset, 35048);}
    public final void draw(float[] projection, boolean upload, boolean reset, int usage) {
        // An empty batch returns before binding anything.
        if (quads <= 0) return;
        shader.bind();
        mesh.bindBuffers();
        OpenGL.glEnableVertexAttribArray(a_xyuv);
        // Here stride is used as a byte count, while the base class was given floats per vertex;
        // this relies on the base class turning one into the other.
        OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, stride, 0L);
        if (multiple) {
            OpenGL.glEnableVertexAttribArray(a_tin);
            OpenGL.glVertexAttribPointer(a_tin, 4, OpenGL.GL_FLOAT, false, stride, 16L);
            if (hasColor) {
                OpenGL.glEnableVertexAttribArray(a_rgba);
                OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 32L);
            }
        } else if (hasColor) {
            OpenGL.glEnableVertexAttribArray(a_rgba);
            OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 16L);
        }
        if (upload) {
            // Indexes are sent only when marked dirty, but vertices are sent on every upload.
            if (updateIndexBuffer) {mesh.setIndexBufferData(usage); updateIndexBuffer = false;}
            ((Buffer) mesh.vertices).flip();
            mesh.setVertexBufferData(usage);
            ((Buffer) mesh.vertices).clear();
        }
        // A null projection keeps the matrix already set in the shader.
        if (projection != null) OpenGL.glUniformMatrix4fv(u_projection, false, projection);
        // 4 = GL_TRIANGLES
        mesh.drawElements(4, 0, quads * 6);
        // Without reset the same quads stay counted, so the next draw repeats them and new quads
        // are added after them.
        if (reset) {quads = 0;}
    }

    /**
     * Free mesh
     */
    @Override public void free () {
        super.free();
        // Only disables attributes that were actually looked up for this render.
        if (hasColor) OpenGL.glDisableVertexAttribArray(a_rgba);
        if (multiple) OpenGL.glDisableVertexAttribArray(a_tin);
        OpenGL.glDisableVertexAttribArray(a_xyuv);
    }
}
