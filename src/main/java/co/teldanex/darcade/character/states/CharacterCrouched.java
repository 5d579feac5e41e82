/*
 * Crouch state: enter picks the transition-in animation, hides the head fixture and moves the
 * camera target; fixedStep pins the body unless it is on a conveyor belt and routes to FALLING, a
 * drop-through or JUMPING, while releasing down plays an exit transition that completes into IDLE.
 * exit undoes the head, camera and speed changes.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.xy.sprites.Sprites;

public class CharacterCrouched implements CharacterStateController {
	
	// Info.
	private CharacterStateInfo info;
		
	// Animations.
	private Sprites standingToCrouched;
	private Sprites crouched;	
	private Sprites anyToCrouched;
	
	// Transitions.
	private boolean transitioning = false;
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		crouched = info.getAnimation("crouched");
		standingToCrouched = info.getAnimation("standing-crouched");
		anyToCrouched = info.getAnimation("any-crouched");
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	/** Called when the crouch transition is completed. */
	private void toCrouched() {
		// Clears the transition flag, restores the speed scale of 1 after enter (3) or fixedStep
		// (2) changed it, and removes the listener so the completion callback does not fire again.
		reset();
		this.info.character.setAnimation(crouched, false);
	}
	
	/** Called once when the crouching was aborted. */
	private void toIdle() {
		this.info.setState(CharacterState.IDLE);
	}
	
	private void reset() {
		transitioning = false;
		this.info.character.setSpeedScale(1);
		this.info.character.setAnimationListener(null, null, null);
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {		
		// The cast assumes IDLE's controller is a CharacterIdle; a standing idle gets its own
		// transition animation played at triple speed.
		if (info.lastState == CharacterState.IDLE
				&& ((CharacterIdle)info.lastState.controller()).isStanding()) {			
			info.character.setSpeedScale(3);
			info.character.setAnimation(standingToCrouched, false);
		} else {			
			this.info.character.setAnimation(anyToCrouched, false);
		}
		
		this.info.character.setAnimationListener(null, null, () -> { toCrouched(); });
		
		info.controller.disableHeadFixture();
		info.controller.offsetCameraTargetY(1);
	}
	
	/** {@inheritDoc} */
	@Override
	public void exit() {
		info.controller.offsetCameraTargetY(0);
		info.controller.enableHeadFixture();
		reset();
	}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		// Keep the actor immobile if NOT on a conveyor belt.
		if (info.platform == null || !info.platform.isConveyorBelt()) {
			info.body.linearVelocity.zero();
			info.body.linearImpulse.zero();
		}
		
		if (!info.isGrounded) {
			info.setState(CharacterState.FALLING);
		} else if (info.isLookingDown()) {
			if (info.character.controls().jumpPressed()) {
				// Dropping through: the feet fixture becomes a sensor and lastPlatform is recorded
				// so CharacterFalling keeps falling while still over that same platform.
				if (info.isOverPlatform() && info.platform.crouchedFallingEnabled()) {
					info.controller.getFeetFixture().setSensor(true);
					info.lastPlatform = info.platform;
					info.setState(CharacterState.FALLING);
				} else if (info.canJump()) {
					info.setState(CharacterState.JUMPING);
				}
			}
		} else if (!transitioning) {
			// This assumes the animation is blocking, this means which you cannot "stack" 
			// or "combine" the crouch's transition animation.
			info.character.setSpeedScale(2);
			// The transitioning flag makes this run once rather than on every fixed step; IDLE is
			// entered only when the animation completes.
			info.character.setAnimation(anyToCrouched, true);
			info.character.setAnimationListener(null, null, () -> { toIdle(); });
			transitioning = true;
		}
	}
}
