/*
 * Compiles a vertex and fragment source pair into a linked program through ShaderProgramUtils.
 * Programs that succeed are registered with OGL so that OGL.free can delete them. Streams are
 * first read to text and then passed to the string constructor. bind goes through OGL, which skips
 * the GL call when the same id is already in use.
 */
package io.syremex.graphics;

import io.syremex.files.TextReader;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;

import java.io.InputStream;

public class ShaderProgram {

    public int id;

    private int vertex, fragment;

    private final static int ATTRIBUTE = 0;
    private final static int UNIFORM = 1;

    public ShaderProgram(InputStream vertex, InputStream fragment) {
        this(new TextReader(), vertex, fragment);
    }

    public ShaderProgram(TextReader fileReader, InputStream vertex, InputStream fragment) {
        this(fileReader.read(vertex), fileReader.read(fragment));
    }

    public ShaderProgram(String vertexShader, String fragmentShader) {
        // With a null source the id stays 0 and the program is never registered.
        if(vertexShader == null || fragmentShader == null) return;
        vertex = ShaderProgramUtils.compileVertexShader(vertexShader);
        fragment = ShaderProgramUtils.compileFragmentShader(fragmentShader);

        id = ShaderProgramUtils.createProgram(vertex, fragment);

        // createProgram returns -1 for any compile, link or validation failure, and such programs
        // are not registered.
        if (id < 0)
            return;
        OGL.addProgram(this);
    }

    /*
     * Recreates the program from the stored shader ids.
     */
    @Deprecated
    public void regen() {
        id = ShaderProgramUtils.createProgram(vertex, fragment);
    }

    public int program() {
        return id;
    }

    /**
     * For example "a_position" is looked up as an attribute and "u_matrix" as a uniform; any other
     * name returns -1 without a GL call.
     */
    public int get(String name) {
        if (name.startsWith("a_")) return getAttributeLocation(name);
        if (name.startsWith("u_")) return getUniformLocation(name);
        return -1;
    }

    public int getAttributeLocation(String name) {
        return OpenGL.glGetAttribLocation(id, name);
    }

    public int getUniformLocation(String name) {
        return OpenGL.glGetUniformLocation(id, name);
    }

    public final void bind() {
        OGL.useProgram(id);
    }

    public void delete() {
        if (OpenGL.glIsProgram(id)) {
            OpenGL.glDeleteProgram(id);
            OGL.removeProgram(this);
        }
    }

    public enum PrecisionFormat {
        HIGHP, MEDIUMP, LOWP
    }

}
