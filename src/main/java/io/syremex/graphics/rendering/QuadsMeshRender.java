/*
 * Collects quad vertex data into a float array and builds an index mesh with two triangles per
 * quad. Subclasses append vertices through xy and tuv, which share one write position; empty
 * rewinds it and resize reallocates both arrays. The shader and its projection uniform location
 * are never assigned here, so a subclass must set them before projection is called; free releases
 * the mesh, and the shader when one was set.
 */
package io.syremex.graphics.rendering;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;
import io.syremex.lang.interfaces.Freeable;

public class QuadsMeshRender implements Freeable {

  /**
   * Next free float slot in buffer, advanced by xy and tuv and reset by empty.
   */
  protected int index;
  protected int quads;
  protected int stride;
  protected int maxQuads;

  public float[] buffer;

  protected Mesh mesh;
  protected ShaderProgram shader;
  protected int u_projection;

  public QuadsMeshRender(int _maxQuads, int stride_fix) {
    // stride_fix is the number of floats per vertex, so stride is floats per quad: with 4 floats
    // per vertex, each quad takes 16.
    stride = 4 * stride_fix;
    // Stored as one less than the capacity, which is the highest quad number.
    maxQuads = _maxQuads - 1;
    buffer = new float[stride * _maxQuads];

    short[] _indexes = new short[6 * _maxQuads];
    // The four vertices n..n+3 of each quad become triangles (n, n+1, n+2) and (n+2, n+3, n), so
    // quad 1 yields 4,5,6,6,7,4; the values are held as 16-bit shorts.
    for(int i = 0, n = 0; i < _indexes.length; i += 6, n += 4) {
      _indexes[i + 0] = (short)(n + 0);
      _indexes[i + 1] = (short)(n + 1);
      _indexes[i + 2] = _indexes[i + 3] = (short)(n + 2);
      _indexes[i + 4] = (short)(n + 3);
      _indexes[i + 5] = (short)(n + 0);
    }

    mesh = new Mesh(_maxQuads * 4, _indexes.length, stride);
    mesh.setIndexes(_indexes);
  }

  public final int size() {
    // Quad capacity, derived from the buffer length rather than from maxQuads.
    return buffer.length / stride;
  }

  public void resize(int _maxQuads) {
    int expand_index = stride * _maxQuads;
    float[] nb = new float[expand_index];
    float[] ob = buffer;
    // Copies the shorter of the two lengths, so growing keeps every float and shrinking drops the
    // tail.
    int _length = ob.length < nb.length ? ob.length : nb.length;
    System.arraycopy(ob, 0, nb, 0, _length);

    buffer = nb;
    maxQuads = _maxQuads - 1;

    short[] _indexes = new short[6 * _maxQuads];
    for (int i = 0, n = 0; i < _indexes.length; i += 6, n += 4) {
      _indexes[i + 0] = (short) (n + 0);
      _indexes[i + 1] = (short) (n + 1);
      _indexes[i + 2] = _indexes[i + 3] = (short) (n + 2);
      _indexes[i + 4] = (short) (n + 3);
      _indexes[i + 5] = (short) (n + 0);
    }

    // The index table depends on the quad count, so it is rebuilt for the new size.
    mesh.expand(_maxQuads * 4, _indexes.length);
    mesh.setIndexes(_indexes);
  }

  public final void projection(float[] projection) {
    // Uniform uploads apply to the bound program, so the shader is bound first.
    shader.bind();
    OpenGL.glUniformMatrix4fv(u_projection, false, projection);
  }

  protected final void xy(float x, float y) {
    // Callers must write components in the vertex layout's order; writing past the buffer throws
    // ArrayIndexOutOfBoundsException.
    buffer[index++] = x;
    buffer[index++] = y;
  }

  protected final void tuv(float u, float v) {
    buffer[index++] = u;
    buffer[index++] = v;
  }

  public final void empty() {
    // Rewinds without clearing buffer, so later writes overwrite the old floats.
    quads = index = 0;
  }

  @Override
  public void free() {
    mesh.free();
    // Nothing in this class sets shader, hence the null check.
    if(shader != null)
      shader.delete();
  }
}
