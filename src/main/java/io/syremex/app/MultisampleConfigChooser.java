/*
 * EGL config chooser for ES 2 RGB565 surfaces without depth that tries three stages in turn:
 * 2-sample multisampling, NV coverage anti-aliasing, then none. Each stage first asks only for a
 * count of matches, and the last stage with matches decides the attributes for the final fetch.
 * The fetch then prefers the first config whose red size is exactly 5, else the first one. mValue
 * is scratch shared by the fallback counts and findConfigAttrib, and usesCoverageAa reports
 * whether the coverage stage was chosen.
 */
package io.syremex.app;

import android.opengl.GLSurfaceView;

import io.syremex.log.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/* Constants ................................ */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Attribute keys for the coverage anti-aliasing fallback stage.
	 */
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

	/* Fields ................................... */
	private final int SAMPLES = 2;
	private int[] mValue;
	private boolean mUsesCoverageAa;
	
	/* Constructor .............................. */
	public MultisampleConfigChooser ()
	{
	}
	
	public EGLConfig chooseConfig (EGL10 egl, EGLDisplay display)
	{
		EGLConfig config = null;
		
		// Get the number of minimally matching EGL configurations
		int[] num_config = new int[1];
		mValue = new int[1];
		
		int[] attrs = new int[] {
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 0,
			EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
			EGL10.EGL_SAMPLE_BUFFERS, 1, // <--- enable multi-sampling
			EGL10.EGL_SAMPLES, SAMPLES,
			EGL10.EGL_NONE
		};
		
		// A null config array with size 0 makes eglChooseConfig only write the match count into
		// num_config.
		if (egl.eglChooseConfig (display, attrs, null, 0, num_config)) {
			
			int numConfigs = num_config[0];
			
			if (num_config[0] <= 0) {
				
				// fall back to coverage anti-aliasing
				attrs = new int[] {
					EGL10.EGL_RED_SIZE, 5,
					EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL_COVERAGE_BUFFERS_NV, 1,
					EGL_COVERAGE_SAMPLES_NV, SAMPLES,
					EGL10.EGL_NONE
				};
				
				// A failing call in the fallback stages throws, whereas a failing first call is
				// logged and returns null.
				if (egl.eglChooseConfig (display, attrs, null, 0, mValue) == false) {
					throw new IllegalArgumentException ("2nd eglChooseConfig failed");
				}
				
				numConfigs = mValue[0];
				
				if (numConfigs <= 0) {

					// fall back to no anti-aliasing
					attrs = new int[] {
						EGL10.EGL_RED_SIZE, 5,
						EGL10.EGL_GREEN_SIZE, 6,
						EGL10.EGL_BLUE_SIZE, 5,
						EGL10.EGL_DEPTH_SIZE, 0,
						EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
						EGL10.EGL_NONE
					};
					
					if (egl.eglChooseConfig (display, attrs, null, 0, mValue) == false) {
						throw new IllegalArgumentException ("3rd eglChooseConfig failed");
					}
					
					numConfigs = mValue[0];
					
					if (numConfigs <= 0) {
						throw new IllegalArgumentException ("No configs match configSpec");
					} 
					
				} else {
					
					// Set only when the coverage stage yields at least one config.
					mUsesCoverageAa = true;
				}
			}
			
			// Allocate then read the array of minimally matching EGL configs
			EGLConfig[] configs = new EGLConfig[numConfigs];
			
			// Fetches using whichever attrs won, into an array sized to that stage's count.
			if (egl.eglChooseConfig (display, attrs, configs, numConfigs, mValue) == false) {
				throw new IllegalArgumentException ("data eglChooseConfig failed");
			}
			
			// Pick the first config with a red size of 5
			int bestMatch = -1;
			
			// Sizes in attrs are minimums, so configs with more red bits can match. For example,
			// red sizes 8 then 5 give index 1.
			for (int i = 0; i < numConfigs; i++) {
				
				int d = findConfigAttrib (egl, display, configs[i], EGL10.EGL_RED_SIZE, 0);
				
				if (d == 5) {
					bestMatch = i;
					break;
				}
			}
			
			if (bestMatch == -1) {
				Logger.error ("Did not find sane config, using first");
				bestMatch = 0;
			}
			
			config = numConfigs > 0 ? configs[bestMatch] : null;
		} else {
			// Logs the failure and returns null to the caller instead of throwing.
			try {
				throw new IllegalArgumentException ("eglChooseConfig failed");
			} catch (IllegalArgumentException e) {
				Logger.trace (e);
				return null;
			}
		}
		
		if (config == null) {
			throw new IllegalArgumentException ("No config chosen");
		}
		
		return config;
	}
	
	private int findConfigAttrib (EGL10 egl, EGLDisplay display,
		EGLConfig config, int attribute, int defaultValue)
	{
		// Reads through the shared mValue and falls back to defaultValue when the query fails.
		if (egl.eglGetConfigAttrib (display, config, attribute, mValue)) {
			return mValue[0];
		}
		
		return defaultValue;
	}
	
	boolean usesCoverageAa()
	{
		return mUsesCoverageAa;
	}
}
