/*
 * Queues textured quads, optionally tinted per vertex, into a float array and draws them with one
 * indexed call per flush. The constructor picks a shader, sizes the float array and fills a fixed
 * index buffer that splits each quad into two triangles. The shader is shared per color layout
 * when the default-projection flag is set, and otherwise belongs to the instance. Every circ and
 * rect overload reduces to writing four corners into shared scratch vectors, rotated or not, after
 * which set() appends them with texture coordinates and color. draw() uploads the array, sets the
 * projection and issues the element draw, and the queue is reset either by draw or by empty().
 */
package io.syremex.graphics.rendering;

import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.geometry.Geometry;
import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Rectangle;
import io.syremex.math.geometry.Vector;

/**
 * Component used for drawing quads, optionally colored, batched into a single vertex buffer.
 */

public class QuadRender implements Freeable {

    /// shaders shared between instances, one per vertex layout
    private static ShaderProgram xy_uv, xy_uv_rgba;

    /**
     * True when each vertex carries four color floats after xy and uv; it fixes the vertex size
     * (16 or 32 bytes) used by the array, the attribute pointers and the shader source.
     */
    private final boolean color;
    /**
     * Attribute and uniform locations looked up from the current shader in shader(); draw() and
     * texture() rely on them, so they are refreshed whenever the shader changes.
     */
    private int a_xyuv, u_projection, a_rgba, u_texture;
    private final Mesh mesh; // vertices in form of "xyuv" or "xyuvrgba"
    /**
     * Staging array filled by xy, uv and rgba at index; it holds maxQuads quads, and writing past
     * that throws ArrayIndexOutOfBoundsException, so a caller must draw or empty before queueing
     * more.
     */
    private float[] buffer;
    /**
     * Uploaded in shader() and again on each draw() without a matrix argument; since the shared
     * shaders serve several instances, the re-upload keeps this instance's matrix in effect.
     */
    public float[] projection;
    /**
     * Scratch corners reused by every rect and circ call so no vector is allocated per quad; each
     * call overwrites all four before set() reads them.
     */
    private final Vector bottomLeft, topLeft, topRight, bottomRight;
    /**
     * index is the next free float slot in buffer and num is the count of queued quads; both go
     * back to zero together.
     */
    private int index, num;
    private ShaderProgram shader;

    public QuadRender(int maxQuads) { this(maxQuads, false, false); }

    public QuadRender(int maxQuads, boolean color) { this(maxQuads, color, false); }

    public QuadRender(int maxQuads, boolean color, boolean useDefaultProjection) {
        // Passes OGL.projection() as the matrix, read once at construction.
        this(maxQuads, color, useDefaultProjection, OGL.projection()); }

    /** Allows for custom projection instead of using OGL.projection() */
    public QuadRender(int maxQuads, boolean color, float[] projection) {
        // Passes true for the default-projection flag, so the shared shader for this color layout
        // is reused and receives this custom matrix.
        this(maxQuads, color, true, projection); }

