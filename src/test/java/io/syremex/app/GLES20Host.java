package io.syremex.app;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's GL context: Robolectric reaches no GPU and answers glGetString with null, where a
 * device's context names its version. This answers as an OpenGL ES 2.0 context with no extensions,
 * and keeps the texture bound on each unit, as GL would.
 */
@Implements(GLES20.class)
public class GLES20Host extends ShadowGLES20
{
	/** The texture bound on each texture unit. */
	public static final int[] bound = new int[32];
	/**
	 * The active unit starts at 0, GL_TEXTURE0's unit, as GL's default does.
	 */
	private static int unit;

	@Implementation
	protected static String glGetString (int name)
	{
		// Only GL_VERSION answers; every other name, extensions included, gets an empty string.
		return (name == GLES20.GL_VERSION) ? "OpenGL ES 2.0 (Robolectric)" : "";
	}

	@Implementation
	protected static void glActiveTexture (int texture)
	{
		// GL ignores a unit it does not have
		if (texture >= GLES20.GL_TEXTURE0 && texture < GLES20.GL_TEXTURE0 + bound.length) {
			// For example, GL_TEXTURE0 + 3 selects unit 3.
			unit = texture - GLES20.GL_TEXTURE0;
		}
	}

	@Implementation
	protected static void glBindTexture (int target, int texture)
	{
		// The target is ignored: there is one slot per unit, whatever target is bound.
		bound[unit] = texture;
	}
}
