/*
 * Holds the vertex data of one mesh in an NIO float buffer, an optional short index buffer, and
 * the OpenGL buffer names they upload to. expand sizes the buffers, setVertices and setIndexes
 * fill them, the bind and set...Data methods upload them, and draw picks an indexed or plain draw.
 * Binding and upload need the buffer names the constructor creates when generate is true.
 */
package io.syremex.graphics.rendering;

import io.syremex.graphics.context.OpenGL;
import io.syremex.util.Buffers;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Mesh representation
 */
public class Mesh {
    private ShortBuffer indexes;
    private int index;
    private int vertex;
    private int stride;
    private int[] buffer;
    private boolean hasIndexes;
    /**
     * Float count is vertex count times stride, so stride here means floats per vertex.
     */
    FloatBuffer vertices;

    public Mesh (int vertexes, int indexes, int stride) {this(vertexes, indexes, stride, true);}

    public Mesh (int vertexes, int indexes, int stride, boolean generate) {
        this.stride = stride;
        expand(vertexes, indexes);
        // One buffer name for vertices, plus a second for indexes only when an index count above
        // zero was given; getIndexBuffer and bindIndexBuffer read that second slot.
        if (generate) {buffer = OpenGL.glGenBuffers(hasIndexes ? 2 : 1);}
    }

    public final void reset (int vertexes, int indexes, int stride) {
        this.stride = stride;
        expand(vertexes, indexes);
    }

    /**
     * Allocates new buffers each call rather than growing the old ones. With stride 4, expand(4,
     * 6) gives 16 floats and, from the doubling below, 12 shorts.
     */
    public final void expand (int vertexes, int indexes) {
        vertex = vertexes * stride;
        index = indexes * 2;
        vertices = Buffers.floatBuffer(vertex);
        hasIndexes = indexes > 0;
        // With zero indexes the index buffer is not allocated here, so later draws use
        // glDrawArrays.
        if (hasIndexes) {this.indexes = Buffers.shortBuffer(index);}
    }

    public final void setVertices (float[] data) {setVertices(data, 0, data.length);}
    public final void setVertices (float[] data, int offset) {setVertices(data, offset, data.length - offset);}
    /**
     * Clear, put, then flip leaves position 0 and limit equal to length, so glBufferData sends
     * exactly the written floats; writing more than the capacity throws BufferOverflowException.
     */
    public final void setVertices (float[] data, int offset, int length) {((Buffer) vertices).clear(); vertices.put(data, offset, length); ((Buffer) vertices).flip();}
    public final void setIndexes (short[] data) {setIndexes(data, 0, data.length);}
    public final void setIndexes (short[] data, int offset) {setIndexes(data, offset, data.length - offset);}
    public final void setIndexes (short[] data, int offset, int length) {((Buffer) indexes).clear(); indexes.put(data, offset, length); ((Buffer) indexes).flip();}

    // 34962 = GL_ARRAY_BUFFER, 34963 = GL_ELEMENT_ARRAY_BUFFER
    public final void bindVertexBuffer() {OpenGL.glBindBuffer(34962, buffer[0]);}
    public final void bindIndexBuffer() {OpenGL.glBindBuffer(34963, buffer[1]);}
    /**
     * Needs both buffer names, so it applies only to meshes generated with indexes.
     */
    public final void bindBuffers() {bindVertexBuffer(); bindIndexBuffer();}

    public final void setVertexBufferData (int usage) {OpenGL.glBufferData(34962, vertices, usage);}
    public final void setIndexBufferData (int usage) {OpenGL.glBufferData(34963, indexes, usage);}
    public final void setBuffersData (int usage) {setBuffersData(usage, usage);}
    public final void setBuffersData (int vertexesUsage, int indexesUsage) {setVertexBufferData(vertexesUsage); setIndexBufferData(indexesUsage);}

    public final void drawArrays (int mode, int offset, int vertexes) {OpenGL.glDrawArrays(mode, offset, vertexes);}
    // 5123 = GL_UNSIGNED_SHORT
    public final void drawElements (int mode, int offset, int indexes) {OpenGL.glDrawElements(mode, indexes, 5123, offset);}

    /**
     * For indexed meshes offset goes to glDrawElements as the index-buffer offset and count as the
     * index count; otherwise offset is the first vertex and count the vertex count.
     */
    public final Mesh draw (int mode, int offset, int count) {
        if (hasIndexes) {drawElements(mode, offset, count);}
        else {drawArrays(mode, offset, count);}
        return this;
    }

    public final int getVertexBuffer() {return buffer[0];}
    public final int getIndexBuffer() {return buffer[1];}
    public final int getVertexSize() {return vertex;}
    public final int getIndexSize() {return index;}
    public final int stride() {return stride;}
    public final int[] getBuffers() {return buffer;}
    public final FloatBuffer getVertices() {return vertices;}
    public final ShortBuffer getIndexes() {return indexes;}

    /**
     * Free mesh
     */
    public void free() {OpenGL.glDeleteBuffers(buffer);}
}