    public QuadRender(int maxQuads, boolean color, boolean useDefaultProjection, float[] projection) {
        // Both fields must be set before setShaderProgram, because shader() reads color for the
        // attribute lookup and uploads projection.
        this.projection = projection; this.color = color;
        setShaderProgram(useDefaultProjection);

        /// [float[]] Buffer
        int stride = (2 + 2 + (color ? 4 : 0)) * 4; // VERTICES(2) + TEXTURE_COORDINATES(2) + RGBA(4)
        // stride is in bytes: 4 floats times 4 bytes gives 16 without color, and 8 floats gives
        // 32. A quad has four vertices of stride/4 floats each, so maxQuads * stride floats is
        // exactly enough; 100 uncolored quads need 1600 floats.
        buffer = new float[maxQuads * stride];
        /// [short[]] Buffer
        short[] b_indexes = new short[maxQuads * 6]; // 6 indexes on each iteration
        // Vertex i is bottom-left, i+1 top-left, i+2 top-right and i+3 bottom-right, so the six
        // indexes form the triangles (i, i+1, i+2) and (i+2, i+3, i). For the second quad, i = 4
        // gives 4, 5, 6, 6, 7, 4. Indexes are 16-bit, so vertex numbers fit only up to 16384
        // quads.
        for(int i = 0, j = 0, k = b_indexes.length; j < k; j += 6, i += 4) { // two triangles per quad
            b_indexes[j] = (short)(i); // 1st component listed
            b_indexes[j + 1] = (short)((i + 1)); // 2nd
            b_indexes[j + 2] = b_indexes[j + 3] = (short)((i + 2)); // 3rd listed two times
            b_indexes[j + 4] = (short)((i + 3)); // 4th
            b_indexes[j + 5] = (short)(i); // 1st again
        }
        // The index pattern never changes while quads are queued, so it is set once here and
        // rebuilt only by resize().
        mesh = new Mesh(maxQuads * 4, b_indexes.length, stride); // VERTICES(4)
        mesh.setIndexes(b_indexes);
        // region/rectangle's vertices, eliminating the need for new creations
        bottomLeft = new Vector(); topLeft = new Vector(); topRight = new Vector(); bottomRight = new Vector();
    }

    /**
     * Resizes the vertex and index buffers to hold {@code maxQuads} quads.
     */
    public void resize(int maxQuads) {
        // A new empty array replaces the old one, so vertex data queued before the resize is not
        // carried over.
        buffer = new float[mesh.stride() * maxQuads];
        short[] b_indexes = new short[maxQuads * 6];
        // Same two-triangles-per-quad pattern as in the constructor, rebuilt for the new count.
        for(int i = 0, j = 0, k = b_indexes.length; j < k; j += 6, i += 4) {
            b_indexes[j] = (short)(i);
            b_indexes[j + 1] = (short)((i + 1));
            b_indexes[j + 2] = b_indexes[j + 3] = (short)((i + 2));
            b_indexes[j + 4] = (short)((i + 3));
            b_indexes[j + 5] = (short)(i);
        }
        mesh.expand(maxQuads * 4, b_indexes.length);
        mesh.setIndexes(b_indexes);
    }

    public void shader(ShaderProgram shader) {
        // The old program is deleted only when it is neither of the shared static programs nor the
        // one being set, so setting the same shader again, or leaving a shared one, keeps it
        // alive.
        if (this.shader != null)
            if (this.shader != xy_uv) if (this.shader != xy_uv_rgba) // the shared shaders are not deleted here
                if (shader != this.shader) this.shader.delete(); // free()ing the older shader, if a new one is set
        this.shader = shader;
        // GL uniform setters act on the bound program, so binding must come before the uniform
        // calls below.
        this.shader.bind();
        a_xyuv = this.shader.getAttributeLocation("a_xyuv");
        // a_rgba is looked up only for the colored layout; draw() and free() use it under the same
        // condition.
        if (color) a_rgba = this.shader.getAttributeLocation("a_rgba");
        u_projection = this.shader.getUniformLocation("u_projection");
        u_texture = this.shader.getUniformLocation("u_texture");
        OpenGL.glUniformMatrix4fv(u_projection, false, projection);
        // Points the sampler uniform at the currently active texture unit.
        texture(OGL.activeTexture());
    }

    public ShaderProgram shader() { return shader; }

    /**
     * Binds the texture to the unit one past OGL.lastTexture(), then points the sampler uniform at
     * that unit.
     */
    public final void texture(Texture texture) { texture(texture, OGL.lastTexture() + 1); }

    public final void texture(Texture texture, int index) { texture.bind(index);
        texture(index); }

    public final void texture(int index) {
        // Binding first makes glUniform1i apply to this instance's program.
        this.shader.bind();
        OpenGL.glUniform1i(u_texture, index);
    }

