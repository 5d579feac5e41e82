/*
 * Running state: enter starts the running animation at once unless the character was standing
 * idle, in which case a standing-to-running animation completes into it. fixedStep goes to IDLE
 * when movement stops, CROUCHED when looking down, JUMPING on jump, and FALLING when not grounded.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.xy.sprites.Sprites;

public class CharacterRunning implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private Sprites standingTransition;	
	private Sprites running;
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		running = info.getAnimation("running");
		standingTransition = info.getAnimation("standing-running");
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	private void toRunning() {
		exit();
		info.character.setAnimation(running, false);
	}
	
	/** {@inheritDoc} */	
	@Override
	public void enter(Object param) {
		// The cast assumes IDLE's controller is a CharacterIdle; the camera offset is reset to 0
		// only on this direct branch.
		if (info.lastState != CharacterState.IDLE	
			|| ((CharacterIdle)info.lastState.controller()).isIdle()) {
			info.character.setAnimation(running, false);
			info.controller.offsetCameraTargetY(0);
		} else {
			info.character.setAnimationListener(null, null, () -> { toRunning(); });
			info.character.setAnimation(standingTransition, false);					
		}		
	}
	
	/** {@inheritDoc} */
	@Override
	public void exit() {
		info.character.setAnimationListener(null, null, null);
	}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {					
		if (info.isGrounded) {
			// Stopping is checked before looking down, so a stationary crouch is reached through
			// IDLE instead.
			if (!info.isMoving()) {
				info.setState(CharacterState.IDLE);
			} else if (info.isLookingDown()) {
				info.setState(CharacterState.CROUCHED);
			} else if (info.canJump() && info.character.controls().jumpPressed()) {
				info.setState(CharacterState.JUMPING);
			}
		} else {
			// Unlike CharacterIdle, leaving the ground always goes to FALLING here, never FLYING.
			info.setState(CharacterState.FALLING);
		}
	}
}
