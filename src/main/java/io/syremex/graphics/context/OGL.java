/*
 * Static front end over a single GraphicsManager, which it forwards context, program, texture,
 * viewport, blending, clear color and projection calls to. The static initializer builds the first
 * manager and reads the GL version string to tell OpenGL ES from desktop GL, so GL must be usable
 * when this class first loads. Setters update the current context's cache as they call GL. free
 * discards the whole manager and starts a new one with a single context.
 */
package io.syremex.graphics.context;

import io.syremex.api.App;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.textures.Texture;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Point;

/**
 * Wrapper of OpenGL features that tracks state to skip redundant calls,
 * and manages contexts.
 * <p>
 * Contexts allow a specific configuration to be loaded for the application
 * and/or components.
 *
 *
 * @see OpenGL#glViewport(int, int, int, int)
 *
 *
 */
public class OGL {

    private static final int GL_VERSION = 7938;
    private static final int GL_BLEND = 3042;
    private static final int GL_ONE = 1;
    private static final int GL_SRC_ALPHA = 770;
    private static final int GL_ONE_MINUS_SRC_ALPHA = 771;
    private static final int GL_COLOR_BUFFER_BIT = 16384;
    private static final int GL_DEPTH_TEST = 2929;
    private static final int GL_MULTISAMPLE = 32925;

    /**
     * This is replaced on every free, so context indexes and registrations made before free no
     * longer exist afterwards.
     */
    private static GraphicsManager manager;

    private static boolean GLES;
    public static boolean GLES3;

    static {
        free();
        final String versionString = OpenGL.glGetString(GL_VERSION);
        GLES = versionString.contains("OpenGL ES");
        // True only for an OpenGL ES 3.x version string.
        GLES3 = GLES && versionString.contains("OpenGL ES 3");
    }

    /**
     * @return true if platform is a desktop.
     */
    public static boolean desktop() {
        return !GLES;
    }

    /*
	 * G L
	 */

    /**
     * Release old textures, programs and context
     */
    public static void free() {
        // GL objects still registered with the old manager are deleted before it is replaced.
        if(manager != null) manager.free();
        manager = new GraphicsManager();
    }

    public static int create() {
        return manager.createContext();
    }

    /**
     * Only swaps the caches; setAndRestore also pushes the target's saved state back into GL.
     */
    public static boolean set(int context) {
        return manager.set(context);
    }

    /**
     * Snapshots the current context; restore later reapplies this snapshot.
     */
    public static void save() {
        manager.ctx.save();
    }

    public static void reset() {
        manager.ctx.reset();
    }

    public static void restore() {
        manager.restore();
    }

    public static void remove(int context) {
        manager.removeContext(context);
    }

    public static int createAndCopy(int context) {
        return manager.createAndCopy(context);
    }

    public static int createAndSet() {
        return manager.createAndSet();
    }

    /**
     * Returns false without restoring when set refuses the switch.
     */
    public static boolean setAndRestore(int context) {
        if(set(context)) {
            restore();
            return true;
        }
        return false;
    }

    public static int current() {
        return manager.ctx.index;
    }

    /*
	 * P R O G R A M
	 */

    public static void addProgram(ShaderProgram program) {
        manager.programs.add(program);
    }

    public static void removeProgram(ShaderProgram program) {
        manager.programs.remove(program);
    }

    public static void addTexture(Texture texture) {
        manager.textures.add(texture);
    }

    /**
     * Deletes the GL texture and unregisters it. The cached binding is then cleared with -1, so
     * the next bindTexture reaches GL even if it reuses the deleted id.
     */
    public static void removeTexture(Texture texture) {
        OpenGL.glDeleteTextures(new int[] { texture.id });
        int index = manager.textures.indexOf(texture);
        if(index >= 0) manager.textures.remove(index);
        OGL.bindTexture(0, -1);
    }

    /**
     * Use a shader program
     * @param program the shader to use. Use 0 as default.
     *
     * @see ShaderProgram
     */
    public static void useProgram(int program) {
        manager.useProgram(program);
    }

    /**
     * @return the id of current {@link ShaderProgram}.
     *
     * @see ShaderProgram#id
     */
    public static int currentProgram() {
        return manager.ctx.program;
    }

    public static void activeTexture(int id) {
        manager.activeTexture(id);
    }

    public static void bindTexture(int target, int texture) {
        manager.bindTexture(target, texture);
    }

    public static int activeTexture() {
        return manager.ctx.textureUnit;
    }

    public static int lastTexture() {
        return manager.ctx.maxTextureUnit;
    }

    public static int currentTexture() {
        return manager.ctx.texture;
    }

    /*
	 * V I E W P O R T
	 */

    /**
     * @return the current viewport in use.
     *
     * @see OpenGL
     */
    public static GLViewport getViewport() {
        return manager.ctx.viewport;
    }

    /**
     * The index must name an existing context; position returns -1 otherwise.
     */
    public static GLViewport getViewport(int context) {
        return manager.contexts.get(manager.position(context)).viewport;
    }

    public static void glViewport(GLViewport viewport) {
        glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
    }

