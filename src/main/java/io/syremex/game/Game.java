package io.syremex.game;

import io.syremex.app.App;
import io.syremex.app.AppManifest;
import io.syremex.game.core.FixedStep;
import io.syremex.game.core.GameLoop;
import io.syremex.game.core.GameManifest;
import io.syremex.game.core.Loop;
import io.syremex.game.core.VariableStep;

/**
 * Syremex Game Framework
 * 
 * Base Game class.
 */
public abstract class Game extends App implements GameLoop {

	private Loop loop;
	
	/**
	 * Runs before super.launch, so the loop and canvas size are set before the app starts calling
	 * next().
	 */
	private void setManifest(final GameManifest manifest) {
		canvas().size().set(manifest.size());
		
		switch(manifest.loopType){
		
		case "variable":
			this.loop = new VariableStep(this, manifest.fps);
			break;
			
		case "fixed":
			this.loop = new FixedStep(this, manifest.fps, manifest.ups);
			break;
		
		// Any loopType other than "variable" or "fixed" leaves no loop, and next() then does
		// nothing.
		default:
			this.loop = null;
		}
		
	}
	
	public void setLoop(Loop loop) {
		this.loop = loop;
	}
	
	public Loop loop() { return this.loop; }

	/**
	 * Next function for App loop.
	 * Calls the next function of the Game loop.
	 */
	public final void next() {
		if(this.loop != null) {
			this.loop.next();
		}
	}
	
	/**
	 * Launches the Game with the current manifest.
	 * @see GameManifest
	 */
	public void launch() {
		launch(manifest());
	}
	
	public void launch(AppManifest m) {
		// The cast throws ClassCastException if the manifest is not a GameManifest.
		setManifest((GameManifest)m);
		
		super.launch(m);
	}
	
	/**
	 * Self reference for the App 
	 */
	public Game app() { return this; }
	
	public abstract void fixedStep();

	public abstract void variableStep(float delta, double lerp);

	public abstract GameManifest manifest();
	
	/**
	 * Safely release resources
	 */
	public void free() {}

}
