/*
 * Lifecycle and per-frame callbacks that an app flow implements.
 */
package io.syremex.app;

public interface Flow
{
	void resume();
	void next();
	void pause();
	void free();

	void resize (int w, int h);
	
	void init();

	void onBackPressed();
}
