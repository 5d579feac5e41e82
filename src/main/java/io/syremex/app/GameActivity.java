/*
 * In onCreate, the activity instantiates the app class named in resources and attaches itself,
 * which creates files and audio. It then loads the plugins, inflates the layout and finds the
 * Canvas. The Canvas is registered as a lifecycle listener, the orientation is applied, and the
 * app finally gets setCanvas and launch. The named class must be both an App and a Game, since it
 * is cast to each.
 */
package io.syremex.app;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import io.syremex.collections.Array;
import io.syremex.game.Game;
import io.syremex.log.Logger;
import io.syremex.util.Classes;

/**
 * Builds the app from resources: layout "layout", the class named by string "SyremexAppMain", view
 * id "syremex_view", and an optional orientation and plugin list.
 */
public class GameActivity extends AppActivity
{
	/* Fields ................................... */
	private String[] pluginsList;
	/**
	 * Null when no plugin list resource exists or it is empty.
	 */
	private Array<Plugin> plugins;
	
	/* Lifecycle ................................ */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		// get application id
		String packageName = getPackageName();

		// get resources 
		Resources resources = getResources();
		int layoutId = resources.getIdentifier ("layout", "layout", packageName);
		
		// getIdentifier returns 0 for a missing resource, so a missing layout stops creation with
		// an exception.
		if (layoutId == 0) {
			throw new Resources.NotFoundException ("\"res/layout/layout.xml\" not found!");
		}
		
		// instance app
		int id = resources.getIdentifier ("SyremexAppMain", "string", packageName);
		
		// A missing "SyremexAppMain" string makes getString throw. A null instance is logged and
		// onCreate returns early, leaving the activity without a content view.
		app = (App) Classes.instanceOf (resources.getString (id));

		if (app == null) {
			Logger.trace (new ClassNotFoundException (resources.getString (id)));
			return;
		}

		// The cast runs before setActivity, so a class that is not a Game fails here with
		// ClassCastException.
		Game game = (Game) app;
		
		// set current activity to app (creates files and audio)
		app.setActivity (this);
		
		// load plugins
		loadPlugins (resources, packageName);
		
		// set content view
		setContentView (layoutId);

		id = resources.getIdentifier ("syremex_view", "id", packageName);
		
		if (id == 0) {
			throw new RuntimeException ("\"res/layout/layout.xml#syremex-view\" not declared!");
		}
		
		// find canvas
		Canvas canvas = (Canvas) findViewById (id);

		// add lifecycle
		addLifecycleListener (canvas);
		
		// set orientation
		switch (getString (resources, "SyremexAppOrientation").toLowerCase()) {
			// Matching ignores case; a missing string yields "", and any unmatched value leaves
			// the orientation unrequested.
			case "user"     : setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER)     ; break;
			case "landscape": setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case "portrait" : setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ; break;
		}

		// start app
		game.setCanvas (canvas);
		game.launch();
	}
	
	/* Utils .................................... */
	private void loadPlugins (Resources resources, String packageName)
	{
		int id = resources.getIdentifier ("SyremexPlugins", "array", packageName);
		pluginsList = (id == 0) ? null : resources.getStringArray (id);
		
		// Empty lists are normalized to null, so reloadPlugins also does nothing for them.
		if (pluginsList == null || pluginsList.length <= 0) {
			
			pluginsList = null;
			return;
		}
		
		plugins = new Array<>(pluginsList.length);
		Plugin plugin;
		
		for (String name : pluginsList) {
			
			// Names that fail to instantiate are skipped. setActivity runs initialize before
			// setApp, so app() is still null inside initialize.
			plugin = (Plugin) Classes.instanceOf (name);
			
			if (plugin != null ) {
			
				plugin.setActivity (this);
				plugin.setApp (app);
				
				plugins.add (plugin);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void reloadPlugins()
	{
		// Re-instantiates every listed plugin into the existing array after emptying it.
		if (pluginsList != null) {
			
			plugins.empty();
			
			Plugin plugin;
			
			for (String name : pluginsList) {
				
				plugin = (Plugin) Classes.instanceOf (name);
				
				if (plugin != null) {

					plugin.setActivity (this);
					plugin.setApp (app);
					
					plugins.add (plugin);
				}
			}
		}
	}
	
	private String getString (Resources resources, String id)
	{
		int firstPointResourceId = resources.getIdentifier (id, "string", getPackageName());
		String string = (firstPointResourceId == 0) ? null : resources.getString (firstPointResourceId);
		
		// A missing resource yields "" so callers can switch or lowercase without a null check.
		return (string == null) ? "" : string;
	}
	
	/* Mutator/Accessors ........................ */
	public Array<Plugin> plugins()
	{
		return plugins;
	}
}