    private void setShaderProgram(boolean useDefaultProjection) {
        // With the default-projection flag set, an already built shared program for this color
        // layout is reused, and the return skips compiling.
        if (useDefaultProjection) {
            if (color) { if (xy_uv_rgba != null) {shader(xy_uv_rgba); return;} }
            else { if (xy_uv != null) {shader(xy_uv); return;} }
        }
        final int vertices = 0, fragments = 1;
        Map<String, String> map = new Map<>(1);
        // These entries are handed to TextReader, which parses both shader sources with them, so
        // the source text depends on the color layout and on whether the context is desktop or
        // GLES.
        map.put("color", String.valueOf(color));
        map.put("desktop", String.valueOf(OGL.desktop()));
        map.put("gles", String.valueOf(!OGL.desktop()));
        TextReader f = new TextReader(map);
        String[] shader = new String[2]; // [0 = vertices, 1 = fragments]
        shader[vertices] = f.parse("res://shaders/render.vert");
        shader[fragments] = f.parse("res://shaders/render.frag");
        ShaderProgram s;
        // With the flag set, the new program is stored in the static for its layout so that later
        // instances reuse it; without the flag it belongs to this instance alone, and free()
        // deletes it.
        if (useDefaultProjection) {
            if (color) { s = new ShaderProgram(shader[vertices], shader[fragments]); xy_uv_rgba = s;}
            else { s = new ShaderProgram(shader[vertices], shader[fragments]); xy_uv = s;} }
        else { s = new ShaderProgram(shader[vertices], shader[fragments]); }
        shader(s);
    }

    public final QuadRender circ(float centerX, float centerY, float radius, Point topLeft, float degrees, TextureRegion region) {
        return circ(centerX, centerY, radius, topLeft, degrees, region, null);
    }

    /**
     *
     * @param centerX center x
     * @param centerY center y
     * @param radius radius
     * @param topLeft origin of the rotation.
     * @param degrees degrees to rotate the created rectangle around {@param topLeft}.
     */
    public final QuadRender circ(float centerX, float centerY, float radius, Point topLeft,
                              float degrees, TextureRegion region, RGBA color) {
        // The point's coordinates become the rotation origin.
        return circ(centerX, centerY, radius, topLeft.x, topLeft.y, degrees, region, color); }

    public final QuadRender circ(float centerX, float centerY, float radius, TextureRegion region) {
        return circ(centerX, centerY, radius, region, null); }

    public final QuadRender circ(float centerX, float centerY, float radius, TextureRegion region, RGBA color) {
        // A rotation of 0 selects the unrotated branch further down.
        return circ(centerX, centerY, radius, 0, region, color); }

    public final QuadRender circ(Point topLeft, float radius, float degrees, TextureRegion region) {
        return circ(topLeft.x, topLeft.y, radius, degrees, region); }

    public final QuadRender circ(float topLeftX, float topLeftY, float radius, float degrees, TextureRegion region) {
        return circ(topLeftX, topLeftY, radius, degrees, region, null); }

    public final QuadRender circ(float topLeftX, float topLeftY, float radius, float degrees,
                              TextureRegion region, RGBA color) {
        // The same point is passed as both center and rotation origin, so the quad turns in place
        // around its middle.
        return circ(topLeftX, topLeftY, radius, topLeftX, topLeftY, degrees, region, color);
    }

    public final QuadRender circ(float centerX, float centerY, float radius, float originX, float originY,
                              float degrees, TextureRegion region) {
        return circ(centerX, centerY, radius, originX, originY, degrees, region, null); }

    public final QuadRender circ(float centerX, float centerY, float radius, float originX, float originY,
                              float degrees, TextureRegion region, RGBA color) {
        // The square's side is twice the radius.
        return circ(centerX, centerY, radius, radius * 2, originX, originY, degrees, region, color);
    }

