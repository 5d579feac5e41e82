/*
 * Forwards each call to android.opengl.GLES20 one to one, adding only what the Java binding needs.
 * Integer queries go through a one-element array and return its single value. glGen* calls
 * allocate the n-name array that GL fills, and delete calls pass the array's own length as the
 * count. The buffer uploads turn the buffer's remaining elements into a byte size. Bind-style
 * calls such as glBindBuffer, glBindTexture and glUseProgram set GL state that later calls rely
 * on; for example, glBufferData fills whichever buffer was last bound to its target.
 */
package io.syremex.graphics.context;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Static facade over GLES20 with the calls the engine makes. Unlike OGL it tracks no state: every
 * call goes straight to GL, on the thread that owns the context.
 *
 * @see OGL
 */
public final class OpenGL {

    /**
     * These constants have the same numbers as the GL enums of the same names, so they can be
     * passed straight to the methods here.
     */
    public static final int GL_CLAMP_TO_EDGE = 0x812F;
    public static final int GL_EXTENSIONS = 0x1F03;
    public static final int GL_FLOAT = 0x1406;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;

    /*
	 * S T A T E
	 */

    public static void glActiveTexture(int texture) {
        // Takes GL_TEXTURE0 plus the unit number, not the bare unit; unit 2 is GL_TEXTURE0 + 2.
        GLES20.glActiveTexture(texture);
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    public static void glClear(int mask) {
        // The mask may combine several buffer bits with bitwise OR, to clear them in one call.
        GLES20.glClear(mask);
    }

    public static void glClearColor(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
    }

    public static void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    public static void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    public static int glGetInteger(int pname) {
        final int[] value = new int[1];
        // Suited only to pnames that yield a single integer, since the array holds one value.
        GLES20.glGetIntegerv(pname, value, 0);
        return value[0];
    }

    /**
     * Returns GL's answer unchanged, null when no context is current.
     */
    public static String glGetString(int name) {
        return GLES20.glGetString(name);
    }

    public static void glPixelStorei(int pname, int param) {
        // For example, an unpack alignment of 1 lets rows whose byte length is not a multiple of 4
        // upload without padding.
        GLES20.glPixelStorei(pname, param);
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // Rows are read from the bottom-left origin upward and written into the buffer starting at
        // its position.
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
    }

    public static void glStencilFunc(int func, int ref, int mask) {
        GLES20.glStencilFunc(func, ref, mask);
    }

    public static void glStencilMask(int mask) {
        GLES20.glStencilMask(mask);
    }

    public static void glStencilOp(int fail, int zfail, int zpass) {
        GLES20.glStencilOp(fail, zfail, zpass);
    }

    public static void glViewport(int x, int y, int width, int height) {
        // Uses the same bottom-left, window-pixel convention as GLViewport.
        GLES20.glViewport(x, y, width, height);
    }

    /*
	 * B U F F E R S
	 */

    public static int[] glGenBuffers(int n) {
        // n = 0 yields an empty array; a negative n throws NegativeArraySizeException before GL is
        // called.
        final int[] buffers = new int[n];
        GLES20.glGenBuffers(n, buffers, 0);
        return buffers;
    }

    public static void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    /**
     * Uploads the remaining floats, 4 bytes each.
     */
    public static void glBufferData(int target, FloatBuffer data, int usage) {
        // The size is counted from position to limit, so the buffer must be flipped first; 12
        // remaining floats upload 48 bytes.
        GLES20.glBufferData(target, data.remaining() * 4, data, usage);
    }

    /**
     * Uploads the remaining shorts, 2 bytes each.
     */
    public static void glBufferData(int target, ShortBuffer data, int usage) {
        // For example, 6 remaining shorts upload 12 bytes.
        GLES20.glBufferData(target, data.remaining() * 2, data, usage);
    }

    public static void glDeleteBuffers(int[] buffers) {
        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
    }

    public static void glDrawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
    }

    /**
     * Draws from the bound element array buffer; offset is in bytes.
     */
    public static void glDrawElements(int mode, int count, int type, int offset) {
        // To start at the fourth index of GL_UNSIGNED_SHORT indices, the offset is 3 * 2 = 6.
        GLES20.glDrawElements(mode, count, type, offset);
    }

