/*
 * Lifecycle plugin base: setActivity stores the activity, then runs initialize before GameActivity
 * calls setApp, so initialize sees no app.
 */
package io.syremex.app;

public abstract class Plugin implements ActivityLifecycle
{
	private AppActivity activity;
	private App app;
	
	public void setActivity (AppActivity activity)
	{
		this.activity = activity;
		
		initialize();
	}
	
	public void setApp (App app)
	{
		this.app = app;
	}

	public AppActivity activity()
	{
		return activity;
	}
	
	public App app()
	{
		return app;
	}
	
	public abstract void initialize();
	public abstract void release();
}
