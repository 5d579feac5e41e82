/*
 * Static helpers that turn shader sources into a linked OpenGL program. Each stage is compiled
 * separately and yields a shader id or -1. createProgram rejects a -1 input, links through
 * createAttachLinkDD and then validates, so the caller gets a program id or -1. Failed objects are
 * deleted on each failure path. Once linking succeeds, the shaders are detached and deleted.
 */
package io.syremex.graphics;

import io.syremex.graphics.context.OpenGL;

public class ShaderProgramUtils {

    private static final int GL_VERTEX_SHADER = 35633;
    private static final int GL_FRAGMENT_SHADER = 35632;
    private static final int GL_COMPILE_STATUS = 35713;
    private static final int GL_LINK_STATUS = 35714;
    private static final int GL_VALIDATE_STATUS = 35715;
    private static final int GL_INFO_LOG_LENGTH = 35716;

    /**
     * A negative shader id is what compileShader returns on failure, so in that case no GL program
     * is created.
     */
    public static int createProgram(final int vertexShader, final int fragmentShader) {
        if (vertexShader < 0 || fragmentShader < 0)
            return -1;
        int program = createAttachLinkDD(vertexShader, fragmentShader);
        if (!validateProgram(program)) {
            OpenGL.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    public static int compileVertexShader(String shader) {
        return compileShader(GL_VERTEX_SHADER, shader);
    }

    public static int compileFragmentShader(String shader) {
        return compileShader(GL_FRAGMENT_SHADER, shader);
    }

    /**
     * After a successful link the shaders are deleted here, so the ids passed in must not be used
     * again; the linked program keeps the compiled stages.
     */
    public static int createAttachLinkDD(final int vertexShader, final int fragmentShader) {
        int program = OpenGL.glCreateProgram();
        attachShaders(program, vertexShader, fragmentShader);
        // Both shaders are detached before the failed program is deleted; the shaders themselves
        // stay alive in this case.
        if (!linkProgram(program)) {
            OpenGL.glDetachShader(program, vertexShader);
            OpenGL.glDetachShader(program, fragmentShader);
            OpenGL.glDeleteProgram(program);
            return -1;
        }
        OpenGL.glDetachShader(program, vertexShader);
        OpenGL.glDetachShader(program, fragmentShader);
        OpenGL.glDeleteShader(vertexShader);
        OpenGL.glDeleteShader(fragmentShader);
        return program;
    }

    public static int compileShader(final int shaderType, final String shaderSource) {
        int shader = OpenGL.glCreateShader(shaderType);
        OpenGL.glShaderSource(shader, shaderSource);
        OpenGL.glCompileShader(shader);
        // A compile status of 0 means failure. The label names the stage and the shader id, for
        // example "GL_VERTEX_SHADER #3 compilation error:".
        if (!shaderInfoLog(shader, GL_COMPILE_STATUS,
                (shaderType == GL_FRAGMENT_SHADER ? "GL_FRAGMENT" : "GL_VERTEX") + "_SHADER #" + shader + " compilation error:")) {
            OpenGL.glDeleteShader(shader);
            return -1;
        }
        return shader;
    }

    public static void attachShaders(final int program, final int vertexShader, final int fragmentShader) {
        OpenGL.glAttachShader(program, vertexShader);
        OpenGL.glAttachShader(program, fragmentShader);
    }

    public static boolean linkProgram(final int program) {
        OpenGL.glLinkProgram(program);
        return programInfoLog(program, GL_LINK_STATUS, "ShaderProgram linking error: ");
    }

    public static boolean validateProgram(final int program) {
        OpenGL.glValidateProgram(program);
        return programInfoLog(program, GL_VALIDATE_STATUS, "Program validation error: ");
    }

    /**
     * Returns true unless the queried status reads 0. programInfoLog follows the same pattern for
     * link and validate status.
     */
    public static boolean shaderInfoLog(final int shader, final int status, final String message) {
        if (OpenGL.glGetShaderi(shader, status) == 0) {
            OpenGL.glGetShaderi(shader, GL_INFO_LOG_LENGTH);
            return false;
        }
        return true;
    }

    public static boolean programInfoLog(final int program, final int status, final String message) {
        if (OpenGL.glGetProgrami(program, status) == 0) {
            OpenGL.glGetProgrami(program, GL_INFO_LOG_LENGTH);
            return false;
        }
        return true;
    }

}
