/*
 * Falling state: enter plays a transition animation whose completion swaps to the falling
 * animation, and opens a short window for a late jump unless the fall came from jumping, crouching
 * or flying. fixedStep counts that window down, lands into RUNNING or IDLE, or nudges the camera
 * target when vertical speed is high.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.xy.sprites.Sprites;

public class CharacterFalling implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private Sprites transition;
	private Sprites falling;
	private float jumpTime = 0;
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		falling = info.getAnimation("falling");
		transition = info.getAnimation("any-falling");
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {
		this.info.character.setAnimation(transition, false);
		this.info.character.setAnimationListener(null, null, () -> { transition(); });
		
		// Let the actor jump if is on the ledge for a brief moment.
		if (info.lastState != CharacterState.JUMPING
			&& info.lastState != CharacterState.CROUCHED
			&& info.lastState != CharacterState.FLYING) {
			// The product is counted down once per fixedStep before it is checked, so a value of 6
			// permits a jump on the first five steps only.
			jumpTime = info.character.offLedgeJumpTimeout * info.character.game().loop().ups();  			
		} else {
			jumpTime = 0;
		}
	}
	
	private void transition() {
		this.info.character.setAnimation(falling, false);
		exit();
	}
	
	/** {@inheritDoc} */
	@Override
	public void exit() {
		info.character.setAnimationListener(null, null, null);
		info.controller.playGrounded();
	}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		if (info.lastState == CharacterState.CROUCHED) {
			// Keep falling through the platform dropped from while crouched.
			if (info.isOverPlatform() && info.platform == info.lastPlatform) {
				return;
			}
		}		
		
		jumpTime -= 1;
		if (jumpTime > 0 && info.character.controls().jumpPressed()) {
			info.setState(CharacterState.JUMPING);
			return;
		}
		
		// Positive y points down (jumps use a negative speed), so landing needs the downward speed
		// under 0.5; lastPlatform is cleared to end any drop-through.
		if (info.isGrounded && info.body.currentVelocity.y < 0.5f) {
			info.lastPlatform = null;
			info.setState(info.isMoving() ? CharacterState.RUNNING : CharacterState.IDLE);	
		} else {				
			if (info.body.currentVelocity.y >= info.character.fastDownSpeed) {
				info.controller.offsetCameraTargetDown();
			} else if (info.body.currentVelocity.y <= -info.character.fastUpSpeed) {
				info.controller.offsetCameraTargetUp();
			}
		}
	}
}
