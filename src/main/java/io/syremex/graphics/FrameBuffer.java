/*
 * Wraps an OpenGL framebuffer by its id. The texture constructor generates a framebuffer, binds
 * it, attaches the texture as its first color target and binds framebuffer 0 again. The int
 * constructor wraps an existing id.
 */
package io.syremex.graphics;

import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.textures.Texture;

public class FrameBuffer {
    private static final int GL_FRAMEBUFFER = 36160;
    private static final int GL_COLOR_ATTACHMENT0 = 36064;
    private static final int GL_TEXTURE_2D = 3553;

    private final int id;

    public FrameBuffer(Texture texture) {
        id = OpenGL.glGenFramebuffers(1)[0];
        bind();
        OpenGL.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture.id, 0);
        unbind();
    }

    public FrameBuffer(int id) {
        this.id = id;
    }

    public void bind() {
        OpenGL.glBindFramebuffer(GL_FRAMEBUFFER, id);
    }

    public void unbind() {
        OpenGL.glBindFramebuffer(GL_FRAMEBUFFER,0);
    }

    /**
     * The delete call is only issued when OGL reports a desktop context.
     */
    public void delete() {
        if(OGL.desktop()) OpenGL.glDeleteFramebuffers(new int[] { id });
    }
}