    public static void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public static void glDisableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    /**
     * Points the attribute into the bound array buffer; offset is in bytes.
     */
    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, long offset) {
        // GLES20 takes an int offset, so the long is narrowed and must stay below 2^31. For an
        // interleaved vertex of two position floats followed by texture coordinates, the stride is
        // the vertex size and the coordinate offset is 8.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, (int) offset);
    }

    /*
	 * F R A M E B U F F E R S
	 */

    public static int[] glGenFramebuffers(int n) {
        final int[] framebuffers = new int[n];
        GLES20.glGenFramebuffers(n, framebuffers, 0);
        return framebuffers;
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        // Binding name 0 returns drawing to the default framebuffer.
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // In GLES 2.0, the level must be 0.
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    public static void glDeleteFramebuffers(int[] framebuffers) {
        GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
    }

    /*
	 * T E X T U R E S
	 */

    public static int[] glGenTextures(int n) {
        final int[] textures = new int[n];
        GLES20.glGenTextures(n, textures, 0);
        return textures;
    }

    public static void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    /**
     * A name from glGenTextures counts as a texture only after it has been bound once.
     */
    public static boolean glIsTexture(int texture) {
        return GLES20.glIsTexture(texture);
    }

    public static void glDeleteTextures(int[] textures) {
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    public static void glTexParameteri(int target, int pname, int param) {
        GLES20.glTexParameteri(target, pname, param);
    }

    public static int glGetTexParameteri(int target, int pname) {
        final int[] value = new int[1];
        GLES20.glGetTexParameteriv(target, pname, value, 0);
        return value[0];
    }

    public static void glGenerateMipmap(int target) {
        // In GLES 2.0, mipmaps can be generated only for textures whose dimensions are powers of
        // two.
        GLES20.glGenerateMipmap(target);
    }

    /**
     * GLES 2.0 has no pixel unpack buffer, so the only offset is 0: storage is allocated and
     * left undefined, as with a null buffer.
     */
    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, long pixelsOffset) {
        GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, null);
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels) {
        // Pixels are read from the buffer's position; a null buffer allocates storage and leaves
        // it undefined.
        GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void glTexSubImage2D(int target, int level, int x, int y, int width, int height, int format, int type, Buffer pixels) {
        // The rectangle must lie inside storage already allocated by glTexImage2D.
        GLES20.glTexSubImage2D(target, level, x, y, width, height, format, type, pixels);
    }

    /*
	 * S H A D E R S
	 */

    public static int glCreateShader(int type) {
        // Returns 0 if GL cannot create the shader.
        return GLES20.glCreateShader(type);
    }

    public static void glShaderSource(int shader, String source) {
        GLES20.glShaderSource(shader, source);
    }

    public static void glCompileShader(int shader) {
        // Success is read afterwards through glGetShaderi with GL_COMPILE_STATUS.
        GLES20.glCompileShader(shader);
    }

    public static int glGetShaderi(int shader, int pname) {
        final int[] value = new int[1];
        GLES20.glGetShaderiv(shader, pname, value, 0);
        return value[0];
    }

    public static void glDeleteShader(int shader) {
        // While the shader is attached to a program, GL defers the deletion until it is detached.
        GLES20.glDeleteShader(shader);
    }

    public static int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public static void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    public static void glDetachShader(int program, int shader) {
        GLES20.glDetachShader(program, shader);
    }

    public static void glLinkProgram(int program) {
        // The result is read through glGetProgrami with GL_LINK_STATUS.
        GLES20.glLinkProgram(program);
    }

    public static void glValidateProgram(int program) {
        GLES20.glValidateProgram(program);
    }

    public static int glGetProgrami(int program, int pname) {
        final int[] value = new int[1];
        GLES20.glGetProgramiv(program, pname, value, 0);
        return value[0];
    }

    public static boolean glIsProgram(int program) {
        return GLES20.glIsProgram(program);
    }

    public static void glUseProgram(int program) {
        GLES20.glUseProgram(program);
    }

    public static void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    public static int glGetAttribLocation(int program, String name) {
        // Returns -1 for a name that is not an active attribute, for example one the compiler
        // optimized out.
        return GLES20.glGetAttribLocation(program, name);
    }

    public static int glGetUniformLocation(int program, String name) {
        // Returns -1 for an inactive uniform; GL ignores uniform calls made with -1.
        return GLES20.glGetUniformLocation(program, name);
    }

    public static void glUniform1i(int location, int x) {
        // Applies to the program in use. For a sampler, x is the plain unit number, such as 2, not
        // GL_TEXTURE0 + 2.
        GLES20.glUniform1i(location, x);
    }

    /**
     * Uploads one 4x4 matrix from the start of the array.
     */
    public static void glUniformMatrix4fv(int location, boolean transpose, float[] matrix) {
        // Reads 16 floats starting at index 0. GLES 2.0 accepts only false for transpose.
        GLES20.glUniformMatrix4fv(location, 1, transpose, matrix, 0);
    }

}
