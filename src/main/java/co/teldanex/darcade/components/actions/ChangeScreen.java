/*
 * Switches the game to a scene screen built from a scene file, which is either preloaded in onInit
 * or loaded when the action fires. In both cases the switch is queued as a Task on the game rather
 * than done inside the action call.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.log.Logger;
import io.syremex.tasks.Task;
import io.syremex.util.Strings;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.scene.file.SceneFile;

public class ChangeScreen extends ComponentAdapter
	implements ActionableComponent
{
	private SceneFile sceneFile;
	
	public String sceneName;
	public boolean preload = false;
	public boolean freeCurrent = true;
	
	@Override
	public void onInit() 
	{
		// Without a scene name, the component is destroyed.
		if( Strings.isEmpty( sceneName ) ) 
		{ node().destroyComponent(); return; }
		if( preload )
		{
			try
			{
				// The preloaded file arrives through a callback; if loading throws, the trace is
				// logged and the component destroyed.
				files().sceneFile( sceneName, 
						true, false, f -> sceneFile = f );
			}
			catch( Exception e ) 
			{ Logger.trace( e ); node().destroyComponent(); }
		}
	}
	
	@Override
	public boolean performAction( final Object args )
	{
		final GameInstance game = game();
		if( preload )
		{
			// Firing before the preloaded file has arrived does nothing.
			if( sceneFile == null ) { return true; }
			game.queue( new Task( true, true ) 
			{
				@Override
				public void run() 
				{ game.setScreen( new SceneScreen( sceneFile ), freeCurrent ); }
			} );
		}
		else
		{
			game.queue( new Task( true, true ) 
			{
				@Override
				public void run() 
				{
					// A non-empty args value replaces sceneName as the scene to load.
					sceneFile = game.assets().sceneFile( Strings.isEmpty( args ) ? 
							ChangeScreen.this.sceneName : (String)args );
					game.setScreen( new SceneScreen( sceneFile ), freeCurrent );
				}
			});
		}
		return true;
	}
	
	@Override public void stopAction() { }
	
}
