/*
 * Keeps a list of contexts and the current one, and routes binds through the current context's
 * cache so that repeated binds of the same id skip GL. set saves the outgoing context and resets
 * the incoming cache; restore then reapplies the incoming saved state to GL. Registered programs
 * and textures are held so that free can delete the ones GL still knows.
 */
package io.syremex.graphics.context;

import io.syremex.collections.Array;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.textures.Texture;
import io.syremex.log.Logger;
import io.syremex.math.Matrix;
import io.syremex.math.geometry.Point;

public final class GraphicsManager {

    private static final int GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS = 35661;
    private static final int GL_TEXTURE_2D = 3553;
    private static final int GL_TEXTURE0 = 33984;

    /**
     * Queried on first construction only and shared by every later manager.
     */
    private static int MAX_TEXTURE_UNITS = -1;

    final Array<ShaderProgram> programs;
    final Array<Texture> textures;

    final Array<GLContext> contexts;
    GLContext ctx;

    private final float[] coordinates = new float[4];

    /**
     * Index 0 goes to the constructor's context, so created contexts start at 1, and this manager
     * never reuses an index.
     */
    private int nextIndex = 1;

    GraphicsManager() {
        if(MAX_TEXTURE_UNITS < 0) MAX_TEXTURE_UNITS = OpenGL.glGetInteger(GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS);
        programs = new Array<>(6);
        textures = new Array<>(4);
        contexts = new Array<>(1);
        contexts.add(ctx = new GLContext(0));
    }

    public void free() {
        contexts.free();
        Array<Integer> glTextures = new Array<>(textures.size());
        for(Texture texture : textures) {
            if(OpenGL.glIsTexture(texture.id)) glTextures.add(texture.id);
        }
        OpenGL.glDeleteTextures(glTextures.toIntArray());
        for(ShaderProgram program : programs) {
            if(OpenGL.glIsProgram(program.id)) OpenGL.glDeleteProgram(program.id);
        }
        textures.free();
        programs.free();
        if(ctx != null) ctx.reset();
    }

    final int createContext() {
        GLContext context = new GLContext(nextIndex++);
        contexts.add(context);
        return context.index;
    }

    /**
     * A linear search that maps a context index to its list position, or -1. Example: after index
     * 1 is removed from [0,1,2], index 2 sits at position 1.
     */
    final int position(int index) {
        for(int i = 0; i < contexts.size(); i++) {
            if(contexts.get(i).index == index) return i;
        }
        return -1;
    }

    /**
     * Unknown indexes are ignored.
     */
    final void removeContext(int context) {
        int position = position(context);
        if(position < 0) return;
        GLContext c = contexts.remove(position);
        if(c != null && c == ctx && contexts.size() > 0) {
            // Falls back to the context before the removed one, or to the first one when the first
            // was removed. Contexts are looked up by their index fields, not list positions.
            set(contexts.get(position > 0 ? position - 1 : 0).index);
        }
    }

    /**
     * Returns false and changes nothing when the target is already current or safeGet yields no
     * context. The reset clears the incoming cache so that the next binds reach GL; call restore
     * to reapply its saved state.
     */
    public final boolean set(int context) {
        final GLContext newContext = contexts.safeGet(position(context));
        if(newContext == ctx || newContext == null) return false;
        if(ctx != null) ctx.save();
        ctx = newContext;
        ctx.reset();
        return true;
    }

    /**
     * Only the projection is copied back directly. The other values go through the normal calls,
     * which also refill the cache that reset cleared. Example: a saved unit of 2 differs from the
     * reset -1, so glActiveTexture runs; a saved texture of 5 is then bound.
     */
    final void restore() {
        if(ctx == null) return;
        ctx.reset();
        System.arraycopy(ctx.saved.projection, 0, ctx.projection, 0, 16); // copy matrix
        activeTexture(ctx.saved.textureUnit); // set active texture
        bindTexture(GL_TEXTURE_2D, ctx.saved.texture); // bind texture
        // GL may hold the other context's blending, so the cache is set to force the call.
        ctx.blend = !ctx.saved.blend;
        if(ctx.saved.blend) OGL.enableAlpha(); else OGL.disableAlpha(); // blending
        OGL.glViewport(ctx.saved.viewport);
        OGL.glClearColor(ctx.saved.clearColor.r, ctx.saved.clearColor.g, ctx.saved.clearColor.b, ctx.saved.clearColor.a);
    }

    /**
     * The source index must name an existing context; both its live and its saved state are
     * copied.
     */
    final int createAndCopy(int context) {
        GLContext newContext = new GLContext(nextIndex++);
        contexts.add(newContext);
        contexts.get(position(context)).copyTo(newContext);
        return newContext.index;
    }

    final int createAndSet() {
        int context = createContext();
        set(context);
        return context;
    }

    final void useProgram(int program) {
        if(ctx.program != program) OpenGL.glUseProgram(ctx.program = program);
    }

    /**
     * A texture of -1 only clears the cache without a GL call, which forces the next real bind to
     * go through.
     */
    final void bindTexture(int target, int texture) {
        if(ctx.texture == texture) return;
        ctx.texture = texture;
        if(texture != -1) OpenGL.glBindTexture(target, texture);
    }

    /**
     * Changing the unit clears the cached texture, because each unit has its own binding. A unit
     * above the highest seen in this context warns at 8 or more, or at the device limit. Example:
     * unit 3 with a limit of 16 is recorded with no warning.
     */
    final void activeTexture(int texture) {
        if(ctx.textureUnit == texture) return;
        OpenGL.glActiveTexture(GL_TEXTURE0 + (ctx.textureUnit = texture));
        if(texture > ctx.maxTextureUnit) {
            ctx.maxTextureUnit = texture;
            if(texture >= 8) {
                Logger.warn("gl", "Some devices might not support more than 8 simultaneous active textures");
            } else if(texture >= MAX_TEXTURE_UNITS) Logger.warn("gl", "You've reached the max active textures this device supports: " + texture + ":" + MAX_TEXTURE_UNITS);
        }
        ctx.texture = -1;
    }

    public final void unproject(Point pt) {
        unproject(pt, ctx.viewport, ctx.projection);
    }

    public final void unproject(Point pt, float[] projection) {
        unproject(pt, ctx.viewport, projection);
    }

    public final void unproject(Point pt, GLViewport viewport, float[] projection) {
        // Point y grows downward while GL window y grows upward, so y is flipped against the
        // viewport height. The four-argument form flips against a separate screen height instead.
        Matrix.unproject(pt.x, viewport.height - pt.y, 0f, projection, viewport.x, viewport.y, viewport.width, viewport.height, coordinates, 0);
        pt.to(coordinates[0], coordinates[1]);
    }

    public final void unproject(Point pt, GLViewport viewport, GLViewport screen, float[] projection) {
        Matrix.unproject(pt.x, screen.height - pt.y, 0f, projection, viewport.x, viewport.y, viewport.width, viewport.height, coordinates, 0);
        pt.to(coordinates[0], coordinates[1]);
    }

    public final void project(Point pt) {
        project(pt, ctx.viewport, ctx.projection);
    }

    public final void project(Point pt, float[] projection) {
        project(pt, ctx.viewport, projection);
    }

    public final void project(Point pt, GLViewport viewport, float[] projection) {
        Matrix.project(pt.x, pt.y, 0f, projection, viewport.x, viewport.y, viewport.width, viewport.height, coordinates, 0);
        pt.to(coordinates[0], coordinates[1]);
    }

}
