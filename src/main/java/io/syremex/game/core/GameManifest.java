/*
 * Game settings carrying the loop kind and its rates; setLoop and its alias loop return the same
 * manifest, so calls can chain.
 */
package io.syremex.game.core;

import io.syremex.app.AppManifest;

public class GameManifest extends AppManifest {

	public String loopType = "fixed";
	
	public int fps;
	public int ups;
	
	public GameManifest loop(String type, int fps, int ups){
		return setLoop(type, fps, ups);
	}
	
	public GameManifest setLoop(String type, int fps, int ups) {
		this.loopType = type;
		this.fps = fps;
		this.ups = ups;
		
		return this;
	}
}
