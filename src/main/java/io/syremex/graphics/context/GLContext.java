/*
 * One tracked GL state plus a saved snapshot, identified by an index. save copies the live fields
 * into the snapshot, and copyTo duplicates both the live and the saved state into another context.
 */
package io.syremex.graphics.context;

class GLContext extends GLState {

    final GLState saved = new GLState();
    int index;

    GLContext(int index) {
        this.index = index;
    }

    final void save() {
        saved.program = this.program;
        saved.texture = this.texture;
        saved.textureUnit = this.textureUnit;
        saved.maxTextureUnit = this.maxTextureUnit;
        saved.blend = this.blend;
        saved.clearColor.set(clearColor);
        saved.viewport.set(viewport.x, viewport.y, viewport.width, viewport.height);
        System.arraycopy(projection, 0, saved.projection, 0, 16);
    }

    void copyTo(GLContext other) {
        super.copyTo(other);
        saved.copyTo(other.saved);
    }

}
