/*
 * Opens a web link through the platform URL opener when the action fires. It uses a string
 * argument if it parses as a URL, and the configured url otherwise.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.game.web.URLOpener;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.components.ActionableComponent;

import java.net.MalformedURLException;
import java.net.URL;

public class OpenWebLink extends ComponentAdapter
	implements ActionableComponent
{
	public String url;
	
	@Override
	public void onInit() 
	{ if( !isValidURL( url ) ) { node().destroyComponent(); } }
	
	@Override
	public boolean performAction( Object args )
	{
		if( node() == null ) { return true; }
		URLOpener o = new URLOpener( game() );
		// When the opener is unavailable nothing opens, yet the action still reports true.
		if( o.isAvailable() )
		{
			// Falls back to the configured url when no valid link is passed
			String u = args instanceof String ? (String)args : null;
			if( !isValidURL( u ) ) { u = url; }
			o.open( u );
		}
		return true;
	}
	
	@Override
	public void stopAction() { }
	
	/**
	 * A string counts as valid exactly when java.net.URL accepts it without a
	 * MalformedURLException.
	 */
	private boolean isValidURL( String u )
	{ try { new URL( u ); return true; }
		catch( MalformedURLException e ) { return false; } }
	
}