    public static void glViewport(Size size) {
        glViewport(size.width, size.height);
    }

    public static void glViewport(int width, int height) {
        glViewport(0, 0, width, height);
    }

    /**
     * Unlike the bindings, the viewport is always sent to GL. It is recorded so that unproject and
     * restore use it.
     */
    public static void glViewport(int x, int y, int width, int height) {
        manager.ctx.viewport.set(x, y, width, height);
        OpenGL.glViewport(x, y, width, height);
    }

    /*
	 * M A T R I X
	 */

    public static float[] projection() {
        // This is the live array of the current context, so writing into it changes that context's
        // projection, as config2D does.
        return manager.ctx.projection;
    }

    public static float[] projection(int context) {
        return manager.contexts.get(manager.position(context)).projection;
    }

    /*
	 * A L P H A
	 */

    public static void enableAlpha() {
        // Blending is toggled only when the cache differs, which is why GraphicsManager.restore
        // inverts the cache first.
        if(!manager.ctx.blend) {
            OpenGL.glEnable(GL_BLEND);
            manager.ctx.blend = true;
        }
    }

    /**
     * Disable alpha blending.
     */
    public static void disableAlpha() {
        if(manager.ctx.blend) {
            OpenGL.glDisable(GL_BLEND);
            manager.ctx.blend = false;
        }
    }

    /**
     * The source color is taken unscaled and the destination is scaled by one minus source alpha;
     * config2D picks this when additiveBlend is true.
     */
    public static void blendOne() {
        OpenGL.glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Standard alpha blending: the source is scaled by its alpha and the destination by one minus
     * that alpha.
     */
    public static void blendSrc() {
        OpenGL.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void glClearColor(RGB rgb) {
        // Alpha is forced to 1.
        glClearColor(rgb.r, rgb.g, rgb.b, 1f);
    }

    public static void glClearColor(RGBA rgba) {
        glClearColor(rgba.r, rgba.g, rgba.b, rgba.a);
    }

    /**
     * Unlike the other setters, nothing is skipped here; every call reaches both GL and the cache.
     */
    public static void glClearColor(float r, float g, float b, float a) {
        OpenGL.glClearColor(r, g, b, a);
        manager.ctx.clearColor.to(r, g, b, a);
    }

    public static void unproject(Point pt) {
        manager.unproject(pt);
    }

    public static void unproject(Point pt, float[] projection) {
        manager.unproject(pt, projection);
    }

    public static void unproject(Point pt, GLViewport viewport, float[] projection) {
        manager.unproject(pt, viewport, projection);
    }

    public static void unproject(Point pt, GLViewport viewport, GLViewport screen, float[] projection) {
        manager.unproject(pt, viewport, screen, projection);
    }

    public static void project(Point pt) {
        manager.project(pt);
    }

    public static void project(Point pt, float[] projection) {
        manager.project(pt, projection);
    }

    public static void project(Point pt, GLViewport viewport, float[] projection) {
        manager.project(pt, viewport, projection);
    }

    public static void clearColorBuffer() {
        OpenGL.glClear(GL_COLOR_BUFFER_BIT);
    }

    public static void set2D(App app) {
        // Sets the app's canvas buffer up for 2D with a black clear color and source-alpha
        // blending.
        config2D(app.canvas().buffer(), new RGB(0, 0, 0), true, false);
    }

    public static void config2D(Size size) {
        config2D(size, new RGB(0, 0, 0), true, false);
    }

    /**
     * Steps run in this order: viewport, clear color, depth test off, multisampling on desktop
     * only, optional blending, and finally an orthographic projection spanning 0 to width and 0 to
     * height, with near 0.01 and far 100, written into the current context's projection. Example:
     * a size of 800x600 spans x 0 to 800 and y 0 to 600.
     */
    public static void config2D(Size size, RGB clearColor, boolean alpha, boolean additiveBlend) {
        OGL.glViewport(size);
        OGL.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1f);
        OpenGL.glDisable(GL_DEPTH_TEST);
        if(OGL.desktop()) OpenGL.glEnable(GL_MULTISAMPLE);
        // When alpha is false, blending is left as it was, not disabled.
        if(alpha) {
            OGL.enableAlpha();
            if(additiveBlend) OGL.blendOne();
            else OGL.blendSrc();
        }

        Matrix.orthographic(OGL.projection(), 0f, 0f, size.width, size.height, 0.01f, 100f);
    }

    /**
     * Same as the RGB overload but leaves the clear color untouched.
     */
    public static void config2D(Size size, boolean alpha, boolean additiveBlend) {
        OGL.glViewport(size);
        OpenGL.glDisable(GL_DEPTH_TEST);
        if(OGL.desktop()) OpenGL.glEnable(GL_MULTISAMPLE);
        if(alpha) {
            OGL.enableAlpha();
            if(additiveBlend) OGL.blendOne();
            else OGL.blendSrc();
        }
        Matrix.orthographic(OGL.projection(), 0f, 0f, size.width, size.height, 0.01f, 100f);
    }

}
