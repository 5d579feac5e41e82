/*
 * Flying state: enter plays the flying animation, and the character stays here until it starts
 * falling.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.xy.sprites.Sprites;

public class CharacterFlying implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private Sprites flying;
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		flying = info.getAnimation("flying");
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {
		// Set once on entry; nothing else here changes the animation, so it lasts until the state
		// changes.
		this.info.character.setAnimation(flying, false);
	}

	/** {@inheritDoc} */
	@Override
	public void exit() {}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		// isFalling is the only exit check; ground contact alone does not leave this state.
		if (info.isFalling()) {
			info.setState(CharacterState.FALLING);
		}
	}
}
