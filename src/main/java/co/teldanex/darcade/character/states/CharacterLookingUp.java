/*
 * Looking-up state: entered from IDLE, it plays the tiptoes animation directly when the idle
 * character was standing, otherwise an idle-to-tiptoes animation that completes into tiptoes, and
 * shifts the camera target up. fixedStep keeps the body still and leaves for FALLING, IDLE or
 * JUMPING.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.xy.sprites.Sprites;

public class CharacterLookingUp implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private Sprites tiptoes;
	private Sprites idleTiptoes;	
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		idleTiptoes = info.getAnimation("idle-tiptoes");
		tiptoes = info.getAnimation("tiptoes");
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	private void toLookingUp() {
		info.character.setAnimationListener(null, null, null);
		info.character.setAnimation(tiptoes, false);
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {
		// From any other previous state, neither the animation nor the camera offset is changed.
		if (info.lastState != CharacterState.IDLE)
			return;
		
		if (((CharacterIdle)info.lastState.controller()).isStanding()) {
			info.character.setAnimation(tiptoes, false);
		} else {
			info.character.setAnimation(idleTiptoes, false);
			info.character.setAnimationListener(null, null, () -> { toLookingUp(); });
		}		
		
		// Negative offset here, positive in CharacterCrouched; exit sets it back to 0.
		info.controller.offsetCameraTargetY(-1);
	}

	/** {@inheritDoc} */
	@Override
	public void exit() {
		info.controller.offsetCameraTargetY(0);
		info.character.setAnimationListener(null, null, null);
	}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		// It is not possible to move around while looking up.
		info.body.linearVelocity.zero();
		info.body.linearImpulse.zero();
		
		// Return to idle if the player is not looking up anymore.
		if (!info.isGrounded) {
			info.setState(CharacterState.FALLING);
		} else if (!info.isLookingUp()) {
			// CharacterIdle sees LOOKING_UP as the last state and plays the tiptoes-to-idle
			// animation first.
			info.setState(CharacterState.IDLE);
		} else if (info.canJump() && info.character.controls().jumpPressed()) {
			info.setState(CharacterState.JUMPING);
		}
	}
}