    public final QuadRender circ(float centerX, float centerY, float radius, float diameter,
                              float originX, float originY, float degrees, TextureRegion region, RGBA color) {
        // region.u holds the horizontal pair and region.v the vertical pair, as set() maps them
        // onto the corners.
        return circ(centerX, centerY, radius, diameter, originX, originY, degrees, region.u.x, region.u.y, region.v.x,
                region.v.y, color);
    }

    public final QuadRender circ(float centerX, float centerY, float radius, float diameter,
                              float originX, float originY, float degrees,
                              float u, float u2, float v, float v2, RGBA color)
    {
        // The rotated path builds a square whose bottom-left is at (centerX - radius, centerY -
        // radius), with side diameter, and turns it around the origin; the unrotated path uses
        // radius alone. For center (10, 10) and radius 5, the corners are (5, 5), (5, 15), (15,
        // 15), (15, 5).
        if(degrees != 0) {
            Geometry.rotateRectangleVertices(centerX - radius, centerY - radius, diameter, diameter, originX, originY,
                    degrees, bottomLeft, bottomRight, topRight, topLeft);
        } else {
            bottomLeft.to( centerX - radius, centerY - radius );
            topLeft.to( centerX - radius, centerY + radius );
            topRight.to( centerX + radius, centerY + radius );
            bottomRight.to( centerX + radius, centerY - radius );
        }
        set(u, u2, v, v2, color);
        return this;
    }

    public final QuadRender rect(Quad rectangle, Point topLeft, float degrees) {
        // Takes the texture region from the quad itself.
        return rect(rectangle, topLeft, degrees, rectangle.region); }

    public final QuadRender rect(Quad rectangle, Point topLeft, float degrees, RGBA color) {
        return rect(rectangle, topLeft, degrees, rectangle.region, color); }

    /**
     *
     * @param rectangle the straight (fixed) rectangle that will be rotated by {@param degrees}.
     * @param angle point where rotation should occur.
     * @param degrees amount of degrees to rotate the rectangle relative to {@param angle}.
     */
    public final QuadRender rect(Rectangle rectangle, Point angle, float degrees, TextureRegion region) {
        return rect(rectangle, angle, degrees, region, null); }

