/*
 * Abstract base for opening a URL, with an availability check; both constructors do nothing.
 */
package io.syremex.game.api.web;

import io.syremex.api.App;

public abstract class URLOpener {
	
	public abstract void open(String url);
	
	public abstract boolean isAvailable();

	public URLOpener() {
		
	}
	
	public URLOpener(App app) {
		
	}

}
