/*
 * Cached values of the GL state that OGL tracks: bound program, bound texture, active unit,
 * highest unit used, blending, viewport, projection and clear color. An id of -1 means nothing is
 * known to be bound, so the next bind call goes through to GL.
 */
package io.syremex.graphics.context;

import io.syremex.colors.RGBA;

class GLState {

    GLViewport viewport = new GLViewport();

    int program = -1, texture = -1, textureUnit = -1, maxTextureUnit = -1;

    boolean blend;

    float[] projection = new float[16];

    RGBA clearColor = new RGBA();

    void copyTo(GLState other) {
        other.viewport = new GLViewport(viewport);
        other.program = this.program;
        other.texture = this.texture;
        other.textureUnit = this.textureUnit;
        other.maxTextureUnit = -1;
        other.blend = this.blend;
        System.arraycopy(projection, 0, other.projection, 0, 16);
        other.clearColor.set(clearColor);
    }

    final void reset() {
        program = -1;
        texture = -1;
        textureUnit = -1;
        maxTextureUnit = 0;
    }

}
