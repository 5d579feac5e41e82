/*
 * Idle state: on entry it plays the idle animation (after the tiptoes-to-idle animation when
 * coming from LOOKING_UP) and resets a timer; when the timer fires, an idle-to-standing animation
 * plays and its completion switches to the standing animation and sets isStanding. Other states
 * read isStanding on entry to choose their transition. fixedStep advances the timer and routes
 * input and contact to CROUCHED, LOOKING_UP, RUNNING, JUMPING, FALLING or FLYING.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.game.util.Timer;
import io.syremex.xy.sprites.Sprites;

public class CharacterIdle implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	// Animations.
	private Sprites idle;
	private Sprites idleStanding;
	private Sprites standing;
	private Sprites tiptoesIdle;
	
	// Transitions.
	private Timer changeAnim;
	private boolean isStanding;
	
	public final boolean isStanding() {
		return isStanding;
	}
	
	public final boolean isIdle() {
		return !isStanding;
	}
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		idle = info.getAnimation("idle");
		standing = info.getAnimation("standing");
		idleStanding = info.getAnimation("idle-standing");
		tiptoesIdle = info.getAnimation("idle-tiptoes");
		
		// The callback runs from changeAnim.next in fixedStep; toIdle resets the timer, so the
		// count starts again on each entry.
		changeAnim = new Timer(() -> {		
			// Stand up while idle.			
			info.character.setAnimation(idleStanding, false);				
			info.character.setAnimationListener(null, null, () -> { toStanding(); });
		}, 2, 30);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	private void toStanding() {		
		// exit only clears the listener, so calling it here stops toStanding from running again
		// when the standing animation completes.
		exit();
		isStanding = true;
		info.character.setAnimation(standing, false);
	}
	
	private void toIdle() {
		info.character.setAnimation(idle, false);
		changeAnim.reset();
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {		
		// Cleared first so states entered next see a plain idle until the stand-up sequence
		// finishes.
		isStanding = false;
		
		if (info.lastState == CharacterState.LOOKING_UP) {
			info.character.setAnimationListener(null, null, () -> { toIdle(); });
			info.character.setAnimation(tiptoesIdle, true);
		} else {
			toIdle();
			info.controller.offsetCameraTargetY(0);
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
		changeAnim.next(1);
		
		if (info.isGrounded) {
			if (info.isLookingDown()) {
				info.setState(CharacterState.CROUCHED);
			} else if (info.isLookingUp()) {
				info.setState(CharacterState.LOOKING_UP);			
			} else if (info.isMoving()) {
				info.setState(CharacterState.RUNNING);
			} else if (info.canJump() && info.character.controls().jumpPressed()) {
				info.setState(CharacterState.JUMPING);
			}
		} else if (!info.isOverPlatform()) {
			// Airborne but not over a platform; when over one, the character stays idle.
			if (info.isFalling()) {
				info.setState(CharacterState.FALLING);
			} else {
				info.setState(CharacterState.FLYING);
			}
		}
	}
}
