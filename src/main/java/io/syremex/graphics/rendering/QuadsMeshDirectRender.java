/*
 * Keeps a mesh whose index buffer splits each quad into two triangles, and writes vertex floats
 * straight into the mesh's vertex store through xy and tuv. The byte stride comes from the number
 * of floats per vertex. The shader and u_projection fields are not assigned in this class and must
 * be set before projection() is called. resize rebuilds the indexes for a new capacity and raises
 * updateIndexBuffer again.
 */
package io.syremex.graphics.rendering;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;
import io.syremex.lang.interfaces.Freeable;

public class QuadsMeshDirectRender implements Freeable {

    protected ShaderProgram shader;
    protected Mesh mesh;

    protected boolean updateIndexBuffer = true;
    protected int maxQuads, stride, quads, u_projection;
    public QuadsMeshDirectRender(int maxQuads, int floatAtributes) {
        // Floats per vertex times 4 bytes gives the byte stride; 4 floats give 16.
        stride = floatAtributes * 4;
        this.maxQuads = maxQuads - 1;
        short[] b_indexes = new short[maxQuads * 6]; // 6 indexes on each iteration
        // Quad k uses vertices 4k to 4k+3, forming the triangles (0, 1, 2) and (2, 3, 0) relative
        // to its first vertex; quad 1 gives 4, 5, 6, 6, 7, 4.
        for(int i = 0, j = 0, k = b_indexes.length; j < k; j += 6, i += 4)
        { // two triangles per quad
            b_indexes[j] = (short)(i); // 1st component listed
            b_indexes[j + 1] = (short)(i + 1); // 2nd
            b_indexes[j + 2] = b_indexes[j + 3] = (short)(i + 2); // 3rd listed two times
            b_indexes[j + 4] = (short)(i + 3); // 4th
            b_indexes[j + 5] = (short)(i); // 1st again
        }
        mesh = new Mesh(maxQuads * 4, b_indexes.length, stride); // VERTICES(4)
        mesh.setIndexes(b_indexes);
    }

    public final int size() { return maxQuads - 1; }

    /**
     * Resizes the index buffer to hold {@code maxQuads} quads.
     */
    public void resize(int maxQuads) {
        this.maxQuads = maxQuads - 1;
        short[] b_indexes = new short[maxQuads * 6];
        for(int i = 0, j = 0, k = b_indexes.length; j < k; j += 6, i += 4) {
            b_indexes[j] = (short)(i);
            b_indexes[j + 1] = (short)(i + 1);
            b_indexes[j + 2] = b_indexes[j + 3] = (short)(i + 2);
            b_indexes[j + 4] = (short)(i + 3);
            b_indexes[j + 5] = (short)(i);
        }
        mesh.expand(maxQuads * 4, b_indexes.length);
        mesh.setIndexes(b_indexes);
        // Set back to true, as at construction, once new indexes have been given to the mesh.
        updateIndexBuffer = true;
    }

    public final void projection(float[] projection) {
        shader.bind();
        // glUniformMatrix4fv writes to the currently bound program, so the bind must come first.
        OpenGL.glUniformMatrix4fv(u_projection, false, projection);
    }

    protected final void xy(float x, float y) {
        // Each put appends at the vertex store's current position, so callers write x, y and then
        // u, v for each vertex in order.
        mesh.vertices.put(x);
        mesh.vertices.put(y);
    }

    protected final void tuv(float u, float v) {
        mesh.vertices.put(u);
        mesh.vertices.put(v);
    }

    /**
     * Resets only the quad count.
     */
    public final void empty() { quads = 0; }

    /**
     * The shader is deleted only if one was assigned.
     */
    @Override public void free() { mesh.free(); if(shader != null) shader.delete(); }
}