    public final QuadRender rect(Rectangle rectangle, Point angle, float degrees, TextureRegion region, RGBA color) {
        // The Point is the pivot of the rotation; the position comes from the rectangle.
        return rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, angle.x, angle.y, degrees,
                region, color);
    }

    public final QuadRender rect(Quad r, float originX, float originY, float degrees) {
        return rect(r, originX, originY, degrees, r.region, null); }

    public final QuadRender rect(Quad quad, float originX, float originY, float degrees, RGBA color) {
        return rect(quad, originX, originY, degrees, quad.region, color); }

    public final QuadRender rect(Quad r, float originX, float originY, float degrees, TextureRegion region) {
        return rect(r, originX, originY, degrees, region, null); }

    public final QuadRender rect(Quad r, float originX, float originY, float degrees, TextureRegion region, RGBA color) {
        // Draws at the quad's own position and size, rotated around the given origin.
        return rect(r.x, r.y, r.width, r.height, originX, originY, degrees, region, color);
    }

    public final QuadRender rect(Quad rectangle, Point angle, float originX, float originY, float degrees) {
        return rect(rectangle, angle, originX, originY, degrees, rectangle.region, null); }

    public final QuadRender rect(Quad r, Point angle, float originX, float originY, float degrees, RGBA color) {
        return rect(r, angle, originX, originY, degrees, r.region, color); }

    public final QuadRender rect(Quad rectangle, Point angle, float originX, float originY, float degrees, TextureRegion region) {
        return rect(rectangle, angle, originX, originY, degrees, region, null); }

    public final QuadRender rect(Quad r, Point angle, float originX, float originY, float degrees, TextureRegion region, RGBA color) {
        // Here the Point replaces the quad's x and y as the position, while width and height still
        // come from the quad.
        return rect(angle.x, angle.y, r.width, r.height, originX, originY, degrees, region, color); }

    public final QuadRender rect(Quad rectangle, Point position) {
        return rect(rectangle, position, rectangle.region, null); }

    public final QuadRender rect(Quad rectangle, Point position, RGBA color) {
        return rect(rectangle, position, rectangle.region, color); }

    public final QuadRender rect(Quad quad, Point position, TextureRegion region) {
        return rect(quad, position, region, null); }

    public final QuadRender rect(Quad r, Point point, TextureRegion region, RGBA color) {
        // Places a quad of the given size at the point, unrotated.
        return rect(point.x, point.y, r.width, r.height, region, color); }

    public final QuadRender add(Quad rectangle) {
        // Adds the quad at its own position with its own region and no tint.
        return rect(rectangle, rectangle.region, null); }

    public final QuadRender rect(Quad rectangle, RGBA color) {
        return rect(rectangle, rectangle.region, color); }

    public final QuadRender rect(Quad rectangle, TextureRegion region) {
        return rect(rectangle, region, null); }

    public final QuadRender rect(Quad rectangle, TextureRegion region, RGBA color) {
        return rect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, region, color); }

    public final QuadRender rect(Rectangle quad, TextureRegion region) {
        return rect(quad, region, null); }

    public final QuadRender rect(Rectangle quad, TextureRegion region, RGBA color) {
        return rect(quad.x, quad.y, quad.width, quad.height, region, color); }

    public final QuadRender rect(float x, float y, float width, float original, TextureRegion region) {
        return rect(x, y, width, original, region, null); }

    public final QuadRender rect(float x, float y, float width, float original, TextureRegion region, RGBA color) {
        // A rotation of 0 sends the call to the unrotated branch, where the origin is not read.
        return rect(x, y, width, original, x, y, 0, region, color); }

    public final QuadRender rect(float x, float y, float width, float original, Point origin, float degrees, TextureRegion region) {
        return rect(x, y, width, original, origin, degrees, region, null); }

    public final QuadRender rect(float x, float y, float width, float original, Point origin, float degrees, TextureRegion region, RGBA color) {
        return rect(x, y, width, original, origin.x, origin.y, degrees, region, color); }

    public final QuadRender rect(float x, float y, float width, float original, float originX, float originY, float degrees, TextureRegion region) {
        return rect(x, y, width, original, originX, originY, degrees, region, null); }

    public final QuadRender rect(float x, float y, float width, float original, float originX, float originY, float degrees, TextureRegion region, RGBA color) {
        // original is used as the height. Without rotation, the corners follow the order set()
        // expects: for x = 0, y = 0, width 4 and original 2 they are (0, 0), (0, 2), (4, 2), (4,
        // 0).
        if(degrees != 0) {
            // Geometry.rotateRectangleVertices fills the same four scratch vectors, turned by
            // degrees around (originX, originY).
            Geometry.rotateRectangleVertices(x, y, width, original, originX, originY, degrees, bottomLeft, bottomRight, topRight, topLeft);
        } else {
            bottomLeft.to( x, y );
            topLeft.to( x, y + original );
            topRight.to( x + width, y + original );
            bottomRight.to( x + width, y );
        }
        set(region, color);
        return this;
    }

    public final QuadRender rect_rx(Quad rectangle, float x) {
        // The offset is added only to the x passed on; the quad itself is left unchanged.
        return rect(x + rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.region, null); }

    public final QuadRender rect_ry(Quad rectangle, float y) {
        return rect(rectangle.x, y + rectangle.y, rectangle.width, rectangle.height, rectangle.region, null); }

    public final QuadRender rect_rxy(Quad rectangle, float x, float y) {
        return rect(x + rectangle.x, y + rectangle.y, rectangle.width, rectangle.height, rectangle.region, null); }

    public final QuadRender rect_rxy(Rectangle rectangle, TextureRegion region, float x, float y) {
        return rect(x + rectangle.x, y + rectangle.y, rectangle.width, rectangle.height, region, null); }

    public final QuadRender rect_centered_scaled(Quad rectangle, float scale) {
        // The quad's x and y act as the center of the scaled size: width 10 and scale 2 give
        // half_w 10, so the quad spans from x - 10 to x + 10.
        float half_w = 0.5f * rectangle.width * scale, half_h = 0.5f * rectangle.height * scale;
        return rect(rectangle.x - half_w, rectangle.y - half_h, half_w * 2, half_h * 2, rectangle.region, null);
    }

    public final QuadRender rect_centered(Rectangle rectangle, TextureRegion region) {
        // Treats x and y as the center by shifting down and left by half the size.
        return rect( rectangle.x - 0.5f * rectangle.width, rectangle.y - 0.5f * rectangle.height,
                rectangle.width, rectangle.height, region, null);
    }

    public final QuadRender rect_centered(Quad rectangle) {
        return rect( rectangle.x - 0.5f * rectangle.width, rectangle.y - 0.5f * rectangle.height,
                rectangle.width, rectangle.height, rectangle.region, null);
    }

    public final QuadRender rect_centered2(Quad rectangle) {
        // Centers the quad on its x and y and rotates it by the quad's rotation around that same
        // center.
        return rect( rectangle.x - 0.5f * rectangle.width, rectangle.y - 0.5f * rectangle.height,
                rectangle.width, rectangle.height, rectangle.x, rectangle.y, rectangle.rotation, rectangle.region, null);
    }

    public final QuadRender rect_centered_scaled_ry(Quad rectangle, float scale, float y) {
        float half_w = 0.5f * rectangle.width * scale, half_h = 0.5f * rectangle.height * scale;
        // Works like rect_centered_scaled, with y added to the center's vertical position.
        return rect(rectangle.x - half_w, y + rectangle.y - half_h, half_w * 2, half_h * 2, rectangle.region, null);
    }

    // VERTICES OPERATIONS

    private void set(TextureRegion region, RGBA color) {
        set(region.u.x, region.u.y, region.v.x, region.v.y, color); }

    /**
     * In the colored layout, a null color becomes opaque white (1, 1, 1, 1) so every vertex still
     * gets four color floats. In the plain layout the color is ignored, since the array has no
     * room for it.
     */
    private void set(float u, float u2, float v, float v2, RGBA color) {
        if(this.color) {
            if(color == null) {
                set(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y,
                        u, u2, v, v2, 1f, 1f, 1f, 1f);
            } else {
                set(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y,
                        u, u2, v, v2, color.r, color.g, color.b, color.a);
            }
        } else {
            set(u, u2, v, v2);
        }
    }

    private void set(float u, float u2, float v, float v2) {
        set(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y,
                u, u2, v, v2);
    }

    private void set(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
                     float y4, float u, float u2, float v, float v2, float r, float g, float b, float a) {
        // Corners go in the order bottom-left, top-left, top-right, bottom-right, matching the
        // index pattern. (u, v) lands on bottom-left and (u2, v2) on top-right.
        xy(x1,y1); uv(u,v); rgba(r,g,b,a);
        xy(x2,y2); uv(u,v2); rgba(r,g,b,a);
        xy(x3,y3); uv(u2,v2); rgba(r,g,b,a);
        xy(x4,y4); uv(u2,v); rgba(r,g,b,a);
        // num sets the element count in draw(), at six indexes per quad.
        num++;
    }

    private void set(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
                     float y4, float u, float u2, float v, float v2) {
        // The plain layout writes 4 floats per vertex, 16 per quad, matching the 16-byte stride.
        xy(x1,y1); uv(u,v);
        xy(x2,y2); uv(u,v2);
        xy(x3,y3); uv(u2,v2);
        xy(x4,y4); uv(u2,v);
        num++;
    }

    private void xy(float x, float y) {
        float[] b = buffer;
        // Each write advances the shared index, so calls must follow the vertex layout order: xy,
        // uv, then rgba.
        b[index++] = x; // 0 --> 1
        b[index++] = y; // 1 --> 2
    }

    private void uv(float u, float v) {
        float[] b = buffer;
        b[index++] = u; // 2 --> 3
        b[index++] = v; // 3 --> 4
    }

    private void rgba(float r, float g, float b, float a) {
        float[] b_ = buffer;
        b_[index++] = r; // 4 --> 5
        b_[index++] = g; // 5 --> 6
        b_[index++] = b; // 6 --> 7
        b_[index++] = a; // 7 --> 8
    }

    /**
     * draws with the current projection
     */
    public final void draw() {
        // Passes the projection field, so the matrix is re-uploaded on every such draw.
        draw(projection);
    }

    /// discards the queued quads
    public final void empty() { index = num = 0; }

    /**
     * Same as empty(): the queued quads are dropped and the array is overwritten from its start.
     */
    public final void clear() { empty(); }

    public final void draw(boolean uploadBuffer, boolean unboundShader) {
        // Passes the projection field, so the matrix is uploaded on this draw as well.
        draw(projection, uploadBuffer, unboundShader, 35040); } // GL_DYNAMIC_DRAW

    public final void draw(float[] projection, boolean uploadBuffer, boolean unboundShader) {
        draw(projection, uploadBuffer, unboundShader, 35040); } // GL_DYNAMIC_DRAW

    public final void draw(float[] projection) {
        draw(projection, true, true, 35040); } // GL_DYNAMIC_DRAW

    /**
     * uploads the queued quads if {@code uploadBuffer}, draws them and clears the queue if {@code unboundShader}
     */
    public final void draw(float[] projection, boolean uploadBuffer, boolean unboundShader, int usage) {
        // With nothing queued, no GL call is made at all, not even the upload.
        if( num < 1 ) return;
        shader.bind();
        mesh.bindBuffers(); // bind ARRAY_BOUND and INDEX_ARRAY_BUFFER
        OpenGL.glEnableVertexAttribArray(a_xyuv);
        // xy and uv are read together as one 4-float attribute; the stride is 32 bytes with color
        // (8 floats) or 16 without.
        OpenGL.glVertexAttribPointer(this.a_xyuv, 4, OpenGL.GL_FLOAT, false, color ? 32 : 16, 0);
        if(color) {
            OpenGL.glEnableVertexAttribArray(a_rgba);
            // Color starts 16 bytes into each vertex, right after the four xy/uv floats.
            OpenGL.glVertexAttribPointer(this.a_rgba, 4, OpenGL.GL_FLOAT, false, 32, 16);
        }
        // With uploadBuffer false, the mesh draws the vertex data it last received, so the same
        // batch can be drawn again with another projection.
        if(uploadBuffer) { mesh.setVertices(buffer); mesh.setBuffersData(usage); }
        // A null projection leaves the matrix already stored in the program's uniform.
        if(projection != null) OpenGL.glUniformMatrix4fv(this.u_projection, false, projection);
        // 4 is GL_TRIANGLES; each quad adds six indexes, so 3 quads draw 18.
        mesh.drawElements(4, 0, 6 * num); // GL_TRIANGLES
        // True empties the queue. False keeps it, so quads added later are appended after the ones
        // already drawn.
        if(unboundShader) { num = index = 0; }
    }

    /// Frees the GPU buffers and the instance's own shader.
    @Override
    public final void free() {
        // Deletes the buffers named by the mesh, then disables the attribute arrays this instance
        // enabled.
        OpenGL.glDeleteBuffers(mesh.getBuffers());
        OpenGL.glDisableVertexAttribArray(a_xyuv);
        if (color) OpenGL.glDisableVertexAttribArray(a_rgba);
        // The shared static shaders stay alive because other instances may be using them.
        if (shader != null)
            if (shader != xy_uv) if (shader != xy_uv_rgba) shader.delete();
    }
}
