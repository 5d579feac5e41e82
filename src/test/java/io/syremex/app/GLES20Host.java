package io.syremex.app;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's GL context: Robolectric reaches no GPU and answers glGetString with null, where a
 * device's context names its version. This answers as an OpenGL ES 2.0 context with no extensions.
 */
@Implements(GLES20.class)
public class GLES20Host extends ShadowGLES20
{
	@Implementation
	protected static String glGetString (int name)
	{
		return (name == GLES20.GL_VERSION) ? "OpenGL ES 2.0 (Robolectric)" : "";
	}
}
